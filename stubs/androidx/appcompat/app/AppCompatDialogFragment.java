// Stand-in for androidx.appcompat's AppCompatDialogFragment (not served as a jar): the DialogFragment stand-in.
package androidx.appcompat.app;

import androidx.fragment.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
