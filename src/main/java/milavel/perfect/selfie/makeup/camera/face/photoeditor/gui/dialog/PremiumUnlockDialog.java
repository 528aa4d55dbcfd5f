/*
 * A dialog that shows one of several promotional or purchase layouts and wires its views in
 * onCreate, choosing the branch by which views the layout contains. A layout with a try-now action
 * forwards the click to tryNowListener. The premium-filters banner is moved to the bottom and
 * opens a full-screen purchase dialog. Other layouts get no-thanks and upgrade handlers, and
 * setupViews turns a layout with a close icon into a purchase screen. That screen puts a new
 * BillingManager into the shared EditorSession and starts a yearly purchase, and billing callbacks
 * update the session's premium flag and show toasts.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.OnboardingListener;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.app.onboarding.WelcomeDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingErrorMessages;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.DeviceUtils;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ViewHelper;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.billing.BillingManager;

public class PremiumUnlockDialog extends Dialog {
    /**
     * Called with onOnboardingSkipped when the close icon is tapped or billing reports an error.
     * It is read at that moment, so it can be set at any time before then.
     */
    private OnboardingListener closeListener;
    private final Context context;
    /**
     * Set only by the three-argument constructor. When true, onCreate keeps the theme's
     * full-screen size and hides the system bars.
     */
    private boolean fullScreen = false;
    private int layoutRes;
    private View.OnClickListener tryNowListener;
    /**
     * Fraction of the display width given to the window. A value of 1.0 would also stretch the
     * height to MATCH_PARENT and turn on immersive mode.
     */
    private float widthRatio = 0.9f;

    public PremiumUnlockDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * Always applies a full-screen, no-title theme. The fullScreen flag only affects sizing and
     * the system bars in onCreate.
     */
    public PremiumUnlockDialog(Context context, int layoutRes, boolean fullScreen) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.layoutRes = layoutRes;
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Without a window, onCreate stops before any content is set or wired.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.6f);
        // Requested before setContentView, as window features require.
        requestWindowFeature(1);
        setContentView(layoutRes);
        setCanceledOnTouchOutside(false);
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.CENTER);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // For example, 1080 px * 0.9 gives a 972 px wide window.
        int width = (int) (((float) displayMetrics.widthPixels) * widthRatio);
        Timber.i("displayMetrics.widthPixels %s", Integer.valueOf(displayMetrics.widthPixels));
        Timber.i("displayMetrics.heightPixels %s", Integer.valueOf(displayMetrics.heightPixels));
        if (!fullScreen) {
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A full-screen dialog skips this call and
            // keeps the theme's size.
            window.setLayout(width, widthRatio == 1.0f ? -1 : -2);
        }
        if (widthRatio == 1.0f || fullScreen) {
            View decorView = window.getDecorView();
            // Sticky immersive mode: hide the status and navigation bars
            decorView.setSystemUiVisibility(3846);
        }
        // The branch is chosen by the layout's contents. A try-now view wins over the layoutRes
        // check below.
        TextView dialogAction = (TextView) findViewById(R.id.dialog_action_try_now);
        if (dialogAction != null) {
            // Back cannot cancel this variant, so the try-now button is the way out that this code
            // provides.
            setCancelable(false);
            dialogAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Timber.d("TRY NOW - R.id.dialog_action_try_now");
                    if (tryNowListener != null) {
                        tryNowListener.onClick(view);
                    }
                    // Dismisses after the listener runs, whether or not a listener is set.
                    dismiss();
                }
            });
        } else if (layoutRes == R.layout.banner_unlock_premium_filters) {
            final View containerView = findViewById(R.id.container_unlock_premium_filters);
            // Posting defers the work until after layout, so the logged container height is the
            // measured one.
            containerView.post(new Runnable() {
                public void run() {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Bottom, horizontally centered
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    Timber.d("containerHeight %s", Integer.valueOf(containerView.getHeight()));
                    Timber.d("layoutParams.height %s", Integer.valueOf(layoutParams.height));
                    Timber.d("layoutParams.x %s", Integer.valueOf(layoutParams.x));
                    Timber.d("layoutParams.y %s", Integer.valueOf(layoutParams.y));
                    window.setAttributes(layoutParams);
                }
            });
            // Only the banner variant closes on an outside touch.
            setCanceledOnTouchOutside(true);
            findViewById(R.id.tv_free_trial).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the full-screen purchase dialog on top without dismissing the banner.
                    new PremiumUnlockDialog(context, R.layout.screen_purchase_screen_first, true).show();
                }
            });
            TextView secondaryText = (TextView) findViewById(R.id.tv_secondary_text);
            // OR-ing in 8 (Paint.UNDERLINE_TEXT_FLAG) underlines the text and keeps its other
            // paint flags.
            secondaryText.setPaintFlags(secondaryText.getPaintFlags() | 8);
            secondaryText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SuperActivityToast superActivityToast = SuperActivityToast.create(context, new Style(), 1);
                    superActivityToast.setText(context.getString(R.string.premium_filters_are_for_subscribed_users_only));
                    superActivityToast.setDuration(2750);
                    superActivityToast.setFrame(2);
                    superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("03A9F4"));
                    superActivityToast.setAnimations(4);
                    superActivityToast.show();
                }
            });
            TextView primaryText = (TextView) findViewById(R.id.tv_primary_text);
            String primaryString = context.getString(R.string.unlock_premium_filters);
            SpannableString str = new SpannableString(primaryString);
            // Flag 32 is DOTALL, so .* also matches across line breaks and a multi-line string
            // still matches. If the phrase is absent, the text stays as the layout set it.
            Matcher matcher = Pattern.compile(".*(Perfect Selfie Pro).*", 32).matcher(primaryString);
            if (matcher.find()) {
                // Makes only the captured phrase 5% larger than the rest of the string.
                str.setSpan(new RelativeSizeSpan(1.05f), matcher.start(1), matcher.end(1), 33);
                primaryText.setText(str);
            }
        } else {
            // Fallback for every other layout, including the full-screen purchase screen.
            View noThanks = findViewById(R.id.tv_magic_no_thanks);
            Timber.i("noThanks %s", noThanks);
            if (noThanks != null) {
                noThanks.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                // Expects dialog_upgrade_action to exist whenever tv_magic_no_thanks does, because
                // its result is used without a null check. This dialog closes before the purchase
                // dialog opens.
                findViewById(R.id.dialog_upgrade_action).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dismiss();
                        new PremiumUnlockDialog(context, R.layout.screen_purchase_screen_first, true).show();
                    }
                });
            }
            // Runs whether or not a no-thanks view was found, and does nothing when the layout has
            // no close icon.
            setupViews();
        }
    }

    private void startPurchase(View v) {
        // The context must be an Activity. This cast sits outside the try block, so any other
        // context throws here.
        final Activity activity = (Activity) context;
        ViewHelper.disableViewBriefly(v);
        // Any exception from the purchase call is logged and not passed on.
        try {
            Timber.i("GlobalObject.getInstance().inAppBillingHelper %s", EditorSession.getInstance().billingManager);
            // If no manager is set in the session, the tap does nothing.
            if (EditorSession.getInstance().billingManager != null) {
                EditorSession.getInstance().billingManager.purchase(activity, "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void setupViews() {
        // All purchase-screen wiring depends on this close icon being in the layout.
        final ImageView closeIcon = (ImageView) findViewById(R.id.iv_icon_x);
        if (closeIcon != null) {
            // The close icon appears after 1 s and fades in over another 1 s.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    closeIcon.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setDuration(1000);
                    closeIcon.setAnimation(alphaAnimation);
                }
            }, 1000);
            // Back cannot cancel the purchase screen, so the close icon is the exit that this code
            // provides.
            setCancelable(false);
            boolean deviceHasNotchDisplay = DeviceUtils.hasNotchDisplay(context);
            Timber.i("deviceHasNotchDisplay %s", Boolean.valueOf(deviceHasNotchDisplay));
            ImageView bgImg = (ImageView) findViewById(R.id.iv_purchase_background);
            if (!deviceHasNotchDisplay) {
                // Shifts the background image by 20 px, but only on devices reported as having no
                // notch.
                bgImg.setScrollY(20);
            }
            closeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                    if (closeListener != null) {
                        closeListener.onOnboardingSkipped();
                    }
                }
            });
            closeIcon.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ViewHelper.showHintToast(v, context.getString(R.string.str_close), context);
                    return true;
                }
            });
            // Same rule as startPurchase: the context must be an Activity, and a failed cast here
            // is not caught.
            final Activity activity = (Activity) context;
            // Replaces any billing manager already in the shared session. startPurchase later
            // reads this one, so each new purchase screen takes over billing.
            EditorSession.getInstance().billingManager = new BillingManager(new BillingManager.BillingListener() {
                @Override
                public void onBillingError(int errorCode) {
                    // The toast and dismiss are posted to the UI thread. onBillingError runs
                    // right away on the callback's thread, possibly before them.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                SuperActivityToast superActivityToast = SuperActivityToast.create(context, new Style(), 1);
                                superActivityToast.setText(context.getString(R.string.in_app_billing_error) + " error code: " + BillingErrorMessages.getMessage(errorCode));
                                superActivityToast.setDuration(2000);
                                superActivityToast.setFrame(2);
                                superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
                                superActivityToast.setAnimations(4);
                                superActivityToast.show();
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            // The dialog closes even if the error toast fails.
                            dismiss();
                            try {
                                if (closeListener != null) {
                                    closeListener.onOnboardingSkipped();
                                }
                            } catch (Exception e2) {
                                Timber.e(e2);
                            }
                        }
                    });
                    BillingHelper.onBillingError(context);
                }

                @Override
                public void onPurchaseSuccess() {
                    // Records the purchase and marks the session premium before the toast appears.
                    // The dialog itself closes only when the toast is dismissed.
                    BillingHelper.registerPurchase(context, "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial");
                    EditorSession.getInstance().premium = true;
                    try {
                        SuperActivityToast superActivityToast = SuperActivityToast.create(context, new Style(), 1);
                        superActivityToast.setText(context.getString(R.string.premium_message));
                        superActivityToast.setDuration(2000);
                        superActivityToast.setFrame(2);
                        superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
                        superActivityToast.setOnDismissListener((view, parcelable) -> dismiss());
                        superActivityToast.setAnimations(4);
                        superActivityToast.show();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onBillingReady() {
                    // Readiness is only logged and does not enable or disable any view.
                    Timber.w("onBillingInitialized2");
                }

                @Override
                public void onPremiumStatusChanged(boolean value) {
                    // Only a true result is persisted with setPremium. false still clears
                    // premiumUnlocked for the session.
                    if (value) {
                        BillingHelper.setPremium(context);
                    }
                    EditorSession.getInstance().premium = value;
                    try {
                        SuperActivityToast superActivityToast = SuperActivityToast.create(context, new Style(), 1);
                        superActivityToast.setText(context.getString(value ? R.string.premium_message : R.string.premium_no_purchase));
                        superActivityToast.setDuration(2000);
                        superActivityToast.setFrame(2);
                        superActivityToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(value ? "4CAF50" : "F44336"));
                        // Only a true status ends the flow: the activity receives result -1
                        // (RESULT_OK) with purchased=true and finishes. A false status leaves the
                        // dialog open for another try.
                        superActivityToast.setOnDismissListener((view, parcelable) -> {
                            if (value) {
                                Intent intent = new Intent();
                                intent.putExtra("purchased", true);
                                activity.setResult(-1, intent);
                                activity.finish();
                                dismiss();
                            }
                        });
                        superActivityToast.setAnimations(4);
                        superActivityToast.show();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }, activity);
            // Initialized right after it is stored, so startPurchase can find it in the session.
            EditorSession.getInstance().billingManager.initialize();
            ((TextView) findViewById(R.id.continue_btn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startPurchase(view);
                }
            });
            GridLayout thumbnailGrid = (GridLayout) findViewById(R.id.thumbnails_grid);
            // Each thumbnail tap also starts the purchase, the same as the continue button.
            WelcomeDialog.populateThumbnails(context, thumbnailGrid, new View.OnClickListener() {
                public void onClick(View view) {
                    startPurchase(view);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off the skip callback.
     */
    public void setCloseListener(OnboardingListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Used only by layouts that contain dialog_action_try_now.
     */
    public void setTryNowListener(View.OnClickListener tryNowListener) {
        this.tryNowListener = tryNowListener;
    }
}
