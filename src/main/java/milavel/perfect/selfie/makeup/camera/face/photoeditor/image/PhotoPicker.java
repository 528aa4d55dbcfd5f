/*
 * Opens the Matisse gallery picker from an activity so the user can choose one image, with camera
 * capture offered inside the picker. The selection creator is configured step by step and then
 * started with forResult, so the chosen image comes back to the activity's onActivityResult under
 * request code 9999. Any exception during setup is logged and shown as a short toast with its
 * message.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.image;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

/**
 * Helper class for selecting images
 */
public class PhotoPicker {

    public static void openMatisse(final Activity activity) {
        try {

            // The host callbacks send the picker's hints to ViewHelper and its logged events to
            // BillingHelper.handle. The third argument marks each view it receives as sensitive
            // for Appsee, but only when the beta_flavor string equals "prod" ignoring case and
            // Appsee is enabled in preferences.
            SelectionCreator mMatisse = Matisse.from(activity,
                    new Matisse.HostCallbacks() {
                        @Override
                        public void showHint(View rootView, String message, Context context) {
                            ViewHelper.showHintToast(rootView, message, context);
                        }

                        @Override
                        public void logEvent(View anchor, String message, Context context) {
                            BillingHelper.handle(context, message);
                        }
                    },
                    view -> {
                        if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor)) &&
                                AppPreferences.isAppseeEnabled(activity)) {
                            com.appsee.Appsee.markViewAsSensitive(view);
                        }
                    }).choose(MimeType.ofImage(), false);

            mMatisse.showSingleMediaType(true);
            mMatisse.capture(true);
            mMatisse.countable(false);


            // Captured photos are saved through a FileProvider, so this authority has to match the
            // provider the app declares.
            mMatisse.captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true,
                    "milavel.perfect.selfie.makeup.camera.face.photoeditor.fileprovider"));

            mMatisse.maxSelectable(1);
            mMatisse.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Grid thumbnails are requested at 85% of their cell size, and that scaled size is the
            // resize value GlideImageLoader receives.
            mMatisse.thumbnailScale(0.85f);
            mMatisse.imageEngine(new GlideImageLoader());
            // These listeners only log the selection and the check state, because the chosen image
            // itself is returned through forResult.
            mMatisse.setOnSelectedListener((uriList, pathList) -> {
                timber.log.Timber.i("onSelected: uriList=%s", uriList);
                timber.log.Timber.i("onSelected: pathList=%s", pathList);
            });
            mMatisse.setOnCheckedListener(isChecked -> timber.log.Timber.i("onCheck: isChecked=%s", isChecked));

            mMatisse.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            mMatisse.theme(R.style.Matisse_Selfix);

            mMatisse.forResult(9999);
        } catch (Exception e) {
            timber.log.Timber.e(e);
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
