/*
 * A bottom dialog for saving and sharing the editor's result bitmap. onCreate starts a background
 * thread that writes the bitmap to a temporary file. That path lives in static fields shared with
 * the static shareToApp, and every reader calls awaitTempImage first. Two fixed items, a gallery
 * save and a chooser, sit beside a horizontal list of target apps with the installed ones first.
 * The gallery item saves a scanned copy, sets imageSaved and offers a rate-us dialog a second
 * later. On dismiss, the temporary file is deleted unless it is the saved copy, and the dismiss
 * listener is told only if an image was saved.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.MainActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.BitmapUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ArrowVisibility;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DialogHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.FileUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.InterstitialHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.SavedImageFeedback;

public class ShareDialog extends Dialog {

    private static final ShareApp messengerApp = new ShareApp("Messenger", "com.facebook.orca", R.drawable.icon_messenger);
    private static final ShareApp facebookApp = new ShareApp("Facebook", "com.facebook.katana", R.drawable.icon_facebook);
    private static final ShareApp whatsAppApp = new ShareApp("WhatsApp", "com.whatsapp", R.drawable.icon_whatsapp_new);
    private static final ShareApp snapchatApp = new ShareApp("Snapchat", "com.snapchat.android", R.drawable.icon_snapchat);
    private static final ShareApp instagramApp = new ShareApp("Instagram", "com.instagram.android", R.drawable.icon_instagram);
    private static final ShareApp telegramApp = new ShareApp("Telegram", "org.telegram.messenger", R.drawable.icon_telegram);
    private static final ShareApp weChatApp = new ShareApp("WeChat", "com.tencent.mm", R.drawable.icon_wechat);
    private static final ShareApp viberApp = new ShareApp("Viber", "com.viber.voip", R.drawable.icon_viber);
    /**
     * The last two items have an empty package. The gallery item never reaches shareToApp, and
     * More is routed to the chooser by its name.
     */
    private static final ShareApp saveToGalleryApp = new ShareApp("Save to\nGallery", "", R.drawable.icon_save);
    private static final ShareApp moreApp = new ShareApp("More", "", R.drawable.vertical_menu);
    /**
     * Static so that the static shareToApp can read them. They hold the last saved file and the
     * last temporary file across all dialogs.
     */
    private static String savedImagePath = "";
    private static String tempImagePath = "";
    /**
     * The background save of tempImagePath; awaitTempImage waits for it before the path is used.
     */
    private static Thread tempImageSave;
    private Context context;

    private ShareDismissListener dismissListener;
    /**
     * Set by a successful gallery save and cleared on dismiss. It decides whether dismissListener
     * is called.
     */
    private boolean imageSaved = false;

    public ShareDialog(Context context, boolean skipRateUs) {
        super(context);
        this.context = context;
        this.skipRateUs = skipRateUs;
    }

    private boolean skipRateUs;

    public void setDismissListener(ShareDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Encoding the bitmap off the UI thread. A share or the dismiss waits for it to finish.
        tempImageSave = new Thread(() -> {
            // Whatever saveBitmap returns becomes the temporary path. shareToApp attaches it only
            // when it is neither null nor empty.
            tempImagePath = BitmapUtils.saveBitmap(context, EditorSession.getInstance().getResultBitmap());
            Timber.d("tempImagePath %s", tempImagePath);
        });
        tempImageSave.start();

        Timber.d("setOnDismissListener");
        // Set before the views are built, so it covers the X button, back and any other way the
        // dialog closes.
        setOnDismissListener(dialog -> {
            awaitTempImage();
            // Saved in the same second, the gallery copy has the temp file's name: it stays.
            boolean imageDeleted = !java.util.Objects.equals(tempImagePath, savedImagePath) && FileUtils.deleteFile(tempImagePath);
            Timber.d("OnDismiss tempImagePath imageFile.toString() %s  deleted? %s", tempImagePath, imageDeleted);
            if (imageSaved) dismissListener.onDismissed();
            imageSaved = false;
        });

        DialogHelper.setup(this);
        Window window = this.getWindow();

        // Without a window the dialog shows no content, but the background save and the dismiss
        // listener above are already in place.
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.6f);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_and_share);
        setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.BOTTOM);
        // The width is 95% of the screen width, for example 1026 px on a 1080 px screen. The
        // height wraps the content.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.95f), WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.y = 40;

        findViewById(R.id.iv_icon_x).setOnClickListener((v) -> this.dismiss());

        AppPreferences.isUserPremium(this.context);
        // The rate-us pre-check is switched off
        if (1 == 0 && !AppPreferences.hasRatedApp(this.context) && !skipRateUs) {
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                long lastMillis = sp.getLong("LAST_SHOWED_RATE_US_KEY", -1);
                if (InterstitialHelper.shouldShowRateUs(lastMillis)) {
                    Timber.d("RateUs dialog is gonna to appear after saving...");
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Candidate targets, in the order they keep within each group below.
        ShareApp[] shareApps = {
                instagramApp,
                whatsAppApp,
                snapchatApp,
                messengerApp,
                facebookApp,
                weChatApp,
                viberApp,
                telegramApp
        };

        final ArrayList<ShareApp> availableApps = new ArrayList<>();
        final ArrayList<ShareApp> unavailableApps = new ArrayList<>();

        ShareApp[] staticApps = {
                saveToGalleryApp,
                moreApp
        };

        // The view ids are set on the shared static items each time the dialog is built, before
        // the loop looks them up.
        saveToGalleryApp.setViewId(R.id.share_app_item_save);
        moreApp.setViewId(R.id.share_app_item_more_apps);

        for (final ShareApp shareApp : staticApps) {
            final RelativeLayout appLayout = findViewById(shareApp.getViewId());
            final ImageView appIcon = appLayout.findViewById(R.id.app_icon);
            appIcon.setImageDrawable(ContextCompat.getDrawable(context, shareApp.getIconRes()));
            final TextView appLabel = appLayout.findViewById(R.id.app_label);
            appLabel.setText(shareApp.getName());
            appLayout.setOnClickListener(v -> {
                // One listener serves both static items and tells them apart by the id of the
                // clicked view.
                if (v.getId() == R.id.share_app_item_save) {
                    // The gallery save runs on the UI thread. A null path means it failed, and the
                    // item stays as it was.
                    savedImagePath = BitmapUtils.saveBitmapAndScan(context, EditorSession.getInstance().getResultBitmap());
                    Timber.d("SAVE_TO_GALLERY imgPath %s", savedImagePath);
                    if (savedImagePath == null) {
                        return;
                    }

                    appLabel.setText("Image\nSaved!");
                    // Disabling the item stops a second save of the same image from this dialog.
                    appLayout.setEnabled(false);
                    imageSaved = true;
                    SavedImageFeedback.show(context, appLayout, appIcon, appLabel);

                    // The context must be a MainActivity here, or the cast throws.
                    final MainActivity mainActivity = (MainActivity) context;
                    // After one second the rate-us dialog is offered, unless the activity is
                    // finishing. An IllegalStateException from showing it is logged and not
                    // thrown.
                    new Handler().postDelayed(() -> {
                        if (!mainActivity.isFinishing()) {
                            try {
                                boolean shown = InterstitialHelper.showRateUsDialog(mainActivity, false, null);
                                Timber.d("RateUs dialog was shown? %s", shown);
                            } catch (IllegalStateException e) {
                                Timber.e(e);
                            }
                        }
                    }, 1000);
                } else if (v.getId() == R.id.share_app_item_more_apps) {
                    shareToApp(context, shareApp);
                }
            });
        }

        // Installation is checked every time and recorded on the shared static ShareApp. Installed
        // apps go first and the rest follow, each group in array order. For example, if only the
        // second and the last are installed, the list starts with those two, followed by the other
        // six.
        for (final ShareApp shareApp : shareApps) {
            final boolean available = ShareApp.isInstalled(shareApp.getPackageName(), context);
            if (available) {
                availableApps.add(shareApp);
            } else {
                unavailableApps.add(shareApp);
            }
            shareApp.setInstalled(available);
        }

        final ArrayList<ShareApp> allApps = new ArrayList<>();
        allApps.addAll(availableApps);
        allApps.addAll(unavailableApps);
        ShareAppAdapter adapter = new ShareAppAdapter(context, allApps);
        HorizontalRecyclerView hrv = findViewById(R.id.hrv_apps);
        hrv.setAdapter(adapter);

        final ImageView ivArrowLeft = findViewById(R.id.iv_arrow_left_share);
        final ImageView ivArrowRight = findViewById(R.id.iv_arrow_right_share);

        // ArrowVisibility.update runs after each scroll step, so the arrows follow the list's
        // position.
        hrv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ArrowVisibility.update(recyclerView, ivArrowLeft, ivArrowRight);
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent for a PNG. The More item goes to a chooser, and every other
     * item gets an intent bound to its package. The context must be an Activity, because both
     * paths call startActivityForResult with a fixed request code.
     */
    static void shareToApp(Context context, ShareApp shareApp) {
        // Clears the VM policy so that file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Blocks until the background save finishes, so the stream points at this dialog's file.
        // If the path is still null or empty, the intent is sent without an image.
        awaitTempImage();
        if (tempImagePath != null && !tempImagePath.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tempImagePath)));
        }

        intent.setType("image/png");
        // The prefix and the app name make up the toast shown when no activity handles the
        // package.
        final String prefix = context.getString(R.string.please_install);
        final String app = shareApp.getName();
        if (!app.equals("WhatsApp")) {
            intent.putExtra(Intent.EXTRA_TEXT, " ");
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, " ");
        }

        final Activity ownerActivity = (Activity) context;
        // The chooser item is picked by its display name.
        if (shareApp.getName().equals("More")) {
            intent.putExtra(Intent.EXTRA_TEXT, " ");
            ownerActivity.startActivityForResult(Intent.createChooser(intent, "Share Image"), 350);
        } else {
            String packageName = shareApp.getPackageName();
            String errorMessage = prefix + " " + shareApp.getName();
            try {
                // An empty package skips the launch entirely. The share event is logged only after
                // startActivityForResult returns without ActivityNotFoundException.
                if (!packageName.isEmpty()) {
                    intent.setPackage(packageName);
                    ownerActivity.startActivityForResult(intent, 350);
                    BillingHelper.logShareEvent(context, shareApp.getName().toLowerCase());
                    Timber.d("packageName %s", packageName);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ownerActivity, errorMessage, Toast.LENGTH_SHORT).show();
                Timber.d("errorMessage %s", errorMessage);
            }
        }
    }

    /**
     * Waits until the picture to share is written, so tempImagePath holds this dialog's file.
     */
    private static void awaitTempImage() {
        try {
            if (tempImageSave != null) tempImageSave.join();
        } catch (InterruptedException e) {
            // An interrupted wait returns early with the interrupt flag restored, so the path read
            // next may not yet belong to this dialog.
            Thread.currentThread().interrupt();
        }
    }

    public interface ShareDismissListener {
        void onDismissed();
    }
}
