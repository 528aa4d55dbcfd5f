// Stand-in for androidx.fragment's FragmentTransaction (not served as a jar): wraps the platform
// android.app.FragmentTransaction, so the fragments (the DialogFragment stand-in) are added and shown by the platform.
package androidx.fragment.app;

import android.app.Fragment;

public class FragmentTransaction {
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mTransaction.add(fragment, tag);
        return this;
    }

    public int commit() {
        return mTransaction.commit();
    }
}
