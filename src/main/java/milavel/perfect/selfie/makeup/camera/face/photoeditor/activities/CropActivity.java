/*
 * Lets the user crop, rotate or mirror the editor session's current image and writes the result
 * back to the session. onCreate copies the session's result and original bitmaps into baseBitmap
 * and alternateBitmap. rotate and animateFlip transform both copies together, update the session's
 * rotation or mirror flag, and set isClean to false. Done either writes those transformed copies
 * back, or, in crop mode, cuts both bitmaps on a worker thread, shifts the face landmarks by the
 * crop offset, and reinitializes the makeup engine. Cancel and Back restore the saved rotation and
 * mirror flags, then finish after a 500 ms fade.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.BitmapUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.FaceTabAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters.ToolItemAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.LoadingDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.BaseImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.simplecropview.CropImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help.HelpDialogsFactory;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.AdjustItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.ToolItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ArrowVisibility;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BitmapTransforms;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewAnimator;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Size of baseBitmap as read in onCreate. rotate and animateFlip do not update it, and
     * applyEdit uses it to map the crop rectangle.
     */
    private int imageWidth, imageHeight;
    /**
     * A private copy of the session's result bitmap, shown in both the crop view and the photo
     * view. It is replaced whenever a rotation or flip is applied.
     */
    private Bitmap baseBitmap;
    /**
     * A copy of the session's original bitmap. It is transformed and cropped together with
     * baseBitmap so that both keep the same geometry.
     */
    private Bitmap alternateBitmap;
    /**
     * Items of the tab that is shown. The tab callback replaces this with a fresh list before each
     * load.
     */
    private ArrayList<ToolItem> toolItems = new ArrayList<>();
    private ToolItemAdapter toolAdapter;

    private HorizontalRecyclerView toolsRecycler;
    private BaseImageView photoView;
    private HorizontalRecyclerView tabsRecycler;
    private CropImageView cropView;

    private PercentRelativeLayout bottomBar;

    protected AdjustItem bannerAd;
    protected FilterType2 editTool;
    private ImageButton doneButton, cancelButton;
    /**
     * Set in onCreate and cleared on the first window focus, so the bottom bar fades in only once.
     */
    private boolean needsFooterFade;

    /**
     * True while no rotation or flip is pending since the last setCropMode. It selects the branch
     * in applyEdit and blocks the crop tab while it is false.
     */
    private boolean isClean = true;

    /**
     * The ratio string last passed to setCropMode. applyEdit reports it to
     * BillingHelper.trackSelection when a crop is applied.
     */
    public String cropRatio = "";

    // The session's rotation and mirror state on opening, given back by Cancel and Back.
    private final int startRotation = EditorSession.getInstance().rotation;
    /**
     * These are read when the activity object is constructed, before onCreate, so later changes
     * made by rotate and animateFlip do not alter them.
     */
    private final boolean startMirrored = EditorSession.getInstance().mirrored;

    /**
     * Attaches a scroll listener to the tool list that refreshes the left and right arrow icons
     * from the list's scroll position. It runs after each tab selection.
     */
    private void setupArrowScroll() {
        final ImageView arrowLeft = findViewById(R.id.iv_arrow_left_crop);
        final ImageView arrowRight = findViewById(R.id.iv_arrow_right_crop);

        // Update the arrow indicators whenever the tool list scrolls:
        toolsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                ArrowVisibility.update(view, arrowLeft, arrowRight);
            }
        });
    }

    /**
     * Must run after baseBitmap is set, because both image views are given it here. The photo view
     * starts invisible, so only the crop view shows until the rotate or mirror tab is chosen.
     */
    private void initViews() {
        doneButton = findViewById(R.id.footer_ib_done);
        cancelButton = findViewById(R.id.footer_ib_cancel);

        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        doneButton.setOnLongClickListener(view -> {
            ViewHelper.showHintToast(view, CropActivity.this.getString(R.string.apply),
                    CropActivity.this);
            return true;
        });

        cancelButton.setOnLongClickListener(view -> {
            ViewHelper.showHintToast(view, CropActivity.this.getString(R.string.cancel),
                    CropActivity.this);
            return true;
        });

        cropView = findViewById(R.id.cropImageView);
        cropView.setImageBitmap(baseBitmap);

        photoView = findViewById(R.id.user_photo_canvas);
        photoView.setImageBitmap(baseBitmap);
        ((TouchImageView)(photoView)).setVisibility(View.INVISIBLE);

        toolsRecycler = findViewById(R.id.crop_icons_container);
        bottomBar = findViewById(R.id.bottom_crop_container);
    }

    /**
     * Rebuilds the makeup engine state from the session's result bitmap. The bitmap is read into a
     * 4-channel Mat, reduced to RGB, and its native address is passed with the current face, a
     * face count of 1, and the session's rotation and mirror flags. With no faces it returns at
     * once.
     */
    private void initMakeup() {
        if (EditorSession.getInstance().getFaceCount() <= 0)
            return;

        try {
            Bitmap original = EditorSession.getInstance().getResultBitmap();
            // A 4-channel 8-bit Mat matches the RGBA layout that bitmapToMat writes. The false
            // flag leaves alpha premultiplied.
            Mat inputImage = new Mat(original.getHeight(), original.getWidth(), org.opencv.core.CvType.CV_8UC4);
            if (original.isMutable()) {
                try {
                    Utils.bitmapToMat(original, inputImage, false);
                }
                catch (RuntimeException e) {
                    Logger.logError(e);
                    // Mat memory is native and not freed by the Java garbage collector, so it is
                    // released before the early return.
                    inputImage.release();
                    return;
                }
            }

            Mat convertedImage = new Mat();
            Imgproc.cvtColor(inputImage, convertedImage, Imgproc.COLOR_RGBA2RGB);
            inputImage.release();

            // Only the current face is passed, which matches the count of 1 given to initMakeup.
            com.selfix.FaceDetectEngine.FaceInfo[] faces = {EditorSession.getInstance().getCurrentFace()};

            SelfixApp.getMakeupEngine().initMakeup(convertedImage.getNativeObjAddr(), faces, 1,
                    EditorSession.getInstance().rotation, EditorSession.getInstance().mirrored);
            convertedImage.release();
        }
        catch (OutOfMemoryError e) {
            System.gc();
            Logger.logError(e);
            // This method can run on applyEdit's worker thread, so the cancel, toast and finish
            // steps are posted to the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                setResult(RESULT_CANCELED);
                Toast.makeText(CropActivity.this, "Makeup init failed...", Toast.LENGTH_SHORT).show();
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }
    }

    /**
     * Pairs label i with ratio i and icon i. Both resource arrays must have at least as many
     * entries as crop_labels, or the loop fails on a missing index. Each call sets a new adapter
     * on the shared recycler.
     */
    private void loadCropTools() {
        String[] toolLabels = getResources().getStringArray(R.array.crop_labels);
        String[] cropRatios = getResources().getStringArray(R.array.crop_ratios_new);
        // NOTE: The order of bitmap icons should match the order of names in toolLabels:
        TypedArray toolIcons = getResources().obtainTypedArray(R.array.crop_icons_new);
        for (int i = 0; i < toolLabels.length; i++) {
            ToolItem toolItem = new ToolItem(toolLabels[i], cropRatios[i],
                    toolIcons.getResourceId(i, 0));
            toolItems.add(toolItem);
        }
        toolIcons.recycle();

        toolAdapter = new ToolItemAdapter(this, toolItems);
        toolsRecycler.setAdapter(toolAdapter);
    }

    /**
     * Builds the mirror tab's tools the same way as the crop tools, but with a null ratio, because
     * these tools carry no crop ratio.
     */
    private void loadMirrorTools() {
        String[] toolLabels = getResources().getStringArray(R.array.mirror_labels);
        // NOTE: The order of bitmap icons should match the order of names in toolLabels:
        TypedArray toolIcons = getResources().obtainTypedArray(R.array.mirror_icons);
        for (int i = 0; i < toolLabels.length; i++) {
            ToolItem toolItem = new ToolItem(toolLabels[i], null,
                    toolIcons.getResourceId(i, 0));
            toolItems.add(toolItem);
        }
        toolIcons.recycle();

        toolAdapter = new ToolItemAdapter(this, toolItems);
        toolsRecycler.setAdapter(toolAdapter);
    }

    /**
     * Builds the rotate tab's tools from its label and icon arrays, again with a null ratio.
     */
    private void loadRotateTools() {
        String[] toolLabels = getResources().getStringArray(R.array.rotate_labels);
        // NOTE: The order of bitmap icons should match the order of names in toolLabels:
        TypedArray toolIcons = getResources().obtainTypedArray(R.array.rotate_icons);
        for (int i = 0; i < toolLabels.length; i++) {
            ToolItem toolItem = new ToolItem(toolLabels[i], null,
                    toolIcons.getResourceId(i, 0));
            toolItems.add(toolItem);
        }
        toolIcons.recycle();

        toolAdapter = new ToolItemAdapter(this, toolItems);
        toolsRecycler.setAdapter(toolAdapter);
    }

    /**
     * Only the session's rotation and mirror flags need restoring, because the session's bitmaps
     * are written only by applyEdit. The buttons are disabled first so a repeated tap cannot start
     * a second finish.
     */
    public void cancelEdit() {
        EditorSession.getInstance().rotation = startRotation;
        EditorSession.getInstance().mirrored = startMirrored;
        setButtonsEnabled(false);
        fadeOutBottomBar();
        // The 500 ms sleep runs off the UI thread so the bottom bar can fade out before finish is
        // posted back to the main looper.
        new Thread( () -> {
            try { Thread.sleep(500); }
            catch (InterruptedException e) { Logger.logError(e); }

            new Handler(getMainLooper()).post( () -> {
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }).start();
    }


    /**
     * Has two paths. When a rotation or flip is pending, the transformed copies are written to the
     * session at once. Otherwise the crop rectangle is applied on a worker thread while a progress
     * dialog is shown.
     */
    public void applyEdit() {
        setButtonsEnabled(false);

        if (!isClean) {
            EditorSession.getInstance().setResultBitmap(baseBitmap);
            EditorSession.getInstance().setOriginalBitmap(alternateBitmap);
            finishWithResult(null);
        }
        else {
            LoadingDialog dialog = new LoadingDialog(this);
            try {
                dialog.showProgress(false);
            } catch (Exception e) {
                Logger.logError(e);
            }

            BillingHelper.trackSelection(this, cropRatio);

            new Thread(() -> {
                // Uses the inverse angle to map the crop rectangle back through the applied
                // rotation. For example, a session rotation of 90 gives 270. A session rotation of
                // 0 gives 360, which rotateRect leaves unchanged.
                final int rotation = 360 - EditorSession.getInstance().rotation;
                final boolean flipped = EditorSession.getInstance().mirrored;

                // The crop rectangle in pixel coordinates of baseBitmap.
                Rect crop = cropView.calcCropRect(baseBitmap.getWidth(), baseBitmap.getHeight());

                // Only the left and top of the mapped rectangle are used below, as the offset for
                // the face landmarks.
                Rect correction = rotateRect(crop, imageWidth, imageHeight, rotation);
                if (flipped)
                    correction = mirrorRect(correction, imageWidth, imageHeight);

                final float left = correction.left;
                final float top  = correction.top;

                // Shift the face landmarks into the coordinates of the cropped image:
                final int faceNum = EditorSession.getInstance().getFaceCount();
                if (faceNum >= 1) {
                    for (int i = 0; i < faceNum; ++i) {
                        com.selfix.FaceDetectEngine.FaceInfo faceData = EditorSession.getInstance().getFace(i);

                        for (int j = 0; j < faceData.shape.points.length; ++j) {
                            faceData.shape.points[j].x -= left;
                            faceData.shape.points[j].y -= top;
                        }
                        for (int j = 0; j < faceData.shape.pixelPoints.length; ++j) {
                            faceData.shape.pixelPoints[j].x -= left;
                            faceData.shape.pixelPoints[j].y -= top;
                        }
                        EditorSession.getInstance().setFace(faceData, i);
                    }
                }

                try {
                    // A null matrix with filtering off copies the sub-region unchanged. Both
                    // bitmaps are cut with the same rectangle, so they must have the same size.
                    Bitmap baseTemp = Bitmap.createBitmap(baseBitmap, crop.left, crop.top,
                            crop.width(), crop.height(), null, false);
                    Bitmap alternateTemp = Bitmap.createBitmap(alternateBitmap, crop.left, crop.top,
                            crop.width(), crop.height(), null, false);
                    EditorSession.getInstance().setResultBitmap(baseTemp);
                    EditorSession.getInstance().setOriginalBitmap(alternateTemp);

                    baseTemp.recycle();
                    alternateTemp.recycle();
                }
                catch (OutOfMemoryError | RuntimeException e) {
                    Logger.logError(e, "Bitmap.createBitmap");

                    // This block runs on a worker thread, so the toast is posted to the UI thread.
                    runOnUiThread(() -> {
                        try {
                            Toast.makeText(CropActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception ex) {
                            Logger.logError(ex);
                        }
                    });
                }

                // Rebuilds the makeup state from the cropped result bitmap that the session has
                // just received.
                if (EditorSession.getInstance().getFaceCount() >= 1)
                    initMakeup();

                // The dialog is passed along so finishWithResult can hide it on the UI thread
                // after the fade.
                finishWithResult(dialog);

            }).start();

        }   // Crop mode

    }   // applyEdit()

    /**
     * Depends on editTool, so onCreate calls initEditTool before this.
     */
    protected void initBannerAd() {
        bannerAd = AdjustItem.forTool(this, editTool);
    }

    /**
     * Sets the footer caption to the tools string. It is called once, on the first window focus.
     */
    public void setFooterCaption() {
        ViewGroup footerGroup = findViewById(R.id.footer_v_x_crop_activity);
        // Set the footer caption text:
        TextView caption = footerGroup.findViewById(R.id.footer_tv_caption);
        caption.setText(getString(R.string.tools));
    }

    protected void initEditTool() {
        editTool = FilterType2.CROP;
    }

    /**
     * Used by both cancelEdit and finishWithResult before their 500 ms wait.
     */
    public void fadeOutBottomBar() {
        ViewAnimator.fadeOut(bottomBar);
    }

    public void fadeInBottomBar() {
        ViewAnimator.fadeIn(bottomBar);
    }

    /**
     * Rotates both copies by the same angle, records the new angle in the session, and swaps in
     * the rotated bitmaps. If rotating either bitmap throws, the session angle stays as it was,
     * because it is updated only after both rotations succeed.
     */
    public void rotate(int degrees) {
        try {
            Bitmap rotatedBase = BitmapUtils.rotate(baseBitmap, degrees);
            Bitmap rotatedAlternate = BitmapUtils.rotate(alternateBitmap, degrees);

            // Keeps the stored rotation within one turn. For example, 270 + 90 gives 0 and 0 - 90 gives 270.
            int finalDegree = (EditorSession.getInstance().rotation + degrees + 360) % 360;
            EditorSession.getInstance().rotation = finalDegree;

            updateBitmaps(rotatedBase, rotatedAlternate);
            isClean = false;
        }
        catch (Exception e) {
            Logger.logError(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Back key routines:

    @Override
    public void onBackPressed() {
        // Back is handled as Cancel, so the superclass is not called. cancelEdit finishes the
        // activity after its delay.
        cancelEdit();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // onClick routines:

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_ib_done:
                applyEdit();
                break;
            case R.id.footer_ib_cancel:
                cancelEdit();
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // onCreate() / onResume() routines:

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: editTool must be set before the banner ad, and the bitmaps must be
        // copied before initViews shows them. Any failure to get a bitmap finishes the activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        initEditTool();
        initBannerAd();
        needsFooterFade = true;

        Bitmap bmp = EditorSession.getInstance().getResultBitmap();

        if (bmp == null) {
            finish();
            return;
        }

        try {
            setBaseBitmap(bmp);
            setAlternateBitmap(EditorSession.getInstance().getOriginalBitmap());
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            finish();
            return;
        }

        // setBaseBitmap returns without assigning when the source is recycled, and the copy can
        // also come back null, so baseBitmap may still be null here.
        if (baseBitmap == null) {
            finish();
            return;
        }

        imageWidth = baseBitmap.getWidth();
        imageHeight = baseBitmap.getHeight();

        initViews();

        if (!AppPreferences.isFlagSet(this, editTool)) {
            // Show the help dialog the first time this tool is opened:
            HelpDialogsFactory.show(this, bannerAd, true, false);
            AppPreferences.setFlag(this, editTool);
        }

        // Initialize tabs for RecyclerView
        // --------------------------------------------------------------
        tabsRecycler = findViewById(R.id.hrv_tabs);
        // The callback returns false to refuse a tab and true to accept it.
        final FaceTabAdapter tabAdapter = new FaceTabAdapter(this, EditorTab.labels(),
                tabsRecycler, (index, label, v) -> {

            // The old list is left to the shown adapter, which keeps it when a tab is refused. A new
            // list is created for the tools being loaded.
            toolItems = new ArrayList<>();

            try {
                // The tab index is used as an EditorTab ordinal. This works because labels() lists
                // the tabs in declaration order.
                switch (EditorTab.values()[index]) {
                    case CROP:
                        // Cropping uses the untransformed geometry path, so a pending rotation or
                        // flip must be applied before the crop tab can open.
                        if (!isClean) {
                            Toast.makeText(CropActivity.this, "You must first apply changes!", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        cropView.setVisibility(View.VISIBLE);
                        ((TouchImageView) photoView).setVisibility(View.INVISIBLE);
                        loadCropTools();
                        break;
                    case ROTATE:
                        cropView.setVisibility(View.INVISIBLE);
                        ((TouchImageView) photoView).setVisibility(View.VISIBLE);
                        loadRotateTools();
                        break;
                    case MIRROR:
                        cropView.setVisibility(View.INVISIBLE);
                        ((TouchImageView) photoView).setVisibility(View.VISIBLE);
                        loadMirrorTools();
                        break;
                }
            }
            catch (Exception e) {
                Logger.logError(e);
            }
            // Runs even when loading the tools threw, because the exception is caught above.
            setupArrowScroll();
            Logger.log("inside onTabSelectedListener!");
            return true;
        });
        tabsRecycler.setAdapter(tabAdapter);

        // Deferred with post so that attach runs on the UI thread after onCreate's current work is
        // done.
        tabsRecycler.post(() -> tabAdapter.attach(new Handler(), tabsRecycler));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buttons that cancelEdit and applyEdit disable.
        setButtonsEnabled(true);
    }

    // Shows the bottom bar on the first window focus after onCreate() ("needsFooterFade"):
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && needsFooterFade) {
            bottomBar.setAlpha(1.0f);
            fadeInBottomBar();
            setFooterCaption();
            needsFooterFade = false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Accessor routines:

    public void setBaseBitmap(Bitmap source) {
        // Ignores a null or recycled source and keeps the current bitmap. Otherwise it recycles
        // the previous copy before taking a new one.
        if (source == null || source.isRecycled()) return;
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        System.gc();

        // Takes a mutable copy in the source's own config. The caller keeps its own bitmap and may
        // recycle it.
        baseBitmap = source.copy(source.getConfig(), true);
    }

    /**
     * The null checks cover calls made before initViews has assigned the buttons.
     */
    void setButtonsEnabled(boolean flag) {
        if (doneButton != null)
            doneButton.setEnabled(flag);
        if (cancelButton != null)
            cancelButton.setEnabled(flag);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Helper routines:

    public void finishWithResult(LoadingDialog loadDialog) {
        // Can be called from the crop worker thread, so the fade and the finish are both posted to
        // the UI thread. loadDialog is null on the path for a pending rotation or flip.
        setResult(RESULT_OK);

        runOnUiThread(this::fadeOutBottomBar);

        // Return to the parent activity after a brief wait for bottomBar to fade out...
        new Thread(() -> {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                Logger.logError(e);
            }

            CropActivity.this.runOnUiThread(() -> {
                if (loadDialog != null)
                    loadDialog.hideProgress();

                getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
            });
        }).start();
    }

    /**
     * Maps a rectangle inside a width × height image through a quarter-turn rotation. Only 90, 180
     * and 270 change it, and any other value returns a copy. Example: width 400, height 300, rect
     * (10, 20, 110, 70), degrees 90 gives (230, 10, 280, 110).
     */
    Rect rotateRect(Rect rect, int width, int height, int degrees) {
        Rect res = new Rect();
        res.set(rect);

        if (degrees == 90)
            res.set(height - rect.bottom, rect.left, height - rect.top, rect.right);
        else if (degrees == 180)
            res.set(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
        else if (degrees == 270)
            res.set(rect.top, width - rect.right, rect.bottom, width - rect.left);

        return res;
    }

    /**
     * Reflects the rectangle horizontally. When the session rotation is an odd number of quarter
     * turns, the image sides are swapped, so height is used as the width. Example: rotation 90,
     * width 400, height 300, rect (230, 10, 280, 110) gives (20, 10, 70, 110).
     */
    Rect mirrorRect(Rect rect, int width, int height) {
        Rect res = new Rect();

        final int rx = (EditorSession.getInstance().rotation / 90) % 2;
        if (rx == 1)
            width = height;

        res.set(width - rect.right, rect.top, width - rect.left, rect.bottom);

        return res;
    }

    /**
     * Works the same way as setBaseBitmap: null or recycled sources are ignored, the previous copy
     * is recycled, and a mutable copy is kept.
     */
    public void setAlternateBitmap(Bitmap source) {
        if (source == null || source.isRecycled())
            return;
        if (alternateBitmap != null && !alternateBitmap.isRecycled()) {
            alternateBitmap.recycle();
            alternateBitmap = null;
        }
        System.gc();

        alternateBitmap = source.copy(source.getConfig(), true);
    }

    /**
     * Resets isClean, so the next Done takes the crop path and reports this ratio.
     */
    public void setCropMode(CropImageView.CropMode mode, String ratio) {
        cropView.setCropMode(mode);
        cropRatio = ratio;
        isClean = true;
    }

    /**
     * Recycles both current copies, then stores copies of the given bitmaps. Stored zoom is reset
     * so the photo view does not keep the zoom of the old geometry. initMakeup then reads the
     * session's result bitmap, not these local copies.
     */
    public void updateBitmaps(Bitmap base, Bitmap alternate) {
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
        }
        baseBitmap = null;
        if (alternateBitmap != null && !alternateBitmap.isRecycled()) {
            alternateBitmap.recycle();
        }
        alternateBitmap = null;

        setBaseBitmap(base);
        setAlternateBitmap(alternate);

        photoView.setImageBitmap(baseBitmap);
        EditorSession.getInstance().zoomScale = -1.0f;
        EditorSession.getInstance().zoomCenter.set(-1.0f, -1.0f);
        ((TouchImageView)(photoView)).keepZoom = false;
        photoView.hideToolsBar();
        try {
            // Any exception from the makeup rebuild is logged here, and initMakeup handles its own
            // out-of-memory case.
            initMakeup();
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Quarter-turn steps in degrees that fit rotate(int). A step of -90 wraps to 270 there.
     */
    public enum RotateDirection {

        LEFT(-90), RIGHT(90);

        public final int degrees;
        RotateDirection(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * Pairs the name of a View scale property, used for the flip animation, with the bitmap
     * transform that performs the flip.
     */
    public enum FlipDirection {
        HORIZONTALLY("scaleX", BitmapTransforms::flipHorizontally),
        VERTICALLY  ("scaleY", BitmapTransforms::flipVertically);

        public final String propertyName;
        public final BitmapFunction transform;

        FlipDirection(String propertyName, BitmapFunction transform) {
            this.propertyName = propertyName;
            this.transform = transform;
        }

    }

    /**
     * Lets FlipDirection hold a bitmap transform as a method reference.
     */
    public interface BitmapFunction {
        Bitmap apply(Bitmap source);
    }

    /**
     * Animates the named float property of the photo view, such as "scaleX", from one value to the
     * other.
     */
    public ObjectAnimator createScaleAnimator(String propertyName, float from, float to) {
        return ObjectAnimator.ofFloat(photoView, propertyName, from, to);
    }

    /**
     * Both bitmaps are transformed at the start. The view is scaled from 1 to 0 over 300 ms, given
     * the flipped bitmap when that animation ends, then scaled back from 0 to 1 over another 300
     * ms. Only a horizontal flip toggles the session's mirrored flag, and updateBitmaps runs
     * without waiting for the animation.
     */
    public void animateFlip(FlipDirection flip) {
        Bitmap transbase, transalt;
        transbase = flip.transform.apply(baseBitmap);
        transalt = flip.transform.apply(alternateBitmap);

        ObjectAnimator hideAnimator = createScaleAnimator(flip.propertyName, 1f, 0f);
        final ObjectAnimator showAnimator = createScaleAnimator(flip.propertyName, 0f, 1f);

        hideAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                photoView.setImageBitmap(transbase);
                showAnimator.start();
            }
        });

        hideAnimator.setDuration(300);
        showAnimator.setDuration(300);
        hideAnimator.start();

        if (flip == FlipDirection.HORIZONTALLY)
            EditorSession.getInstance().mirrored = !EditorSession.getInstance().mirrored;

        updateBitmaps(transbase, transalt);
        isClean = false;
    }

    /**
     * Declaration order sets each tab's index. labels() lists the tabs in the same order, and the
     * tab callback looks them up with values()[index].
     */
    public enum EditorTab {

        CROP   ("Crop"),
        ROTATE ("Rotate"),
        MIRROR ("Mirror");

        private final String label;

        EditorTab(String label) {
            this.label = label;
        }

        public static ArrayList<String> labels() {
            return new ArrayList<String>() {{
                add(CROP   .label);
                add(ROTATE .label);
                add(MIRROR .label);
            }};
        }
    }

}   // CropActivity.java
