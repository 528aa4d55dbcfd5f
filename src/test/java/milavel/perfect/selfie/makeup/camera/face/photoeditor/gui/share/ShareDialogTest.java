/*
 * Opens the editor on a drawn face, brightens it with the image tune and keeps that with Done. It
 * then presses the save button and waits until the share dialog shows and one decodable picture
 * sits in the Perfect Selfie folder. Each test then works one part of the dialog: gallery save and
 * close, the More chooser, or a share target with no app behind it. Written files are checked
 * against the session's result, and against the unedited picture to show the edit reached them.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.share;

import static milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.ToolActivityTest;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.StartActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust.AdjustPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

/**
 * The save button's dialog on an edited picture: save to the gallery, "More" and a share target that is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * Set by editedPicture() before any check; assertSamePicture needs it to tell a written file
     * apart from the unedited picture.
     */
    private Bitmap original;

    /**
     * Each test runs as a returning user, with the tutorial and the footer arrow hint off, on a
     * released session.
     */
    @Before
    public void returningUser() {
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), false);
        AppPreferences.setArrowHintPending(RuntimeEnvironment.getApplication(), false);
        EditorSession.getInstance().release();
        AdjustPanel.reset();
    }

    @Test
    public void saveWritesTheEditedPictureAndDismissReturnsToStart() throws Exception {
        MainActivity main = editedPicture();
        ShareDialog dialog = openShareDialog(main);
        View save = dialog.findViewById(R.id.share_app_item_save);
        save.performClick();

        // The saved file's path comes from the media scanner broadcast; get() throws if no such
        // broadcast was sent, and the test fails there.
        Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        File saved = new File(scan.getData().getPath());
        assertEquals(folder(), saved.getParentFile());
        assertTrue(saved.getName().startsWith(main.getString(R.string.app_name) + "_"));
        assertEquals("Image\nSaved!", ((TextView) save.findViewById(R.id.app_label)).getText().toString());
        assertTrue(!save.isEnabled());

        // openShareDialog left one file and Save added a second. After the X closes the dialog and
        // the looper runs the dismissal, the count must be back to one.
        dialog.findViewById(R.id.iv_icon_x).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file written for sharing is gone, the saved picture stays.
        assertEquals(1, folder().listFiles().length);
        assertSamePicture(EditorSession.getInstance().getResultBitmap(), BitmapFactory.decodeFile(saved.getPath()));
        // Closing the dialog after a save starts StartActivity with USER_SAVED_IMAGE set.
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("USER_SAVED_IMAGE", false));
    }

    @Test
    public void moreSharesTheEditedPictureThroughTheChooser() throws Exception {
        MainActivity main = editedPicture();
        ShareDialog dialog = openShareDialog(main);
        dialog.findViewById(R.id.share_app_item_more_apps).performClick();

        // More starts a chooser for result with request code 350. It wraps an ACTION_SEND intent
        // whose EXTRA_STREAM is a file URI; that file is decoded and compared with the session's
        // result.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(350, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertSamePicture(EditorSession.getInstance().getResultBitmap(), BitmapFactory.decodeFile(stream.getPath()));
    }

    @Test
    public void targetThatIsNotInstalledShowsTheInstallToast() throws Exception {
        MainActivity main = editedPicture();
        ShareDialog dialog = openShareDialog(main);
        // As on a device, starting an intent that nothing can take throws ActivityNotFoundException.
        shadowOf(main.getApplication()).checkActivities(true);
        ViewGroup apps = dialog.findViewById(R.id.hrv_apps);
        TextView first = apps.getChildAt(0).findViewById(R.id.app_label);
        // The app list's first entry must be Instagram. Tapping its container with nothing
        // installed to take the intent must show please_install plus the name and start no
        // activity.
        assertEquals("Instagram", first.getText().toString());
        apps.getChildAt(0).findViewById(R.id.app_container).performClick();

        assertEquals(main.getString(R.string.please_install) + " Instagram", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    // The picture opened from the start screen, made brighter with the image tune and kept with Done.
    private MainActivity editedPicture() throws Exception {
        // The same background colour and skin oval as the other editor tests, with no extra
        // patches. It is written as a PNG to the cache and opened as a picked file.
        original = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.rgb(70, 110, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 140));
        new Canvas(original).drawOval(new RectF(90, 35, 230, 225), skin);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            original.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("USED_DEMO_PIC", false);
        intent.putExtra("URI_PIC_PATH", file.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Face detection and makeup setup finish later, so the footer is tapped only once the
        // session reports makeup ready and its loading dialog is gone.
        waitFor(() -> EditorSession.getInstance().isMakeupReady() && EditorSession.getInstance().loadingDialog == null);

        ToolActivityTest.tapFooter(main, R.array.flat_ui_icons, R.drawable.icon_image_tune);
        ToolActivityTest.tapFooter(main, R.array.footerPhotometryIcons, R.drawable.icon_brightness);
        ImageView canvas = main.findViewById(R.id.user_photo_canvas);
        Drawable shown = canvas.getDrawable();
        ((SeekBar) main.findViewById(R.id.sb_intensity)).setProgress(60);
        // Either a colour filter on the canvas or a new drawable shows that the preview took the
        // value 60; only then is Done pressed.
        waitFor(() -> canvas.getColorFilter() != null || canvas.getDrawable() != shown);
        main.findViewById(R.id.footer_ib_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Background red starts at 70, so the kept picture must have it above 100 at (20, 140).
        assertTrue(Color.red(EditorSession.getInstance().getResultBitmap().getPixel(20, 140)) > Color.red(original.getPixel(20, 140)) + 30);
        return main;
    }

    private static ShareDialog openShareDialog(MainActivity main) throws Exception {
        View save = main.findViewById(R.id.btnSave);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The dialog can appear after the click returns, so the test polls for it before checking
        // the folder.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The dialog writes the picture to share in the background as it opens.
        waitFor(() -> folder().listFiles() != null && folder().listFiles().length == 1
                && BitmapFactory.decodeFile(folder().listFiles()[0].getPath()) != null);
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    private static File folder() {
        // The folder on external storage where the save test expects the saved file; the dialog's
        // file for sharing is counted here too.
        return new File(Environment.getExternalStorageDirectory(), "Perfect Selfie");
    }

    // Same size, and on average within JPEG's rounding of the expected picture (the edit moved it far more).
    private void assertSamePicture(Bitmap expected, Bitmap actual) {
        // An undecodable file gives null and fails here. The sizes are checked before difference()
        // reads every pixel of both pictures.
        assertNotNull(actual);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        assertTrue(difference(expected, actual) < 3);
        // More than 30 away from the unedited picture shows that the file holds the edit, not the
        // picture first opened.
        assertTrue(difference(original, actual) > 30);
    }

    /**
     * Mean absolute difference per channel over every pixel, from 0 to 255. If every channel of
     * every pixel differs by 1, the result is 1.0. It reads b at each pixel of a, so b must be at
     * least as large as a.
     */
    private static double difference(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }
}
