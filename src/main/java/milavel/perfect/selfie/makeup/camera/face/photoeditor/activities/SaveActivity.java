/*
 * Shows the finished edit and lets the user share it or start another edit, using the result
 * bitmap held by the shared EditorSession singleton. onCreate reads the demo flag, binds views,
 * saves the bitmap for a real edit, picks the layout and fits the preview. Every tap goes through
 * the one onClick, which dispatches by view id; while the fullscreen overlay is visible it only
 * handles closing that overlay. Starting a new edit runs a fixed chain: read permission, then
 * write permission, then the picker, whose result under code 9999 starts MainActivity and finishes
 * this screen. Sharing saves the bitmap again and sends the file with ACTION_SEND.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import java.io.File;
import java.util.List;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.BitmapUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog.DialogMarker;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.image.PhotoPicker;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.InterstitialHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;

/**
 * Screen shown after an edit is finished. It previews the session's result bitmap, offers sharing,
 * and starts the next edit through the photo picker. The intent extra "USED_DEMO_PIC" switches to a
 * reduced demo layout with no share bar.
 */
public class SaveActivity extends BaseActivity implements View.OnClickListener, DialogMarker {

    private ImageView backButton;
    private TextView titleText;
    private ImageView previewImage;
    private LinearLayout savedBadge;
    private LinearLayout actionContainer;
    private LinearLayout editNextPremiumContainer;
    /**
     * Overlay with the full-size image; whether it is visible decides in onClick if a tap closes
     * it or runs a normal action.
     */
    private RelativeLayout fullscreenLayout;
    private ImageView fullscreenImage;
    private TextView reeditText;
    private LinearLayout shareBar;
    private LinearLayout hdQualityLayout;
    private LinearLayout demoDescriptionLayout;
    /**
     * Set once in onCreate before bindViews, which relies on it to hide the back button; later it
     * picks the demo layout and skips saving.
     */
    private boolean isDemoPic;
    /**
     * Read only by the request-600 branch of onActivityResult, which returns early while it is
     * null.
     */
    private Uri savedUri;

    static {
        // Runs once when the class loads; the AppCompat flag is static, so it lets vector
        // drawables be loaded from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // Must be read before bindViews, which hides the back button when this is true.
        isDemoPic = getIntent().getBooleanExtra("USED_DEMO_PIC", false);
        getResources().obtainTypedArray(R.array.demoImages).recycle();

        // updateViewVisibility and showPreview run after this because they use the fields it
        // assigns.
        bindViews();

        // Only a real edit is written to storage and followed by an interstitial; the demo path
        // only logs.
        if (!isDemoPic) {
            showSaveInterstitial();
        } else {
            timber.log.Timber.d("DEMO_IMAGE - EVENT_SAVED_IMAGE_TUTORIAL");
        }

        updateViewVisibility();

        showPreview();
    }

    private void openPremium() {
        Intent intent_premium = new Intent(this, PremiumActivity.class);
        // The result returns under request code 5, where a purchase not flagged save_once saves
        // again and refreshes the layout.
        startActivityForResult(intent_premium, 5);
    }

