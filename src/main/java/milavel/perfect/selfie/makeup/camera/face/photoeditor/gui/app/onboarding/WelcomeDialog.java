package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.makeramen.roundedimageview.RoundedImageView;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingErrorMessages;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DeviceUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DialogHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing.BillingManager;

/**
 * Fullscreen welcome screen that turns into a purchase screen on the first continue tap and starts
 * the subscription on the next. Creating it also sets up billing in EditorSession.
 */
public class WelcomeDialog extends Dialog {
    private Context context;
    private WelcomeDialogListener listener;
    private TextView continueButton;
    private GridLayout thumbnailsGrid;
    private boolean purchaseStarted = false;

    public WelcomeDialog(@NonNull Context context) {
        // Fullscreen no-title theme; the window is then made transparent and dimmed.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
    }

    @SuppressLint({"SourceLockedOrientationActivity", "ResourceType"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.6f);

        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_welcome);
        setCanceledOnTouchOutside(false);

        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.CENTER);

        // hide navigation buttons
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setCancelable(false);

        boolean deviceHasNotchDisplay = DeviceUtils.hasNotchDisplay(context);

        Timber.i("WelcomeDialog_deviceHasNotchDisplay %s", deviceHasNotchDisplay);
        ImageView background = findViewById(R.id.iv_welcome_background);
        // Devices without a notch get the background shifted by 20 px.
        if (!deviceHasNotchDisplay) {
            background.setScrollY(20);
        }

        // Billing is set up before any button can start a purchase.
        initBilling();

        continueButton = findViewById(R.id.welcome_continue_btn);
        continueButton.setOnClickListener((View view) -> {
            // Briefly disabling the button keeps a double tap from running both steps at once.
            ViewHelper.disableViewBriefly(continueButton);
            // Second and later taps start the subscription if a billing manager exists; failures
            // are only logged.
            if (purchaseStarted) {
                try {
                    Timber.i("GlobalObject.getInstance().inAppBillingHelper1 %s", EditorSession.getInstance().billingManager);
                    if (EditorSession.getInstance().billingManager != null) {
                        Timber.i("inAppBillingHelper1.subscribe");
                        // The product id must match the one stored in onPurchased. The context
                        // must be an Activity.
                        EditorSession.getInstance().billingManager.purchase((Activity) context,
                                "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            } else {
                // First tap switches to the purchase layout without starting any purchase yet.
                purchaseStarted = true;

                // switch to the purchase background
                background.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_purchase_screen_first));

                // show price
                TextView tvPrice = findViewById(R.id.tv_purchase_price);
                tvPrice.setVisibility(View.VISIBLE);

                // hide title
                TextView tvTitle = findViewById(R.id.welcome_to_selfix);
                tvTitle.setVisibility(View.INVISIBLE);

                // show unlock all functionality
                TextView tvUnlock = findViewById(R.id.unlock_all_features);
                tvUnlock.setVisibility(View.VISIBLE);

                // show close icon
                ImageView ivClose = findViewById(R.id.iv_icon_x);
                // The close icon appears after 2.5 s and fades in over 1 s.
                new Handler().postDelayed(() -> {
                    ivClose.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setDuration(1000);
                    ivClose.setAnimation(alphaAnimation);
                }, 2500);

                ivClose.setOnClickListener(view1 -> {
                    dismiss();
                    if (listener != null) {
                        listener.onWelcomeDismissed();
                    }
                });

                // A long press shows a hint instead of closing.
                ivClose.setOnLongClickListener(view1 -> {
                    ViewHelper.showHintToast(view1, context.getString(R.string.str_close), context);
                    return true;
                });

                if (listener != null) {
                    listener.onPurchaseStarted();
                }
            }
        });

        thumbnailsGrid = findViewById(R.id.thumbnails_grid);
        // Every thumbnail acts as a tap on the continue button.
        populateThumbnails(context, thumbnailsGrid, view -> {
            continueButton.performClick();
        });
    }

    @SuppressLint("InflateParams")
    public static void populateThumbnails(Context context, GridLayout thumbnailsGridLayout, View.OnClickListener onclickListener) {
        thumbnailsGridLayout.removeAllViews();

        String[] featureCaptions = context.getResources().getStringArray(R.array.features_in_purchase_screen);

        TypedArray thumbnailsArray = context.getResources().obtainTypedArray(R.array.thumbnails_in_purchase_screen);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < 8; i++) {
            // Inflating against the grid without attaching yields GridLayout.LayoutParams, which
            // the cast below relies on.
            ConstraintLayout frameView = (ConstraintLayout) inflater.inflate(R.layout.purchase_screen_thumbnail, thumbnailsGridLayout, false);
            Drawable thumbnail = thumbnailsArray.getDrawable(i);
            RoundedImageView thumbnailView = frameView.findViewById(R.id.riv_thumbnail_image);
            thumbnailView.setImageDrawable(thumbnail);

            TextView thumbnailCaption = frameView.findViewById(R.id.tv_caption);
            thumbnailCaption.setText(featureCaptions[i]);

            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) frameView.getLayoutParams();
            layoutParams.topMargin = 50;
            frameView.setLayoutParams(layoutParams);

            frameView.setOnClickListener(onclickListener);

            thumbnailsGridLayout.addView(frameView);
        }

        // The TypedArray is returned to the pool once all drawables are read.
        thumbnailsArray.recycle();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Timber.d("WelcomeDialog hasFocus? %s", hasFocus);
        // System bars are hidden again whenever the dialog regains focus.
        if (hasFocus) {
            DialogHelper.hideSystemUi(this);
        }
    }

    public void setListener(WelcomeDialogListener listener) {
        this.listener = listener;
    }

    private void initBilling() {
        // The context must be an Activity; the cast throws otherwise.
        Activity activity = (Activity) context;

        // Replaces any earlier billing manager stored in EditorSession.
        EditorSession.getInstance().billingManager = new BillingManager(new BillingManager.BillingListener() {
            @Override
            public void onBillingError(int errorCode) {
                // UI work goes to the main thread, while BillingHelper.onBillingError below runs
                // right away on the calling thread. Dismissal and the listener call happen even if
                // the toast fails.
                activity.runOnUiThread(() -> {
                    try {
                        SuperActivityToast superToast = SuperActivityToast.create(context, new Style(), 1);
                        superToast.setText(context.getString(R.string.in_app_billing_error) + " error code: " + BillingErrorMessages.getMessage(errorCode));
                        superToast.setDuration(2000);
                        superToast.setFrame(2);
                        // Red for errors; the success paths use green.
                        superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
                        superToast.setAnimations(4);
                        superToast.show();
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                    dismiss();
                    try {
                        if (listener != null) {
                            listener.onWelcomeDismissed();
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                });

                BillingHelper.onBillingError(context);
            }

            @Override
            public void onPurchaseSuccess() {
                String principalPurchase = "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial";
                // Must match the product id passed to subscribe.
                BillingHelper.registerPurchase(context, principalPurchase);

                EditorSession.getInstance().premium = true;

                try {
                    SuperActivityToast superToast = SuperActivityToast.create(context, new Style(), 1);
                    superToast.setText(context.getString(R.string.premium_message));
                    superToast.setDuration(2000);
                    superToast.setFrame(2);
                    superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
                    // The dialog closes when the success toast is dismissed.
                    superToast.setOnDismissListener((view, token) -> dismiss());
                    superToast.setAnimations(4);
                    superToast.show();
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }

            @Override
            public void onBillingReady() {
                Timber.w("onBillingInitialized1");
            }

            @Override
            public void onPremiumStatusChanged(boolean containsPremium) {
                // Premium is only stored when found, but the session flag is overwritten either
                // way.
                if (containsPremium) {
                    BillingHelper.setPremium(context);
                }

                EditorSession.getInstance().premium = containsPremium;

                try {
                    SuperActivityToast superToast = SuperActivityToast.create(context, new Style(), 1);
                    superToast.setText(context.getString(containsPremium ? R.string.premium_message : R.string.premium_no_purchase));
                    superToast.setDuration(2000);
                    superToast.setFrame(2);
                    superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(containsPremium ? "4CAF50" : "F44336"));
                    // With premium, dismissing the toast finishes the activity with RESULT_OK and
                    // a "purchased" extra.
                    superToast.setOnDismissListener((view, token) -> {
                        if (containsPremium) {
                            Intent result = new Intent();
                            result.putExtra("purchased", true);
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                            dismiss();
                        }
                    });
                    superToast.setAnimations(4);
                    superToast.show();
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }, activity);
        // init runs after the manager is stored, so its callbacks can reach it through
        // EditorSession.
        EditorSession.getInstance().billingManager.initialize();
        Timber.w("end of initBilling GlobalObject.getInstance().inAppBillingHelper %s", EditorSession.getInstance().billingManager);
    }

    public interface WelcomeDialogListener {
        void onWelcomeDismissed();
        void onPurchaseStarted();
    }

}
