/*
 * Runs the main photo editing screen. It loads one image from a share intent, a bundled demo
 * resource or a file path, downscales it, stores it in the shared EditorSession and shows it on
 * the canvas. On the first resume a worker thread runs OpenCV-based face detection and makeup
 * preparation; footer taps wait on those session flags before opening the tool, crop or filters
 * screen with startActivityForResult. onActivityResult takes the bitmap the child screen left in
 * EditorSession and pushes a copy onto EditHistory, which undo, redo and compare read back. A
 * first-run tour chains showcase screens through request codes 100, 103, 104 and 106.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selfix.FaceDetectEngine.FaceInfo;

import java.io.File;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import logging.core.Logger;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.Meri_Add_Wali_Class;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.adjust.AdjustPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.BitmapUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DeviceUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.EditHistory;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog2.NoFaceDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.OnboardingListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.WelcomeDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog.NoMoreCreditsDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog.PremiumUnlockDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.share.ShareDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ChangeFaceToolbar;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.ElementWrapper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.FooterToolsPanel;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.LoadingDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.NonTouchableCoordinatorLayout;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.BaseImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ToolbarActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.FooterActionListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.PrivacyLinks;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ShowcaseItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.TutorialHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;

/**
 * Implements the toolbar, footer, credits-upgrade and onboarding callbacks so the helpers built in
 * initViews can call back into it. Bitmaps move between screens through the EditorSession
 * singleton, while tool type, label, finger size and the demo flag go in intent extras.
 * editedBitmap and originalBitmap mirror the session's result and original bitmaps and are updated
 * together with them.
 */
