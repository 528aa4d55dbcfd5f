/*
 * Shows a full-screen translucent dialog that loops a help video for an adjustment item, then lets
 * the user close it. show() can wait 300 ms first, then checks that the item has a video, the
 * activity is alive and help is enabled. It adds a new instance whose arguments hold the video
 * resource id and the dismiss flag. onViewCreated starts the video and schedules hideTask, which
 * runs blinkAndDismiss to animate the button and make taps close the dialog; onDismiss clears that
 * pending task.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.BaseActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DeviceUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;

public class HelpDialog extends DialogFragment {
    private static final String ENABLE_DISMISS_KEY = "ENABLE_DISMISS_KEY";
    private static final String FILTER_MODEL_KEY = "FILTER_MODEL_KEY";

    private Runnable hideTask;
    /**
     * Created with the fragment, so hideTask runs on the looper of that thread.
     */
    private Handler handler = new Handler();

    private View rootView;
    private View videoView;
    private View gotItButton;

    private int filterModelId;

    public HelpDialog() {
    // A single Runnable instance, so that removeCallbacks(hideTask) can match every copy posted to
    // the handler.
    hideTask = () -> blinkAndDismiss();
    }
    public static void show(Activity activity, final AdjustItem filterModel, boolean delayed, final boolean enableDismiss) {
        if (delayed) {
            new Handler().postDelayed(() -> showDialog(activity, filterModel, enableDismiss), 300);
        } else {
            showDialog(activity, filterModel, enableDismiss);
        }
    }

    private static void showDialog(Activity activity, AdjustItem filterModel, boolean enableDismiss) {
        // isDestroyed() is only consulted when DeviceUtils.canCheckDestroyed() allows it.
        if (filterModel != null && filterModel.getHelpVideoId() != -1 && !activity.isFinishing()
                && (!DeviceUtils.canCheckDestroyed() || !activity.isDestroyed())
                && SelfixApp.getInstance().isHelpEnabled()) {
            final HelpDialog helpDialog = HelpDialog.newInstance(filterModel, enableDismiss);
            FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            if (!helpDialog.isAdded()) {
                transaction.add(helpDialog, HelpDialog.class.getName());
                transaction.commit();
            }
            return;
        }
        // Reached whenever any check fails, so the warning also appears when help is disabled or
        // the activity is going away.
        if (filterModel != null) {
            String msgInfo = filterModel.getName();
            Timber.w("Help for '%s' will be in future version", msgInfo);
        }

    }

    private void bindDismissClick(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(clicked -> dismiss());
    }

    // Highlights the "got it" button and lets any tap close the dialog
    private synchronized void blinkAndDismiss() {
        // Whichever scheduled call fires first cancels the other. With a 4000 ms video and
        // enableDismiss false, the blink runs at 4000 ms and the 6000 ms post is removed.
        handler.removeCallbacks(hideTask);

        ViewAnimator animator = new ViewAnimator(gotItButton, 9);
        animator.setDuration(400);
        animator.start();
        bindDismissClick(videoView);
        bindDismissClick(rootView);
        bindDismissClick(gotItButton);
        // Cancelable is only switched on here, so back does nothing until the blink.
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        // Copies the activity's system UI flags so the dialog window shows the same bars.
        d.getWindow().getDecorView().setSystemUiVisibility((getActivity()).getWindow().getDecorView().getSystemUiVisibility());
        d.setCancelable(false);
        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A hide still pending would run on the closed dialog.
        handler.removeCallbacks(hideTask);
        // Restores the activity's hidden system UI after the dialog closes.
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideSystemUi();
        }
        super.onDismiss(dialog);
    }

    public static HelpDialog newInstance(AdjustItem filterModel, boolean enableDismiss) {
        HelpDialog hd = new HelpDialog();
        Bundle args = new Bundle();
        args.putInt(FILTER_MODEL_KEY, filterModel.getHelpVideoId());
        args.putBoolean(ENABLE_DISMISS_KEY, enableDismiss);
        hd.setArguments(args);
        return hd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gotItButton = view.findViewById(R.id.btn_got_it);

        Bundle args = getArguments();
        this.filterModelId = args.getInt(FILTER_MODEL_KEY);
        final boolean enableDismiss = args.getBoolean(ENABLE_DISMISS_KEY);

        final VideoView videoView = (VideoView) view.findViewById(R.id.vv_help_video);
        videoView.setZOrderOnTop(true);
        // Builds an android.resource URI from the package name and the help video resource id
        // saved by newInstance.
        videoView.setVideoPath("android.resource://" + getContext().getPackageName() + "/" + filterModelId);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            if (!enableDismiss) {
                int duration = mp.getDuration();
                Timber.d("duration of tutorial video: %s", duration);
                // The delay is the video's length, so a dialog that cannot be dismissed blinks
                // once the first loop ends, unless the 6000 ms post fires first.
                handler.postDelayed(hideTask, duration);
            }
        });
        videoView.start();
        videoView.requestFocus();

        rootView = view;
        this.videoView = videoView;

        if (enableDismiss) {
            blinkAndDismiss();
        } else {
            setCancelable(false);
        }
        // Posted in both cases; with enableDismiss true, blinkAndDismiss has already run, so it
        // runs again after 6000 ms.
        handler.postDelayed(hideTask, 6000);
    }
}
