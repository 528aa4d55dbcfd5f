/*
 * Checks two actions of SaveActivity, built with the same extra the editor sends after a bitmap is
 * placed in EditorSession. The share test follows the started ACTION_SEND intent to its
 * EXTRA_STREAM file and decodes it. The permission test feeds a denial back through
 * onRequestPermissionsResult and checks that no second request follows.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    // SaveActivity as MainActivity starts it; its Gmail icon sends the editor's picture to Gmail.
    @Test
    public void shareIconSendsThePictureToItsApp() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // SaveActivity takes the picture from the session, not from the intent.
        EditorSession.getInstance().setResultBitmap(picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("USED_DEMO_PIC", false);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();

        save.findViewById(R.id.iv_share_gmail).performClick();
        ShadowActivity.IntentForResult share = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("com.google.android.gm", share.intent.getPackage());
        Uri stream = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decodes the shared file and expects red at its centre, within 5 of 255.
        assertEquals(255, Color.red(BitmapFactory.decodeFile(stream.getPath()).getPixel(20, 15)), 5);
    }

    // Edit next asks for storage; a denial that may still be explained is taken, not asked again at once.
    @Test
    public void deniedStorageIsNotAskedAgainAtOnce() {
        EditorSession.getInstance().setResultBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("USED_DEMO_PIC", false);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();

        save.findViewById(R.id.ll_edit_next).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(save).getLastRequestedPermission();
        // The same code, 4401, is used when the denial is fed back below.
        assertEquals(4401, request.requestCode);
        // Reports that a rationale may still be shown, which marks the denial as not yet final.
        shadowOf(save.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        save.onRequestPermissionsResult(4401, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows the last request is still the first one, so none was made after the
        // denial.
        assertSame(request, shadowOf(save).getLastRequestedPermission());
    }
}
