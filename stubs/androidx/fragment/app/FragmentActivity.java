// Stand-in for androidx.fragment's FragmentActivity (not served as a jar): a platform Activity whose support
// fragment manager is its platform FragmentManager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
