package milavel.perfect.selfie.makeup.camera.face.photoeditor.image;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import b.g.a.a_2;
import b.g.a.b_2;
import b.g.a.l_2;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

/**
 * Helper class for selecting images
 */
public class PhotoPicker {

    /**
     * Any exception while building or launching the picker is logged and shown as a short toast,
     * never rethrown, so callers get no failure signal.
     */
    public static void openMatisse(final Activity activity) {
        try {

            l_2 mMatisse = a_2.a(activity,
                    new a_2.b_2() {
                        @Override
                        public void a(View rootView, String message, Context context) {
                            ViewHelper.showHintToast(rootView, message, context);
                        }

                        @Override
                        public void b(View anchor, String message, Context context) {
                            BillingHelper.handle(context, message);
                        }
                    },
                    view -> {
                        // The view hook acts only when the flavor string equals "prod", ignoring
                        // case, and the preference is on; otherwise views pass through untouched.
                        if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor)) &&
                                AppPreferences.isAppseeEnabled(activity)) {
                            com.appsee.a_2.a(view);
                        }
                    }).a(b_2.a(), false);

            mMatisse.c(true);
            mMatisse.a(true);
            mMatisse.b(false);


            mMatisse.a(new com.zhihu.matisse.internal.entity.a_2(true,
                    "milavel.perfect.selfie.makeup.camera.face.photoeditor.fileprovider"));

            mMatisse.b(1);
            mMatisse.c(1);
            mMatisse.a(0.85f);
            mMatisse.a(new GlideImageLoader());
            // The selection listener only logs both lists; nothing is passed back from here.
            mMatisse.a((uriList, pathList) -> {
                l.a.a_2.b("onSelected: uriList=%s", uriList);
                l.a.a_2.b("onSelected: pathList=%s", pathList);
            });
            mMatisse.a(isChecked -> l.a.a_2.b("onCheck: isChecked=%s", isChecked));

            mMatisse.c(12);
            mMatisse.d(R.style.Matisse_Selfix);

            mMatisse.a(9999);
        } catch (Exception e) {
            l.a.a_2.a(e);
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
