// Stand-in for Matisse's com.zhihu.matisse.listener.OnCheckedListener (not served).
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