public class MainActivity extends BaseActivity
        implements ToolbarActionListener,
        FooterActionListener,
        NoMoreCreditsDialog.UpgradeListener,
        OnboardingListener {
    static {
        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // versions; it runs once when the class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    LinearLayout toolbarScrollLayout;
    HorizontalRecyclerView footerMenu;
    private ViewGroup footerContainer;
    private FloatingActionButton backButton;
    private FloatingActionButton saveButton;
    private TranslateAnimation toolbarAnimation;
    /**
     * Callback handed to the OpenCV loader in onCreate; it is either called directly or called
     * back once the native library is ready.
     */
    private BaseLoaderCallback openCvLoader;
    private boolean originalLoaded = false;
    
    private BaseImageView userPhotoCanvas;
    /**
     * Tool chosen by the latest footer tap; while it is non-null a launch is in progress and
     * onFooterAction ignores taps, until applyFilterModel or onActivityResult sets it back to
     * null.
     */
    private FilterType2 toolsType;
    /**
     * Current edited image on the canvas; it is replaced only through setEditedBitmap, which
     * rejects null or recycled bitmaps, or cleared by releaseResources.
     */
    private Bitmap editedBitmap;
    /**
     * Unedited counterpart that is shown while the compare control is held; crop results and
     * history restores replace it.
     */
    private Bitmap originalBitmap;

    /**
     * Set by onFooterAction for tools that need a detected face; with zero faces the waiting
     * thread shows the no-face dialog instead of opening such a tool.
     */
    private boolean needsFaceLandmarks;
    protected EditHistory history;
    private boolean isDemoPicture;

    /**
     * Chooses the save path in onSaveClicked: true shows the share dialog, false opens
     * SaveActivity.
     */
    private boolean purchaseRequired = true;
    /**
     * Guards against repeated footer and filter taps. It is cleared when a launch starts and set
     * again by onResume once the child screen returns, or at once on paths that open no screen.
     */
    private boolean actionEnabled;
    /**
     * True from the welcome dialog until handleShowcaseResult; while it is set, back presses do
     * nothing.
     */
    private boolean showingTutorial;

    /**
     * When true, the fine-tune list may open during the tour; handleShowcaseResult clears it.
     */
    private boolean premiumPending;
    Meri_Add_Wali_Class meraAD;
    private CircleBrushController filterToolsBar;
    private ChangeFaceToolbar controlBar;
    /**
     * Touch size reported by the main container, forwarded to ToolActivity as FINGERSIZE_KEY; it
     * stays 35 until the first report.
     */
    private float fingerSize = 35f;
    /**
     * Reused buffer of ten slots that detectFaces refills; the detector's returned count tells how
     * many leading slots hold real faces.
     */
    private FaceInfo[] faces = new FaceInfo[10];
    private FooterToolsPanel footerAdapter;
    /**
     * Label of the tapped footer item, sent to ToolActivity as TOOL_LABEL_KEY.
     */
    private String toolLabel;
    /**
     * True from onCreate until the first onResume that starts face detection, so detection starts
     * at most once per activity instance.
     */
    private boolean firstEdit;
    WelcomeDialog welcomeDialog = null;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    /**
     * Snapshot of the tutorial preference taken in onCreate. It disables the canvas, limits the
     * footer to the magic tool and shows the welcome dialog in place of the loading spinner.
     */
    private boolean tutorialPending;
    private PercentRelativeLayout bottomToolbarContainer;
    /**
     * android.resource URI of the demo picture, kept so the artbot filters screen still gets a
     * path when the intent has no URI_PIC_PATH.
     */
    private String demoImageUri = null;
    /**
     * Volatile because the compare ACTION_UP handler polls it from a worker thread while a
     * main-thread delayed runnable clears it.
     */
    private volatile boolean touchBusy;
    private int showcasePadding;

    @Override
    public void onSelectFaceClicked() {
        openFaceSelect();
    }

    @Override
    public void onPremiumClicked() {
        showPurchaseScreen();
    }

    @Override
    public void onChangeFaceClicked() {

        // Ignored while the tour is pending on an image with at least one face, so the tour's
        // steps cannot be skipped from here.
        if (EditorSession.getInstance().getFaceCount() >= 1 && AppPreferences.isTutorialPending(this))
            return;


        BillingHelper.logChangeFaceOpened(this);
        // Tool set 1 swaps the footer to the change-face list; onBackPressed returns to set 0
        // while set 1 or 2 is showing.
        footerAdapter.loadTools(1);
        footerAdapter.refreshItems();
        setArrowsVisible(true);
    }

    @Override
    public void onShowcaseRequested() {
        BillingHelper.logShowcaseStarted(this);
        // Deferred by 200 ms on this thread's looper, so showSecondShowcase looks up footer item 0
        // after the work already queued there has run.
        new Handler().postDelayed(this::showSecondShowcase, 200);
    }

    @Override
    public void onFiltersClicked() {
        // The flag cleared below stays false until onResume runs on return from the filters
        // screen, so a double tap opens that screen only once.
        if (!actionEnabled) return;

        if (EditorSession.getInstance().getFaceCount() >= 1 && AppPreferences.isTutorialPending(this)) {
            return;
        }

        // A scale of -1 with centre (-1,-1) and keepZoom false is how this class marks "no saved
        // zoom"; the same reset appears before every screen switch and history restore.
        EditorSession.getInstance().zoomScale = -1;
        EditorSession.getInstance().zoomCenter.set(-1, -1);
        ((TouchImageView) userPhotoCanvas).keepZoom = false;
        userPhotoCanvas.updateImage();

        actionEnabled = false;
        BillingHelper.logFiltersOpened(this);
        // Type 4 opens FiltersActivity when the slide-away animation ends; its result comes back
        // under request code 301.
        animateToolbarTo(4);
    }

    @Override
    public void onUndoClicked() {
        BillingHelper.logUndo(this);
        // undo gives the previous stored state, or null when already at the first entry; in the
        // null case only a toast appears and the image stays as it is.
        EditHistory.HistoryState state = history.undo();
        if (state != null) restoreHistoryState(state);
        else {
            Toast.makeText(this, "Original Image", Toast.LENGTH_SHORT).show();
            Logger.debug("Original Image");
        }
    }

    @Override
    public void onFineTuneClicked() {
        if (EditorSession.getInstance().getFaceCount() >= 1 && AppPreferences.isTutorialPending(this) && !premiumPending)
            return;

        BillingHelper.logFineTuneOpened(this);
        footerAdapter.loadTools(2);
        footerAdapter.refreshItems();
        setArrowsVisible(true);
    }

    @Override
    public void onRedoClicked() {
        BillingHelper.logRedo(this);
        // Repeats restoreHistoryState's steps inline, with an extra button refresh once no further
        // redo remains.
        EditHistory.HistoryState state = history.redo();
        if (state != null) {
            try {
                EditorSession.getInstance().setResultBitmap(state.resultBitmap);
                EditorSession.getInstance().setOriginalBitmap(state.originalBitmap);
                setEditedBitmap(EditorSession.getInstance().getResultBitmap());
                setOriginalBitmap(EditorSession.getInstance().getOriginalBitmap());
                userPhotoCanvas.setImageBitmap(editedBitmap);
                EditorSession.getInstance().zoomScale = -1;
                EditorSession.getInstance().zoomCenter.set(-1, -1);
                ((TouchImageView) userPhotoCanvas).keepZoom = false;
                userPhotoCanvas.updateImage();
            } catch (IllegalStateException | OutOfMemoryError e) {
                Logger.error(e);
                Toast.makeText(this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            }

            // A null peekRedo means the state just applied was the last redoable one, so the
            // control bar recomputes its button states.
            if (history.peekRedo() == null)
                controlBar.updateButtonStates();

            // Face data in a stored state is optional; when present, the detector results,
            // selected face and landmark settings are restored and makeup is prepared again for
            // that face on this thread.
            if (state.faces != null) {
                EditorSession.getInstance().setFaces(state.faces, state.faceCount);
                EditorSession.getInstance().setFaceCount(state.faceCount);
                EditorSession.getInstance().setCurrentFaceIndex(state.faceIndex);
                EditorSession.getInstance().landmarkType = state.landmarkType;
                EditorSession.getInstance().landmarkMode = state.landmarkMode;
                initMakeup();
            }
        }
    }

    @Override
    public void onNoMoreCredits() {
        // The listener set here replaces purchaseListener; on a purchase result it closes the
        // dialog and clicks the first footer item again.
        PremiumUnlockDialog purchaseDialog = new PremiumUnlockDialog(this, R.layout.screen_purchase_screen_first, true);
        purchaseListener = result -> {
            purchaseDialog.dismiss();
            View childAt = footerMenu.getChildAt(0);
            if (childAt != null)
               childAt.performClick();
            Logger.debug("onUserIsPremium! CustomDialog from MainActivity no more credits - magic!");
        };
        purchaseDialog.show();
    }

    @Override
    public void onArtbotClicked() {
        // 44 selects the artbot variant of the filters screen; animateToolbarTo passes true to
        // openFiltersActivity for it.
        animateToolbarTo(44);
    }

    @Override
    public void onUpgradeClicked() {
        showPurchaseScreen();
    }

    // Closing the welcome starts the first-run tour (footer, undo, redo, save showcases); its end clears the
    // tutorial flag.
    @Override
    public void onOnboardingSkipped() {
        onShowcaseRequested();
    }

    @Override
    public void onOnboardingFinished() {
        onOnboardingSkipped();
    }

    private void showSecondShowcase() {
        // getDimension returns pixels, so dividing by density gives dp: a 16dp resource on a
        // density-3 screen reads 48, which gives 16, and the showcase item below gets half of
        // that, 8.
        showcasePadding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);
        View view = footerAdapter.findItemView(0);
        // Request code 100 returns to onActivityResult, which on RESULT_OK either ends the tour
        // when skipTutorial is set or clicks footer item 0.
        TutorialHelper.showTutorials(this,
                100, 0,
                Collections
                        .singletonList(new ShowcaseItem(view, getString(R.string.showcase_second_title),
                                getString(R.string.showcase_second_text),
                                showcasePadding / 2, false)), com.braunster.tutorialview.object.TutorialBuilder.ArrowPosition.RIGHT);
    }

    private void showActionButtons() {
        saveButton.show();
        backButton.show();
    }

    private void showPremiumDialog() {
        // Even with delay 0 the body runs in a later looper pass. It does nothing if the activity
        // is finishing, destroyed, in the background, or if the user has already scrolled the
        // footer.
        new Handler().postDelayed(() -> {

            if (isFinishing()) return;
            if (DeviceUtils.canCheckDestroyed() && isDestroyed()) return;

            if (!SelfixApp.getInstance().isInForeground())
                return;
            if (footerAdapter != null && footerAdapter.hasUserScrolled())
                return;
            try {
                // purchaseListener and the dialog's listener are set before show, so choices made
                // in the welcome dialog reach this activity.
                welcomeDialog = new WelcomeDialog(this);
                purchaseListener = new MainPurchaseListener(this);
                welcomeDialog.setListener(new PurchaseDialogListener(this));
                welcomeDialog.show();
            } catch (Exception e) {
                Logger.error(e);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    private void checkAndShowShowcase(int showCaseType) {
        // A skipped tour counts as a successful finish: the pending flag is cleared and the
        // try-now dialog appears.
        if (EditorSession.getInstance().skipTutorial) {
            Logger.warn("checkAndShowShowcase MAIN_ACTIVITY stop");
            handleShowcaseResult(RESULT_OK);
            return;
        }

        // A step is shown only while the tour is pending and a face exists; otherwise the call
        // does nothing.
        if (AppPreferences.isTutorialPending(this) && EditorSession.getInstance().getFaceCount() >= 1) {

            final int backwardPadding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);
            new Handler().postDelayed(() -> {
                    if (isFinishing()) return;
                    if (DeviceUtils.canCheckDestroyed() && isDestroyed()) return;

                    if (!SelfixApp.getInstance().isInForeground())
                        return;

                    // Defaults point at the backward button with request code 103; an unlisted
                    // showCaseType keeps that target with an empty title and text.
                    View view = controlBar.getBackwardButton();
                    String title = "", text = "";
                    int requestCode = 103;
                    // The chain is 0 → 103 backward, 1 → 104 forward, 3 → 106 save; each step's
                    // result in onActivityResult starts the next one.
                    switch (showCaseType) {
                        case 3:
                            requestCode = 106;
                            view = saveButton;
                            title = getString(R.string.showcase_finish_title);
                            text = getString(R.string.showcase_finish_text);
                            break;
                        case 1:
                            requestCode = 104;
                            view = controlBar.getForwardButton();
                            title = getString(R.string.showcase_forward_title);
                            text = getString(R.string.showcase_forward_text);
                            break;
                        case 0:
                            requestCode = 103;
                            view = controlBar.getBackwardButton();
                            title = getString(R.string.showcase_backward_title);
                            text = getString(R.string.showcase_backward_text);
                            break;
                        default:
                            break;
                    }
                    ShowcaseItem showcaseItem1 = new ShowcaseItem(view, title, text, backwardPadding, false);
                    showcaseItem1.setCenterAligned(true);
                    TutorialHelper.showTutorials(this,
                            requestCode, 0,
                            Collections.singletonList(showcaseItem1), com.braunster.tutorialview.object.TutorialBuilder.ArrowPosition.LEFT);
            }, 200);
        }
    }

    /**
     * Ends the tour whatever the result by clearing the stored pending flag and the in-memory
     * tutorial flags. Only RESULT_OK also logs completion and offers the try-now dialog, whose
     * button restarts at StartActivity with USER_SAVED_IMAGE.
     */
    private void handleShowcaseResult(int resultCode) {
        Logger.debug("resultCode %s (RESULT_OK == %s)", resultCode, RESULT_OK);
        AppPreferences.setTutorialPending(this, false);
        showingTutorial = false;
        premiumPending = false;
        EditorSession.getInstance().skipTutorial = false;

        if (resultCode == RESULT_OK) {
            BillingHelper.logTutorialFinished(this);
            try {
                PremiumUnlockDialog purchaseDialog = new PremiumUnlockDialog(this, R.layout.dialog_try_now);
                purchaseDialog.setTryNowListener(v -> exitToStart(true));
                purchaseDialog.show();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void hideActionButtons() {
        saveButton.hide();
        backButton.hide();
    }

    private void showFooterBar() {
        // Gives the toolbar container 6.25 percent of the parent height to make room for the
        // cancel/done footer; hideFooterBar sets it back to 0.
        bottomToolbarContainer.setLayoutParams(ViewHelper.applyPercentHeight(6.25f, bottomToolbarContainer));
        footerContainer = findViewById(R.id.footer_v_x_main_activity);
        footerContainer.setVisibility(View.VISIBLE);
        // Tool set 5 is the adjustment list that this footer drives.
        footerAdapter.loadTools(5);
        footerAdapter.refreshItems();
        ImageButton ibCancel = footerContainer.findViewById(R.id.footer_ib_cancel);
        // Cancel throws away the live preview. The colour filter is removed, the canvas goes back
        // to the session's result bitmap and AdjustPanel is reset; no history entry is added.
        ibCancel.setOnClickListener(v -> {
            showActionButtons();
            hideFooterBar();
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            setEditedBitmap(EditorSession.getInstance().getResultBitmap());
            userPhotoCanvas.setImageBitmap(editedBitmap);
            userPhotoCanvas.updateImage();
            AdjustPanel.reset();
        });

        ImageButton ibDone = footerContainer.findViewById(R.id.footer_ib_done);
        // Done bakes the previewed colour filter into a new bitmap, stores it as the session
        // result and records a history entry. The filter is read before it is cleared, since
        // clearing first would lose it.
        ibDone.setOnClickListener(v -> {
            showActionButtons();
            hideFooterBar();
            ColorFilter colorFilter = ((ImageView) userPhotoCanvas).getColorFilter();
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            setEditedBitmap(BitmapUtils.applyColorFilter(editedBitmap, colorFilter));
            EditorSession.getInstance().setResultBitmap(editedBitmap);
            userPhotoCanvas.setImageBitmap(editedBitmap);
            userPhotoCanvas.updateImage();
            addHistoryState();
        });
    }

    /**
     * Runs on the worker thread started in onResume. The bitmap becomes an RGBA Mat, then a
     * 3-channel Mat whose native address goes to the detector, and the RGBA copy is released as
     * soon as the conversion is done.
     */
    private void detectFaces() {
        try {
            Bitmap bmp = editedBitmap;
            Mat rgbaMat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bmp, rgbaMat, false);
            Mat bgrMat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC3);
            Imgproc.cvtColor(rgbaMat, bgrMat, Imgproc.COLOR_RGBA2RGB);

            rgbaMat.release();

            // All ten slots are reset before detection, so faces from an earlier call cannot be
            // read back as current.
            for (int i = 0; i < 10; ++i) {
                faces[i] = new FaceInfo();
                faces[i].init();
            }
            // Landmark type 0 and mode false are the starting settings that initMakeup later
            // passes to the engine.
            EditorSession.getInstance().landmarkType = 0;
            EditorSession.getInstance().landmarkMode = false;
            if (!bgrMat.empty()) {
                // The detector fills faces and returns how many it found; face 0 becomes current
                // when the count is at least one, otherwise the index is -1.
                int count = SelfixApp.getFaceDetectEngine(this).detect(bgrMat.getNativeObjAddr(), faces);
                EditorSession.getInstance().setFaces(faces, count);
                EditorSession.getInstance().setCurrentFaceIndex(0);

                if (count >= 1) {
                    EditorSession.getInstance().setCurrentFaceIndex(0);
                } else {
                    EditorSession.getInstance().setCurrentFaceIndex(-1);
                }
                bgrMat.release();
            }
            // Set even when the Mat was empty, so the waiting loop in onFooterAction can stop
            // polling.
            EditorSession.getInstance().setFacesDetected(true);

            runOnUiThread(System::gc);

            runOnUiThread(() -> {
                try {
                    footerAdapter.loadTools(0);
                } catch (Exception e) {
                    Logger.error(e);
                }
            });
        } catch (NullPointerException | OutOfMemoryError e) {
            runOnUiThread(() -> {
                Toast.makeText(this, "Low Memory", Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }

    /**
     * Prepares the makeup engine for the currently selected face only, with the landmark type and
     * mode stored in EditorSession. It runs after detection finds one face, after face selection
     * (304) and after undo or redo restores face data. Setting makeupReady releases the waiting
     * loop in onFooterAction.
     */
    private void initMakeup() {
        // With no face (count 0, or -1 after releaseResources) there is nothing to prepare, and
        // makeupReady is not set.
        if (EditorSession.getInstance().getFaceCount() <= 0) {
            return;
        }

        try {
            Bitmap bmp = editedBitmap;
            Mat rgbaMat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bmp, rgbaMat, false);
            Mat bgrMat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC3);
            Imgproc.cvtColor(rgbaMat, bgrMat, Imgproc.COLOR_RGBA2RGB);

            rgbaMat.release();

            // The engine gets a one-element array with count 1, so only the chosen face is
            // prepared even when several were detected.
            FaceInfo[] selectedFaceArr = {EditorSession.getInstance().getCurrentFace()};

            if (!bgrMat.empty()) {
                SelfixApp.getMakeupEngine().prepare(bgrMat.getNativeObjAddr(), selectedFaceArr, 1, EditorSession.getInstance().landmarkType, EditorSession.getInstance().landmarkMode);
                bgrMat.release();
            }

            EditorSession.getInstance().setMakeupReady(true);

        } catch (NullPointerException | OutOfMemoryError e) {
            runOnUiThread(this::finish);
            Logger.error(e);
            Logger.warn("EXCEPTION in makeup_init");
        }
    }

    /**
     * Tries three sources in order: an ACTION_SEND image from another app, the bundled demo
     * resource when USED_DEMO_PIC is true, then the file at URI_PIC_PATH. It returns null when the
     * intent has no extras, when DEMO_PIC_RES is -1 or when the path is missing, and onCreate then
     * finishes.
     */
    public Bitmap getBitmapFromIntent() {
        Intent intent = getIntent();
        Logger.debug("getBitmapFromPreviousActivity intent %s", intent);

        Bitmap bitmap = getBitmapFromSendIntent(intent);

        if (bitmap != null) {
            return bitmap;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean usedDemoPicture = bundle.getBoolean("USED_DEMO_PIC");
            if (usedDemoPicture) {
                isDemoPicture = true;
                // A missing DEMO_PIC_RES key falls back to the noimage drawable. The id is turned
                // into an android.resource URI built from the package name, which is also saved
                // for the artbot filters screen.
                int demoImageResId = bundle.getInt("DEMO_PIC_RES", R.drawable.noimage);
                if (demoImageResId == -1) return null;
                Uri imageUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + demoImageResId);
                demoImageUri = imageUri.toString();
                Logger.debug("USED_DEMO_PIC imageUri %s", demoImageUri);
                return BitmapUtils.decodeUriToScreen(this, imageUri);
            } else {
                isDemoPicture = false;
                try {
                    String imagePath = bundle.getString("URI_PIC_PATH");
                    // A null path makes new File(null) throw NullPointerException here before any
                    // decoding, so the catch shows a toast and finishes, and the method falls
                    // through to return null.
                    Logger.debug("imagePath: %s \n image file size: %s KB", imagePath, new File(imagePath).length() / 1024);
                    return BitmapUtils.decodeFileToScreen(this, imagePath);
                } catch (NullPointerException e) {
                    Logger.error(e);
                    Toast.makeText(this, "Image Load Failed...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
        return null;
    }

    /**
     * The result returns under 302. The action buttons stay hidden until onActivityResult shows
     * them again, and the no-animation flag plus overridePendingTransition(0, 0) make the switch
     * instant.
     */
    void openCropActivity() {
        hideActionButtons();
        Intent intent = new Intent(this, CropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 302);
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the helpers in dependency order: history before the control bar that reads it, and
     * the control bar before the brush controller that receives it. Constructing a throwaway
     * GPUImage checks for OpenGL ES 2.0 and only warns when it is missing.
     */
    void initViews() {
        toolbarScrollLayout = findViewById(R.id.zoom_showcase_layout);
        toolbarScrollLayout.bringToFront();
        history = new EditHistory();
        controlBar = new ChangeFaceToolbar(this, this, history, findViewById(R.id.control_bar), null);
        filterToolsBar = new CircleBrushController(getBaseContext(), findViewById(R.id.filter_tools), findViewById(R.id.tools_ui), controlBar);

        try {
            new GPUImage(getBaseContext());
        } catch (IllegalStateException e) {
            Toast.makeText(MainActivity.this, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
            Logger.error(e);
        }

        userPhotoCanvas = findViewById(R.id.user_photo_canvas);
        userPhotoCanvas.setFilterToolsBar(filterToolsBar);

        NonTouchableCoordinatorLayout mainContainer = findViewById(R.id.mainContainer);

        // Keeps fingerSize current with whatever touch size the container reports, so the next
        // tool launch sends the latest value.
        mainContainer.setOnFingerSizeCaughtListener(fs -> fingerSize = fs);

        footerMenu = findViewById(R.id.footer_menu);
        arrowLeft = findViewById(R.id.iv_arrow_left);
        arrowRight = findViewById(R.id.iv_arrow_right);

        // The footer adapter is created only after the list has been laid out, so footerAdapter is
        // null until this runnable runs; onActivityResult and onBackPressed check for that.
        footerMenu.post(() -> {
            footerAdapter = new FooterToolsPanel(getBaseContext(), getWindowManager(), this, footerMenu, arrowLeft, arrowRight, isDemoPicture);
            footerAdapter.setActionListener(this);
            footerAdapter.loadTools(0);
        });

        backButton = findViewById(R.id.btnBack);
        // The button is disabled briefly before the back handling runs, so a quick second tap is
        // not handled again.
        backButton.setOnClickListener(v -> {
            ViewHelper.disableViewBriefly(backButton);
            onBackClicked(v);
        });
        backButton.setOnLongClickListener(view -> {
            ViewHelper.showHintToast(view, getString(R.string.back), this);
            return true;
        });

        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnLongClickListener(view -> {
            ViewHelper.showHintToast(view, getString(R.string.save), this);
            return true;
        });

        // Save taps go through MainClickListener, which receives this activity.
        saveButton.setOnClickListener(new MainClickListener(this));
        bottomToolbarContainer = findViewById(R.id.bottom_toolbar_container);

        new ElementWrapper(footerAdapter);
    }

    /**
     * The dialog or screen is shown on the UI thread. With purchaseRequired true the share dialog
     * appears, and dismissing it resets AdjustPanel and opens StartActivity with USER_SAVED_IMAGE;
     * otherwise SaveActivity opens under request code 303 with the demo flag.
     */
    public void onSaveClicked(View view) {
        ViewHelper.disableViewBriefly(saveButton);
        BillingHelper.logSaveClicked(this);
        new Thread(() -> runOnUiThread(() -> {
            if (purchaseRequired) {
                ShareDialog shareDialog = new ShareDialog(this, isDemoPicture);
                shareDialog.setDismissListener(() -> {
                    try {
                        AdjustPanel.reset();
                        Intent intent = new Intent(MainActivity.this, StartActivity.class);
                        intent.putExtra("USER_SAVED_IMAGE", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                });
                shareDialog.show();
            } else {
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("USED_DEMO_PIC", isDemoPicture);
                startActivityForResult(intent, 303);
            }
        })).start();
    }

    /**
     * Slides the bottom toolbar away and, when the animation ends, dispatches on type: 2 opens the
     * tool screen, 3 crop, 4 filters, 44 artbot filters; any other value only animates. Each
     * screen's result comes back through onActivityResult, which slides the toolbar back.
     */
    public void animateToolbarTo(int type) {
        toolbarAnimation = ViewAnimator.slideAway(bottomToolbarContainer);
        bottomToolbarContainer.setAnimation(toolbarAnimation);
        bottomToolbarContainer.animate().withEndAction(() -> runOnUiThread(() -> {
            Logger.debug("prlBottomToolbarContainer type %s", type);
            switch (type) {
                case 2:
                    try {
                        openToolActivity();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    break;
                case 3:
                    openCropActivity();
                    break;
                case 4:
                    openFiltersActivity(false);
                    break;
                case 44:
                    Logger.debug("TYPE_ARTBOT_FILTERS_ACTIVITY %s", type);
                    openFiltersActivity(true);
                    break;
                default:
                    break;
            }
        })).start();
    }

    /**
     * Pushes deep copies of the edited and original bitmaps together with the face state, so later
     * changes to the live bitmaps cannot alter stored entries. It returns false without recording
     * when either bitmap is null or recycled, or when copying runs out of memory. It may run on
     * the detection worker, which is why the UI update is posted.
     */
    public boolean addHistoryState() {
        boolean res = false;

        if (editedBitmap == null || editedBitmap.isRecycled() || originalBitmap == null || originalBitmap.isRecycled()) {
            return res;
        }

        try {
            int facesCount = EditorSession.getInstance().getFaceCount();
            int currFaceIndex = EditorSession.getInstance().getCurrentFaceIndex();
            int landmarkType = EditorSession.getInstance().landmarkType;
            boolean landmarkMode = EditorSession.getInstance().landmarkMode;
            res = history.addElement(editedBitmap.copy(editedBitmap.getConfig(), true),
                    originalBitmap.copy(originalBitmap.getConfig(), true),
                    EditorSession.getInstance().getFaces(),
                    facesCount, currFaceIndex, landmarkType, landmarkMode, null, null);
        } catch (OutOfMemoryError | IllegalStateException e) {
            System.gc();
            Logger.error(e, "mHistory.addElement");
        }

        // With one entry there is nothing to undo to, so the coordinate controls appear from the
        // second entry on: on a fresh history the baseline after detection is size 1, and the
        // first tool result makes it 2.
        if (controlBar != null && history.size() > 1) runOnUiThread(() -> {
            controlBar.showCoordControls();
            controlBar.updateButtonStates();
        });

        return res;
    }

    public void hideBottomToolbar() {
        ViewAnimator.slideBack(bottomToolbarContainer);
    }

    /**
     * Resets zoom, then opens FaceSelectActivity under 304; on return initMakeup prepares
     * whichever face was chosen there.
     */
    public void openFaceSelect() {
        EditorSession.getInstance().zoomScale = -1;
        EditorSession.getInstance().zoomCenter.set(-1, -1);
        ((TouchImageView) userPhotoCanvas).keepZoom = false;
        userPhotoCanvas.updateImage();

        Intent intent = new Intent(this, FaceSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 304);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("MainActivity onActivityResult_requestCode %s", requestCode);
        Logger.debug("MainActivity onActivityResult_resultCode %s, intent %s", resultCode, data);

        showActionButtons();

        if (EditorSession.getInstance().needsRefresh || EditorSession.getInstance().getFaceCount() <= 0) {
            if (footerAdapter != null) {
                footerAdapter.refreshItems();
            }
            // needsRefresh is a one-shot request and is cleared once the footer has been
            // refreshed.
            if (EditorSession.getInstance().needsRefresh) {
                EditorSession.getInstance().needsRefresh = false;
            }
        }
        System.gc();

        // Tool result: the toolbar slides back; on RESULT_OK the session's result bitmap becomes
        // the image, is recorded in history, and the backward showcase step is tried.
        if (requestCode == 300) {
            Logger.debug("requestCode %s", "TOOL_ACTIVITY_REQUEST");
            hideBottomToolbar();

            if (resultCode == RESULT_OK) {
                Bitmap result_bitmap = EditorSession.getInstance().getResultBitmap();
                if (result_bitmap != null) {
                    setEditedBitmap(result_bitmap);
                    userPhotoCanvas.setImageBitmap(editedBitmap);
                    addHistoryState();
                    checkAndShowShowcase(0);
                }
            }

            // Zoom is reset and then overwritten from lastZoomDetails, so the canvas returns to
            // the zoom the user had before the tool; if that pair is null, the exception is logged
            // and the reset values stay.
            toolsType = null;
            EditorSession.getInstance().zoomScale = -1;
            EditorSession.getInstance().zoomCenter.set(-1, -1);
            ((TouchImageView) userPhotoCanvas).keepZoom = false;

            try {
                Pair<Float, PointF> simplePair = EditorSession.getInstance().lastZoomDetails;
                float revertZoom = simplePair.first;
                PointF revertCenter = simplePair.second;
                EditorSession.getInstance().zoomScale = revertZoom;
                EditorSession.getInstance().zoomCenter.set(revertCenter);
                Logger.debug("post: revert to user zoom scale: lastZoomDetails %s", simplePair);
            } catch (Exception e) {
                Logger.error(e);
            }

            userPhotoCanvas.updateImage();

            // A tour skipped inside the tool screen is finished here as a success.
            if (EditorSession.getInstance().skipTutorial && AppPreferences.isTutorialPending(this)) {
                Toast.makeText(this, "test1 Main from TOOL_ACTIVITY_REQUEST", Toast.LENGTH_SHORT).show();
                handleShowcaseResult(RESULT_OK);
            }
        } else if (requestCode == 302) {
            Logger.debug("requestCode %s", "CROP_ACTIVITY_REQUEST");
            toolsType = null;
            hideBottomToolbar();

            // Crop changes both bitmaps, so they are adopted as a pair; if either is null, neither
            // is taken and the pair stays consistent.
            if (resultCode == RESULT_OK) {
                Bitmap result_bitmap = EditorSession.getInstance().getResultBitmap();
                Bitmap original_bitmap = EditorSession.getInstance().getOriginalBitmap();
                if (result_bitmap != null && original_bitmap != null) {
                    setEditedBitmap(result_bitmap);
                    setOriginalBitmap(original_bitmap);
                    userPhotoCanvas.setImageBitmap(editedBitmap);
                    addHistoryState();
                }
            }

            EditorSession.getInstance().zoomScale = -1;
            EditorSession.getInstance().zoomCenter.set(-1, -1);
            ((TouchImageView) userPhotoCanvas).keepZoom = false;
            userPhotoCanvas.updateImage();
        } else if (requestCode == 301) {
            Logger.debug("requestCode %s", "FILTERS_ACTIVITY_REQUEST");
            toolsType = null;
            hideBottomToolbar();

            if (resultCode == RESULT_OK) {
                Bitmap result_bitmap = EditorSession.getInstance().getResultBitmap();
                if (result_bitmap != null) {
                    setEditedBitmap(result_bitmap);
                    userPhotoCanvas.setImageBitmap(editedBitmap);
                    addHistoryState();
                }
            }

            EditorSession.getInstance().zoomScale = -1;
            EditorSession.getInstance().zoomCenter.set(-1, -1);
            ((TouchImageView) userPhotoCanvas).keepZoom = false;
            userPhotoCanvas.updateImage();
        } else if (requestCode == 303) {
            Logger.debug("requestCode %s", "SAVE_ACTIVITY_REQUEST");
        } else if (requestCode == 350) {
            Logger.debug("requestCode %s intent data %s", "SHARE_IMAGE_REQUEST", data);
            if (originalLoaded) {
            }
        } else if (requestCode == 5) {
            Logger.debug("requestCode %s", "Constants.TYPE_PREMIUM_ACTIVITY");
            // Only a real purchase, not a one-time save, refreshes the footer and clicks its first
            // item again.
            if (resultCode == RESULT_OK) {
                boolean saveOnce = data.getBooleanExtra("save_once", false);
                boolean purchased = data.getBooleanExtra("purchased", false);
                if (!saveOnce && purchased) {
                    footerAdapter.refreshItems();
                    View childAt = footerMenu.getChildAt(0);
                    if (childAt != null)
                        childAt.performClick();
                }
            }
        } else if (requestCode == 304) {
            Logger.debug("requestCode %s", "FACE_SELECT_ACTIVITY_REQUEST");
            // Back from face selection: makeup is prepared for the chosen face and the control bar
            // buttons are updated.
            initMakeup();
            controlBar.updateButtonStates();
        } else if (requestCode == 100) {
            Logger.debug("requestCode %s", "ShowCaseUtils.FILTER_REQUEST_CODE");
            Logger.debug("GlobalObject.getInstance().g_skipTutorial %s", EditorSession.getInstance().skipTutorial);
            // End of the footer spotlight: a skipped tour finishes here; otherwise footer item 0
            // is clicked to carry the tour into the tool.
            if (resultCode == RESULT_OK) {
                if (EditorSession.getInstance().skipTutorial) {
                    handleShowcaseResult(RESULT_OK);
                } else {
                    BillingHelper.logFilterShowcaseDone(this);
                    View childAt = footerMenu.getChildAt(0);
                    if (childAt != null)
                        childAt.performClick();
                }
            }
        } else if (requestCode == 103) {
            Logger.debug("requestCode %s", "ShowCaseUtils.BACKWARD_REQUEST_CODE");
            if (resultCode == RESULT_OK) {
                BillingHelper.logBackwardShowcaseDone(this);
                // After the backward spotlight the button is really pressed, so the undo takes
                // effect, and then the forward step is queued.
                controlBar.getBackwardButton().performClick();
                checkAndShowShowcase(1);
            }
        } else if (requestCode == 104) {
            Logger.debug("requestCode %s", "ShowCaseUtils.FORWARD_REQUEST_CODE");
            if (resultCode == RESULT_OK) {
                BillingHelper.logForwardShowcaseDone(this);
                // After the forward spotlight the redo is really performed and the final save step
                // is queued.
                controlBar.getForwardButton().performClick();
                checkAndShowShowcase(3);
            }
        } else if (requestCode == 106) {
            Logger.debug("requestCode %s", "ShowCaseUtils.FINISH_REQUEST_CODE");
            // The save step ends the tour as a success whatever result code came back.
            handleShowcaseResult(RESULT_OK);
        } else if (requestCode == 9999 && resultCode == RESULT_OK) {
            Logger.debug("requestCode %s", "REQUEST_CODE_MATISSE");
        }
    }

    public void onBackClicked(View view) {
        BillingHelper.logBackClicked(this);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Checks in priority order. During the tour nothing happens; in the change-face (1) or
        // fine-tune (2) list the footer returns to the main list; while makeup for a detected face
        // is still being prepared a warning toast appears; otherwise the leave dialog opens.
        if (showingTutorial) {
            Logger.debug("m_bShowingTutorial - no exit");
        } else if (footerAdapter != null && (footerAdapter.getToolType() == 1 || footerAdapter.getToolType() == 2)) {
            footerAdapter.loadTools(0);
        } else if (!EditorSession.getInstance().isMakeupReady() && EditorSession.getInstance().getFaceCount() != 0) {
            Toast.makeText(this, R.string.alert_leave, Toast.LENGTH_SHORT).show();
        } else {
            showLeaveDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_gui);
        meraAD = new Meri_Add_Wali_Class(this);
        Logger.debug("MainActivity onCreate");

        toolsType = null;
        showingTutorial = false;
        premiumPending = false;
        tutorialPending = AppPreferences.isTutorialPending(this);
        isDemoPicture = false;
        EditorSession.getInstance().mainScreenOpen = true;
        EditorSession.getInstance().zoomCenter = new PointF(-1, -1);
        EditorSession.getInstance().zoomScale = -1;
        EditorSession.getInstance().toolScreenOpen = false;
        EditorSession.getInstance().setFacesDetected(false);

        firstEdit = true;
        initViews();
        touchBusy = false;

        // The callback only logs success; other statuses go to the base class handling.
        openCvLoader = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS:
                        Logger.info("OpenCV loaded successfully");
                        break;
                    default:
                        super.onManagerConnected(status);
                        break;
                }
            }
        };

        Bitmap bitmap = getBitmapFromIntent();

        try {
            // A null bitmap makes getWidth throw; the catch logs it and bitmap stays null, so the
            // check below finishes the activity.
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int requiredSize = 1500;
            // 1500 is passed as the required size; if downscaling throws, bitmap keeps the
            // unscaled image.
            Bitmap scaledBitmap = BitmapUtils.downscale(bitmap, requiredSize);
            bitmap = scaledBitmap;

            int scaledBitmapWidth = scaledBitmap.getWidth();
            int scaledBitmapHeight = scaledBitmap.getHeight();
            Logger.debug("bitmapWidth %s, bitmapHeight %s", bitmapWidth, bitmapHeight);
            Logger.debug("scaledBitmapWidth %s, scaledBitmapHeight %s", scaledBitmapWidth, scaledBitmapHeight);
        } catch (Exception e) {
            Logger.error(e);
        }

        if (bitmap == null) {
            finish();
            return;
        }

        // Result, original and source start as the same bitmap; tool and filter results replace
        // only the result, while crop also replaces the original.
        EditorSession.getInstance().setResultBitmap(bitmap);
        EditorSession.getInstance().setOriginalBitmap(bitmap);
        EditorSession.getInstance().setSourceBitmap(bitmap);
        setEditedBitmap(EditorSession.getInstance().getResultBitmap());
        setOriginalBitmap(EditorSession.getInstance().getOriginalBitmap());

        if (!bitmap.isRecycled())
            bitmap.recycle();

        userPhotoCanvas.setImageBitmap(editedBitmap);
        userPhotoCanvas.updateImage();

        // A fresh array of seven false flags is created for this image.
        EditorSession.getInstance().flags = new boolean[7];
        // initDebug loads the OpenCV native library bundled with the app. When that fails,
        // initAsync asks an installed OpenCV Manager and reports through the callback; the bundled
        // path calls the callback directly with SUCCESS.
        if (!OpenCVLoader.initDebug()) {
            Logger.debug("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("", this, openCvLoader);
        } else {
            Logger.debug("OpenCV library found inside package. Using it!");
            openCvLoader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        // Any pending session task is cancelled before the session is released.
        if (EditorSession.getInstance().pendingTask != null)
            EditorSession.getInstance().pendingTask.cancel();

        EditorSession.getInstance().release();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("MainActivity -> onResume. start");
        ((TouchImageView) userPhotoCanvas).setEnabled(!tutorialPending);
        // Every resume, including the return from a child screen, re-enables footer and filter
        // taps.
        actionEnabled = true;

        // Detection starts at most once: after the first qualifying resume firstEdit is false, and
        // a session whose faces are already detected skips it too.
        if (EditorSession.getInstance().isFacesDetected() || !firstEdit) {
            Logger.debug("MainActivity -> onResume. end");
            return;
        }
        firstEdit = false;

        if (tutorialPending && !showingTutorial) {
            showPremiumDialog();
            showingTutorial = true;
        }

        // The canvas half-height is read after layout inside the posted runnable, which also
        // creates and shows the loading dialog.
        if (!tutorialPending) {
            ((TouchImageView) userPhotoCanvas).post(() -> {
                int half = ((TouchImageView) userPhotoCanvas).getHeight() / 2;
                EditorSession.getInstance().setCanvasHalfHeight(half);
                Logger.debug("!m_bFirstEditImage post userPhotoCanvas height/2 %s", half);
                EditorSession.getInstance().loadingDialog = new LoadingDialog(this);
                EditorSession.getInstance().loadingDialog.showProgress(false);
            });
        }

        // Detection and one-face makeup preparation run here, off the main thread. Several faces
        // open the face picker, and none shows the no-face dialog.
        new Thread(() -> {
            BillingHelper.logFaceDetectionStarted(MainActivity.this);
            detectFaces();
            int facesCount = EditorSession.getInstance().getFaceCount();
            if (facesCount == 1) {
                initMakeup();
            } else if (facesCount > 1) {
                runOnUiThread(() -> {
                    openFaceSelect();
                    BillingHelper.logMultipleFacesFound(MainActivity.this);
                });
            } else {
                // Could not find face, show the Dialog
                Logger.debug("showNoFaceDetectedDialog1");
                runOnUiThread(() -> {
                    NoFaceDialog.show(MainActivity.this, dialog -> hideSystemUi());
                });
            }
            // Recorded even when no face was found, so this entry is the unedited baseline that
            // undo returns to.
            addHistoryState();
            // Posted like the show above, so the hide cannot overtake it.
            if (!tutorialPending)
                ((TouchImageView) userPhotoCanvas).post(() -> {
                    if (EditorSession.getInstance().loadingDialog == null) return;
                    EditorSession.getInstance().loadingDialog.hideProgress();
                    EditorSession.getInstance().loadingDialog = null;
                });
        }).start();
        Logger.debug("MainActivity -> onResume. end");
    }

    /**
     * Marks the session as saved locally, then writes the edited bitmap and asks for a media scan.
     */
    public void onSaveLocallyClicked(View view) {
        EditorSession.getInstance().setSavedLocally(true);
        BitmapUtils.saveBitmapAndScan(this, editedBitmap);
    }

    public void showAppseeConsent() {
        try {
            String currentFlavor = getString(R.string.beta_flavor);
            // The consent dialog appears only when the beta_flavor string equals "prod" in any
            // case and the user has not answered yet; errors are only logged.
            if ("prod".equalsIgnoreCase(currentFlavor) && !AppPreferences.isConsentAnswered(this)) {
                PrivacyLinks.showConsentDialog(this, true, true);
                Logger.info("Appsee showCollectingConsentDialog");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    protected void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_leave);
        builder.setCancelable(true);
        // Leave is handled by MainDialogClickListener; cancel has an empty handler, so it only
        // dismisses.
        builder.setPositiveButton(getString(R.string.leave), new MainDialogClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
        });
        builder.show();
    }

    public void showSaveDialog() {
        // This activity is the dialog's upgrade listener; closing the dialog hides the system UI
        // again.
        Dialog dialog = new NoMoreCreditsDialog(this, this);
        dialog.setOnDismissListener(dialogInterface -> hideSystemUi());
        dialog.show();
    }

    /**
     * Reverses showFooterBar: zero height, footer hidden, control bar root shown, main tools
     * reloaded, and the list scrolled to item 9.
     */
    public void hideFooterBar() {
        bottomToolbarContainer.setLayoutParams(ViewHelper.applyPercentHeight(0, bottomToolbarContainer));
        footerContainer.setVisibility(View.GONE);
        controlBar.showRoot();
        footerAdapter.loadTools(0);
        footerMenu.scrollToItem(9);
    }

    public void showPurchaseScreen() {
        PremiumUnlockDialog purchaseDialog = new PremiumUnlockDialog(this, R.layout.screen_purchase_screen_first, true);
        // This activity is passed as the close listener; the consent prompt may follow right after
        // the purchase screen is shown.
        purchaseDialog.setCloseListener(this);
        purchaseDialog.show();
        BillingHelper.logPurchaseScreenShown(this);
        showAppseeConsent();
    }

    /**
     * Frees bitmaps and history, then starts StartActivity in a new task that replaces this one;
     * the extra tells StartActivity that the image was already shared or saved.
     */
    private void exitToStart(boolean shareDialogAlreadyShown) {
        releaseResources();
        Intent intent = new Intent(MainActivity.this, StartActivity.class);
        if (shareDialogAlreadyShown) intent.putExtra("USER_SAVED_IMAGE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFooterAction(View view, int position, View sender) {
        if (!actionEnabled) {
            Logger.debug("m_bActionEnabled is false, do nothing");
            return;
        }

        actionEnabled = false;
        System.gc();

        try {
            AdjustItem FilterModel = footerAdapter.getItem(position);
            Logger.debug("FilterModel button %s", FilterModel);
            Logger.debug("FilterModel.getLabel %s", FilterModel.getLabel());

            // A tool launch is already in progress, so the tap is dropped and taps are enabled
            // again.
            if (toolsType != null) {
                actionEnabled = true;
                return;
            }

            // During the tour only the magic tool responds; every other item is ignored.
            if (tutorialPending && FilterModel.getIconRes() != R.drawable.icon_magic) {
                actionEnabled = true;
                return;
            }

            // In the tour no spinner was shown at resume, so one is shown now while the canvas
            // half-height is measured after layout.
            if (tutorialPending) {
                ((TouchImageView) userPhotoCanvas).post(() -> {
                    int half = ((TouchImageView) userPhotoCanvas).getHeight() / 2;
                    EditorSession.getInstance().setCanvasHalfHeight(half);
                    Logger.debug("m_bFirstEditImage post userPhotoCanvas height/2 %s", half);
                });
                EditorSession.getInstance().loadingDialog = new LoadingDialog(this);
                EditorSession.getInstance().loadingDialog.showProgress(false);
            }

            filterToolsBar.hideContainer();
            // The alert is prepared here and shown later by the worker if a needed landmark is
            // missing.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_alert));
            builder.setMessage("Invalid Landmark - please use other filters instead");

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (!isFinishing()) {
                    dialog.dismiss();
                    hideSystemUi();
                }
            });

            // Defaults to true; each case below sets its own value, and adjustment items return
            // before it matters.
            needsFaceLandmarks = true;
            toolLabel = FilterModel.getLabel();

            // Face-region tools keep needsFaceLandmarks true. Adjustment items (vignette through
            // highlights) skip the worker and preview in place through applyFilterModel, and an
            // unlisted icon just re-enables taps.
            switch (FilterModel.getIconRes()) {
                case R.drawable.icon_blur:
                    toolsType = FilterType2.BLUR;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_blemish:
                    toolsType = FilterType2.BLEMISH;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_teeth:
                    toolsType = FilterType2.TEETH_WHITENING_MANUAL;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_reshape:
                    toolsType = FilterType2.RESHAPE;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_skin_tone:
                    toolsType = FilterType2.FACE_SKIN;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_face_reshape:
                    toolsType = FilterType2.NOSE;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_nose:
                    toolsType = FilterType2.NOSE;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eye:
                    toolsType = FilterType2.EYE;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_stickers:
                    toolsType = FilterType2.STICKER;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_sharpen:
                    toolsType = FilterType2.DETAILS_FILTER;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_smooth:
                    toolsType = FilterType2.SMOOTH;
                    needsFaceLandmarks = false;
                    break;
                case R.drawable.icon_slim:
                    toolsType = FilterType2.SLIM;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_lips_reshape:
                    toolsType = FilterType2.LIPS;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eye_scale:
                    toolsType = FilterType2.EYE_SCALE;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_magic:
                    toolsType = FilterType2.MAGIC;
                    needsFaceLandmarks = true;
                    if (!AppPreferences.isMagicUsed(this) && !isDemoPicture) {
                    }
                    break;
                case R.drawable.icon_vignette:
                    toolsType = FilterType2.VIGNETTE;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_grain:
                    toolsType = FilterType2.GRAIN;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_brightness:
                    toolsType = FilterType2.BRIGHTNESS;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_contrast:
                    toolsType = FilterType2.CONTRAST;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_saturation:
                    toolsType = FilterType2.SATURATION;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_temperature:
                    toolsType = FilterType2.TEMPERATURE;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_shadow:
                    toolsType = FilterType2.SHADOW;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_highlights:
                    toolsType = FilterType2.HIGHLIGHTS;
                    applyFilterModel(FilterModel);
                    return;
                case R.drawable.icon_crop:
                    toolsType = FilterType2.CROP;
                    // Crop re-enables taps at once, before the worker opens the crop screen.
                    actionEnabled = true;
                    needsFaceLandmarks = false;
                    break;
                // Opens the adjustment footer with brightness preselected. toolsType is set to
                // BRIGHTNESS just before applyFilterModel so AdjustPanel receives it, and
                // applyFilterModel clears it again.
                case R.drawable.icon_image_tune:
                    showFooterBar();
                    setArrowsVisible(true);
                    actionEnabled = true;
                    toolsType = null;
                    toolsType = FilterType2.BRIGHTNESS;
                    hideActionButtons();
                    applyFilterModel(new AdjustItem(getString(R.string.brightness), R.drawable.icon_brightness, 0, toolsType));
                    return;
                case R.drawable.icon_eye_color:
                    toolsType = FilterType2.EYE_COLOR;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_lip_color:
                    toolsType = FilterType2.LIP_COLOR;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyebrow:
                    toolsType = FilterType2.EYE_BROW;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyelash:
                    toolsType = FilterType2.EYE_LASH;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyelid:
                    toolsType = FilterType2.EYE_DOUBLE_LID;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyeliner:
                    toolsType = FilterType2.EYE_LINER;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyeshadow:
                    toolsType = FilterType2.EYE_SHADOW;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyebrighten:
                    toolsType = FilterType2.EYE_BRIGHTEN;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyebag:
                    toolsType = FilterType2.EYE_BAG;
                    needsFaceLandmarks = true;
                    break;
                case R.drawable.icon_eyebrow_reshape:
                    toolsType = FilterType2.EYEBROW_RESHAPE;
                    needsFaceLandmarks = true;
                    break;
                default:
                    actionEnabled = true;
                    return;
            }
            Logger.debug("m_bActionEnabled %s", actionEnabled);
            Logger.debug("m_toolsType %s", toolsType);

            // Waits until face detection and makeup preparation are done, then opens the tool.
            new Thread(() -> {
                // Polls every 10 ms. check stays true until detection is done and either a face
                // exists or the tool works without one. Since && binds tighter than ||, a one-face
                // image keeps looping until makeup is ready even after check is false, while a
                // no-face image with blur exits as soon as detection ends.
                boolean check = true;
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                    }

                    if (EditorSession.getInstance().isFacesDetected()) {
                        if (EditorSession.getInstance().getFaceCount() <= 0) {
                            // No face and the tool needs one: the spinner is closed, the no-face
                            // dialog is shown on the main thread, and the worker ends without
                            // launching.
                            if (needsFaceLandmarks) {
                                new Handler(getMainLooper()).post(() -> {
                                    if (EditorSession.getInstance().loadingDialog != null) {
                                        EditorSession.getInstance().loadingDialog.hideProgress();
                                        EditorSession.getInstance().loadingDialog = null;
                                    }
                                    toolsType = null;
                                    Logger.debug("showNoFaceDetectedDialog2");
                                    NoFaceDialog.show(this, dialog -> hideSystemUi());
                                });
                                actionEnabled = true;
                                return;
                            } else {
                                new Handler(getMainLooper()).post(() -> {
                                });
                                check = false;
                            }
                        } else {
                            check = false;
                        }
                    }
                } while (!EditorSession.getInstance().isMakeupReady() && EditorSession.getInstance().getFaceCount() > 0 || check);
                // The spinner shown for the tour is closed once waiting ends.
                if (EditorSession.getInstance().loadingDialog != null) {
                    EditorSession.getInstance().loadingDialog.hideProgress();
                    EditorSession.getInstance().loadingDialog = null;
                }
                // Face-region tools also need the matching landmark from makeup preparation; if it
                // is missing, the prepared alert appears, toolsType is cleared and taps are
                // re-enabled instead of launching.
                switch (FilterModel.getIconRes()) {
                    case R.drawable.icon_eye_color:
                    case R.drawable.icon_eyeshadow:
                    case R.drawable.icon_eyeliner:
                    case R.drawable.icon_eyelid:
                    case R.drawable.icon_eyelash:
                    case R.drawable.icon_eyebrighten:
                    case R.drawable.icon_eyebag:
                        // landmark: eye
                        if (!EditorSession.getInstance().hasLandmark(EditorSession.LandmarkResult.LAND_EYE)) {
                            new Handler(getMainLooper()).post(() -> {
                                builder.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_EYE");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }
                        break;
                    case R.drawable.icon_eyebrow:
                        // landmark: eyebrow
                        if (!EditorSession.getInstance().hasLandmark(EditorSession.LandmarkResult.LAND_EYEBROW)) {
                            new Handler(getMainLooper()).post(() -> {
                                builder.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_EYEBROW");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }
                        break;
                    case R.drawable.icon_teeth:
                    case R.drawable.icon_lip_color:
                        // landmark: lip
                        if (!EditorSession.getInstance().hasLandmark(EditorSession.LandmarkResult.LAND_LIP)) {
                            new Handler(getMainLooper()).post(() -> {
                                builder.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_LIP");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }
                        break;
                    case R.drawable.icon_smooth:
                    case R.drawable.icon_sharpen:
                    case R.drawable.icon_magic:
                    case R.drawable.icon_slim:
                        // landmark: outline
                        if (!EditorSession.getInstance().hasLandmark(EditorSession.LandmarkResult.LAND_OUTLINE)) {
                            new Handler(getMainLooper()).post(() -> {
                                builder.show();
                                Logger.warn("Invalid Landmark - LANDMARK_TYPE.LAND_OUTLINE");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // The launch runs on the main thread: crop goes through type 3 and every other
                // tool through type 2. actionEnabled stays false until onResume after the screen
                // returns.
                new Handler(getMainLooper()).post(() -> {
                    if (toolsType == FilterType2.CROP) {
                        animateToolbarTo(3);
                    } else {
                        animateToolbarTo(2);
                    }
                });
            }).start();
        } catch (OutOfMemoryError e) {
            Logger.error(e);
            System.gc();
            actionEnabled = true;
        }
    }

    /**
     * true makes only the right arrow visible; false hides both arrows.
     */
    public void setArrowsVisible(boolean visible) {
        if (visible) {
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the filters screen under 301. The artbot variant also receives the source image path,
     * so it can work from the source file rather than the edited bitmap.
     */
    void openFiltersActivity(boolean artbot) {
        hideActionButtons();
        Intent intent = new Intent(this, FiltersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", artbot);

        if (artbot) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String imagePath = bundle.getString("URI_PIC_PATH");
                Logger.debug("uriPicPath %s", imagePath);
                Logger.debug("demoImageUri %s", demoImageUri);
                // Demo images have no file path, so their android.resource URI is passed in its
                // place.
                if (imagePath == null) imagePath = demoImageUri;
                intent.putExtra("URI_PIC_PATH", imagePath);
            }
        }
        startActivityForResult(intent, 301);
        overridePendingTransition(0, 0);
    }

    /**
     * Passes the chosen tool, its label, the current finger size and the demo flag; the result
     * returns under 300.
     */
    void openToolActivity() {
        hideActionButtons();
        Intent intent = new Intent(this, ToolActivity.class);
        intent.putExtra("TOOL_KEY", toolsType);
        intent.putExtra("TOOL_LABEL_KEY", toolLabel);
        intent.putExtra("FINGERSIZE_KEY", fingerSize);
        intent.putExtra("USED_DEMO_PIC", isDemoPicture);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 300);
        overridePendingTransition(0, 0);
    }

    /**
     * Leaving from the dialog exits without the USER_SAVED_IMAGE extra.
     */
    public void onLeaveConfirmed(DialogInterface dialog, int which) {
        exitToStart(false);
    }

    /**
     * Ignores null or recycled bitmaps and keeps the previous image; only releaseResources sets
     * the field to null.
     */
    public void setEditedBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            editedBitmap = bitmap;
    }

    private Bitmap getBitmapFromSendIntent(Intent intent) {
        if (intent == null) return null;

        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    return BitmapUtils.decodeUriToScreen(this, imageUri);
                }
            }
        }

        return null;
    }

    /**
     * Passes the chosen adjustment to AdjustPanel with a small cache that reads and replaces
     * editedBitmap, so the panel's output becomes the current image. The footer caption shows the
     * item's label, and taps and toolsType are released at once because no child screen opens.
     */
    public void applyFilterModel(AdjustItem model) {
        String label = model.getLabel();

        AdjustPanel.setup(this, model, userPhotoCanvas, controlBar, toolsType, new AdjustPanel.BitmapCache() {
            @Override
            public void setBitmap(Bitmap bitmap) {
                MainActivity.this.setEditedBitmap(bitmap);
            }

            @Override
            public Bitmap getBitmap() {
                return MainActivity.this.editedBitmap;
            }
        });

        footerContainer.setVisibility(View.VISIBLE);
        TextView tvFooterCaption = footerContainer.findViewById(R.id.footer_tv_caption);
        tvFooterCaption.setText(label);
        actionEnabled = true;
        toolsType = null;
    }

    /**
     * Makes a stored state current: session bitmaps first, then this activity's copies of them,
     * then the canvas with zoom reset. If the bitmaps cannot be applied, a Low Memory toast
     * appears and the activity finishes.
     */
    public void restoreHistoryState(EditHistory.HistoryState state) {
        try {
            EditorSession.getInstance().setResultBitmap(state.resultBitmap);
            EditorSession.getInstance().setOriginalBitmap(state.originalBitmap);
            setEditedBitmap(EditorSession.getInstance().getResultBitmap());
            setOriginalBitmap(EditorSession.getInstance().getOriginalBitmap());
            userPhotoCanvas.setImageBitmap(editedBitmap);
            EditorSession.getInstance().zoomScale = -1;
            EditorSession.getInstance().zoomCenter.set(-1, -1);
            ((TouchImageView) userPhotoCanvas).keepZoom = false;
            userPhotoCanvas.updateImage();
        } catch (IllegalStateException | OutOfMemoryError e) {
            Logger.error(e);
            Toast.makeText(this, "Low Memory", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Face data is restored only when the state carries it, and makeup is prepared again for
        // the restored face.
        if (state.faces != null) {
            EditorSession.getInstance().setFaces(state.faces, state.faceCount);
            EditorSession.getInstance().setFaceCount(state.faceCount);
            EditorSession.getInstance().setCurrentFaceIndex(state.faceIndex);
            EditorSession.getInstance().landmarkType = state.landmarkType;
            EditorSession.getInstance().landmarkMode = state.landmarkMode;
            initMakeup();
        }
    }

    // Shows the original image while the finger is down and the edited one after release.
    @Override
    public void onCompareTouch(MotionEvent event) {
        // A tap shorter than 300 ms still shows the original for about 300 ms: down sets touchBusy
        // and schedules its reset, and up waits for it on a worker. For example, up at 50 ms
        // brings the edited image back near 300 ms, while up at 500 ms brings it back at once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                controlBar.setRestoreAlpha(0.7f);
                userPhotoCanvas.setImageBitmap(originalBitmap);
                userPhotoCanvas.updateImage();
                BillingHelper.logCompareTouched(this);
                // Only the first down in a 300 ms window schedules a reset, so repeated downs do
                // not stack delays.
                if (!touchBusy) {
                    touchBusy = true;
                    new Handler().postDelayed(() -> touchBusy = false, 300);
                }
                break;
            case MotionEvent.ACTION_UP:
                new Thread(() -> {
                    while (touchBusy) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Logger.error(e);
                        }
                    }
                    runOnUiThread(() -> {
                        controlBar.setRestoreAlpha(1.0f);
                        userPhotoCanvas.setImageBitmap(editedBitmap);
                        userPhotoCanvas.updateImage();
                    });
                }).start();
                break;
        }
    }

    /**
     * Ignores null or recycled bitmaps, keeping the previous original.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            originalBitmap = bitmap;
        }
    }

    /**
     * Recycles the session's preview and source bitmaps and this activity's two bitmaps, then
     * clears history and resets the detection state. Face count and selected feature become -1, so
     * later checks see no faces. exitToStart calls it before this activity finishes.
     */
    public void releaseResources() {

        if (EditorSession.getInstance().previewBitmap != null) {
            EditorSession.getInstance().previewBitmap.recycle();
            EditorSession.getInstance().previewBitmap = null;
        }

        if (EditorSession.getInstance().sourceBitmap != null) {
            EditorSession.getInstance().sourceBitmap.recycle();
            EditorSession.getInstance().sourceBitmap = null;
        }

        if (originalBitmap != null) {
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
            originalBitmap = null;
        }

        if (editedBitmap != null) {
            if (!editedBitmap.isRecycled()) {
                editedBitmap.recycle();
            }
            editedBitmap = null;
        }

        // The session's image path is set to an empty string along with the bitmaps.
        EditorSession.getInstance().setImagePath("");

        // clear history objects
        history.clear();

        originalLoaded = false;
        EditorSession.getInstance().setFacesDetected(false);
        EditorSession.getInstance().setMakeupReady(false);
        EditorSession.getInstance().setFaceCount(-1);
        EditorSession.getInstance().setSelectedFeature(-1);

        AdjustPanel.reset();
    }
}
