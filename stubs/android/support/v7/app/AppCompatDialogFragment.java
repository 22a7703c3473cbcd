// Stand-in for the Android Support Library's AppCompatDialogFragment: the support DialogFragment
// (RxLifecycle's RxAppCompatDialogFragment builds on it).
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
