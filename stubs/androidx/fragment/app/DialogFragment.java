// Stand-in for androidx.fragment's DialogFragment (not served as a jar): the platform android.app.DialogFragment,
// which has every member the code calls.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
}