    /**
     * First step of the edit-next chain: with read access already held it goes straight to the
     * write check; otherwise the answer arrives in onRequestPermissionsResult under 4401.
     */
    public void checkReadPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4401);
        } else {
            onReadGranted();
        }
    }

    /**
     * Second step: with write access held the picker opens; otherwise the answer arrives under
     * 4402.
     */
    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4402);
        } else {
            onWriteGranted();
        }
    }

    /**
     * Expects isDemoPic to be set already. Every tappable view, the share icons and the overlay
     * image included, uses this activity as its click listener, so onClick tells them apart by id.
     */
    public void bindViews() {
        backButton = findViewById(R.id.iv_back);
        if (isDemoPic) {
            backButton.setVisibility(View.INVISIBLE);
        }
        titleText = findViewById(R.id.tv_title_setting);
        previewImage = findViewById(R.id.iv_preview);
        savedBadge = findViewById(R.id.ll_saved_badge);
        actionContainer = findViewById(R.id.ll_action_container);
        editNextPremiumContainer = findViewById(R.id.ll_edit_next_premium_container);
        fullscreenLayout = findViewById(R.id.rl_fullscreen);
        fullscreenImage = findViewById(R.id.iv_fullscreen);
        reeditText = findViewById(R.id.tv_reedit);
        shareBar = findViewById(R.id.ll_share_bar);
        hdQualityLayout = findViewById(R.id.ll_hd_quality);
        demoDescriptionLayout = findViewById(R.id.ll_demo_description);

        backButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        fullscreenImage.setOnClickListener(this);
        reeditText.setOnClickListener(this);
        findViewById(R.id.iv_share_gmail).setOnClickListener(this);
        findViewById(R.id.iv_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.iv_share_facebook).setOnClickListener(this);
        findViewById(R.id.iv_share_messenger).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);
        findViewById(R.id.ll_edit_next).setOnClickListener(this);
        findViewById(R.id.ll_edit_next_premium).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        hdQualityLayout.setOnClickListener(this);

        View fabMenuItem = findViewById(R.id.fab_cancel);
        fabMenuItem.setOnClickListener(this);
        // A long press on cancel or back shows a hint toast; returning true consumes the press so
        // no click follows.
        fabMenuItem.setOnLongClickListener(v -> {
            ViewHelper.showHintToast(v, getString(R.string.cancel), this);
            return true;
        });
        backButton.setOnLongClickListener(v -> {
            ViewHelper.showHintToast(v, getString(R.string.back), this);
            return true;
        });
    }

    public void openPicker() {
        try {
            // Any exception from opening the picker is only logged, and the user stays on this
            // screen.
            PhotoPicker.openMatisse(this);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    public void closeActivity() {
        finish();
        boolean isPurchased = EditorSession.getInstance().exitFlag;
    }

    void onReadGranted() {
        checkWritePermission();
    }

    public void showSaveInterstitial() {
        // If saving yields no path, there is no badge animation and no interstitial.
        String screenPath = BitmapUtils.saveBitmap(this, EditorSession.getInstance().getResultBitmap());
        if (screenPath == null) {
            return;
        }
        ViewAnimator viewAnimator = new ViewAnimator(savedBadge, 9);
        viewAnimator.setDuration(500);
        viewAnimator.setInterpolator(new AnticipateInterpolator());
        viewAnimator.setFillAfter(true);
        viewAnimator.start();
        // Shown 7000 ms after the save. The isFinishing check stops it from appearing over a
        // screen that is closing, and an IllegalStateException from the helper is logged rather
        // than thrown.
        new Handler().postDelayed(() -> {
            if (!isFinishing()) {
                try {
                    InterstitialHelper.showInterstitial(this, false, null);
                } catch (IllegalStateException e) {
                    timber.log.Timber.e(e);
                }
            }
        }, 7000L);

    }

    /**
     * Chooses between two layouts. A real save shows the action row and the share bar and hides
     * the demo text and the HD option. The demo shows the premium edit-next row and the demo text,
     * hides sharing and the action row, and sets a new title.
     */
    public void updateViewVisibility() {
        AppPreferences.isUserPremium(this);
        if (!isDemoPic) {
            actionContainer.setVisibility(View.VISIBLE);
            editNextPremiumContainer.setVisibility(View.INVISIBLE);
            shareBar.setVisibility(View.VISIBLE);
            demoDescriptionLayout.setVisibility(View.INVISIBLE);
            // The HD quality option is always hidden
            hdQualityLayout.setVisibility(View.GONE);
        } else {
            shareBar.setVisibility(View.INVISIBLE);
            actionContainer.setVisibility(View.INVISIBLE);
            editNextPremiumContainer.setVisibility(View.VISIBLE);
            demoDescriptionLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.save_preview);
        }
    }

    void showPreview() {
        // Both image views get the same bitmap. The size fit is posted because the view has no
        // measured width or height until layout has run.
        previewImage.setImageBitmap(EditorSession.getInstance().getResultBitmap());
        fullscreenImage.setImageBitmap(EditorSession.getInstance().getResultBitmap());
        previewImage.post(() -> {
            ViewGroup.LayoutParams imageParams = previewImage.getLayoutParams();
            int maxWidth = previewImage.getWidth();
            int maxHeight = previewImage.getHeight();
            Bitmap bitmap = EditorSession.getInstance().getResultBitmap();
            // With no result bitmap there is nothing to show, so the screen closes.
            if (bitmap == null) {
                runOnUiThread(this::finish);
                return;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float widthFactor = maxWidth / (float) w;
            float heightFactor = maxHeight / (float) h;
            // Fits the bitmap inside the view and keeps its aspect ratio. A 2000x1000 bitmap in a
            // 1000x800 view gives factors 0.5 and 0.8; the smaller one, 0.5, gives 1000x500.
            float factor = Math.min(widthFactor, heightFactor);
            imageParams.width = (int) (w * factor);
            imageParams.height = (int) (h * factor);
            previewImage.setLayoutParams(imageParams);
        });
        // The saved badge only makes sense after a real save.
        if (!isDemoPic) {
            savedBadge.setVisibility(View.VISIBLE);
        }
    }

    void onWriteGranted() {
        openPicker();
    }

    /**
     * Saves the result bitmap again on each share and returns silently if that fails. The view id
     * selects a target package and the matching install message; the more id uses no package and
     * opens a system chooser instead. An id that matches no case keeps the empty package name, so
     * nothing is launched.
     */
    public void shareToApp(int viewId) {
        int stringResId = R.string.share_app_install;
        String packageName = "";
        String screenPath = BitmapUtils.saveBitmap(this, EditorSession.getInstance().getResultBitmap());
        if (screenPath == null) {
            return;
        }

        // Default VM policy so that a file:// URI can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The target activity is started in a new task.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screenPath)));
        emailIntent.setType("image/png");

        switch (viewId) {
            case R.id.iv_share_facebook:
                stringResId = R.string.share_facebook_install;
                packageName = "com.facebook.katana";
                break;
            case R.id.iv_share_gmail:
                stringResId = R.string.share_gmail_install;
                packageName = "com.google.android.gm";
                break;
            case R.id.iv_share_messenger:
                stringResId = R.string.share_messenger_install;
                packageName = "com.facebook.orca";
                break;
            case R.id.iv_share_whatsapp:
                stringResId = R.string.share_whatsapp_install;
                // This target also gets an EXTRA_TEXT of two spaces along with the image stream.
                emailIntent.putExtra(Intent.EXTRA_TEXT, " " + " ");
                packageName = "com.whatsapp";
                break;
        }
        if (viewId == R.id.iv_share_more) {
            Intent chooserIntent = Intent.createChooser(emailIntent, "Share Image");
            startActivityForResult(chooserIntent, 350);
        } else {
            // If the target app is missing, the start call throws before logShareEvent runs. The
            // share is then logged only on a successful launch, and the toast shows the install
            // message chosen above.
            try {
                if (!packageName.isEmpty()) {
                    emailIntent.setPackage(packageName);
                    startActivityForResult(emailIntent, 350);
                    BillingHelper.logShareEvent(this, packageName);
                }
            } catch (ActivityNotFoundException e) {
                showInstallToast(this, stringResId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            List<Uri> mSelected = com.zhihu.matisse.Matisse.obtainResult(data);
            List<String> mSelectedPath = com.zhihu.matisse.Matisse.obtainPathResult(data);
            timber.log.Timber.d("Matisse uriResult: %s", mSelected);
            timber.log.Timber.d("Matisse pathResult: %s", mSelectedPath);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", false);
            // With an empty selection MainActivity still starts, only without URI_PIC_PATH; this
            // screen finishes in both cases.
            if (mSelectedPath.size() > 0) {
                String path = mSelectedPath.get(0);
                intent.putExtra("URI_PIC_PATH", path);
                timber.log.Timber.i("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", path);
            }
            startActivity(intent);
            finish();

        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a purchase not flagged save_once counts. It saves the bitmap again, with
                // its badge and delayed interstitial, then shows the non-demo layout.
                boolean saveOnce = data.getBooleanExtra("save_once", false);
                boolean purchased = data.getBooleanExtra("purchased", false);
                if (!saveOnce && purchased) {
                    showSaveInterstitial();
                    updateViewVisibility();
                }
            }
        } else if (requestCode == 600) {
            if (savedUri == null) {
                return;
            }
            Intent intent = new Intent(this, MainActivity.class);
            // Clears the existing task so MainActivity starts as the only screen in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("USED_DEMO_PIC", false);
            intent.putExtra("URI_PIC_PATH", savedUri.getPath());
            intent.putExtra("URI_BITMAP_PATH", savedUri.toString());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // tv_reedit is checked first, so it finishes the screen even while the overlay is showing.
        if (v.getId() == R.id.tv_reedit) {
            finish();
        } else if (fullscreenLayout.getVisibility() == View.VISIBLE) {
            // While the overlay is visible only cancel and the fullscreen image close it; every
            // other tap is ignored, so the buttons beneath cannot fire.
            int viewId = v.getId();
            if (viewId == R.id.fab_cancel || viewId == R.id.iv_fullscreen) {
                ViewAnimator viewAnimator = new ViewAnimator(fullscreenLayout, 10);
                viewAnimator.setDuration(500);
                viewAnimator.setInterpolator(new AnticipateInterpolator());
                viewAnimator.setFillAfter(true);
                viewAnimator.start();
                fullscreenLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            int viewId = v.getId();
            if (viewId == R.id.iv_share_gmail || viewId == R.id.iv_share_whatsapp ||
                    viewId == R.id.iv_share_facebook || viewId == R.id.iv_share_messenger ||
                    viewId == R.id.iv_share_more) {
                shareToApp(v.getId());
            } else if (viewId == R.id.iv_back) {
                closeActivity();
            } else if (viewId == R.id.iv_preview) {
                ViewAnimator viewAnimator = new ViewAnimator(fullscreenLayout, 9);
                viewAnimator.setDuration(500);
                viewAnimator.setInterpolator(new AnticipateInterpolator());
                viewAnimator.setFillAfter(true);
                viewAnimator.start();
                // The overlay is made visible as its animation starts, which moves onClick into
                // the overlay-only branch above.
                fullscreenLayout.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.ll_edit_next) {
                // ll_edit_next and ll_edit_next_premium both start the read, write, picker chain;
                // ll_hd_quality opens the premium screen.
                checkReadPermission();
            } else if (viewId == R.id.ll_hd_quality) {
                openPremium();
            } else if (viewId == R.id.ll_edit_next_premium) {
                timber.log.Timber.d("ll_edit_next_premium");
                checkReadPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int length = grantResults.length;
        // Counts as granted only with exactly one result that is a grant. An interrupted request
        // delivers an empty array; its length 0 makes it a denial.
        boolean granted = length == 1 && grantResults[length - 1]
                == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 4401) {
            if (granted) {
                onReadGranted();
            } else {
                // While a rationale may still be shown, the denial stands until the next tap asks
                // again. Once it may not (the user chose "don't ask again"), the user is sent to
                // settings instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Not asked again here: an immediate request would repeat after every denial.
                } else {
                    showPermissionDeniedDialog(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        } else if (requestCode == 4402) {
            if (granted) {
                onWriteGranted();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // As for read: the denial stands until the next tap.
                } else {
                    showPermissionDeniedDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else {
            // Other request codes go to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a 2000 ms toast with the given string resource; the share path uses it when the target
     * app cannot be started.
     */
    private static void showInstallToast(Context context, int stringResId) {
        SuperActivityToast superActivityToast = SuperActivityToast.create(context,
                new Style(), 1);
        superActivityToast.setText(context.getString(stringResId));
        superActivityToast.setDuration(2000);
        superActivityToast.setFrame(2);
        superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        superActivityToast.setAnimations(4);
        superActivityToast.show();
    }

    void showPermissionDeniedDialog(String permission) {
        // Removes the platform prefix for display, so android.permission.READ_EXTERNAL_STORAGE
        // becomes READ_EXTERNAL_STORAGE.
        String title = permission.replace("android.permission.", "");
        AlertDialog.Builder permissionAlert = new AlertDialog.Builder(this);
        permissionAlert.setTitle("Permissions Required");
        permissionAlert.setMessage("You have forcefully denied " + title + " permission for this action. Please open settings, go to permissions and allow them.");
        permissionAlert.setPositiveButton("Settings", (dialog, which) -> {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(settingsIntent, 4404);
        });
        // Because the dialog cannot be cancelled, its only way out is the Settings button, which
        // opens this app's details page under request code 4404.
        permissionAlert.setCancelable(false);
        permissionAlert.create().show();
    }
}
