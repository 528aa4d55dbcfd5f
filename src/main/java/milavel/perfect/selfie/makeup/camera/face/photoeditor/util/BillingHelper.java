/*
 * Keeps premium state and usage logging behind static calls, so screens need no billing or
 * analytics objects of their own. The purchase methods write to AppPreferences. Every event
 * method, registerPurchase included, ends in logEvent, which writes one info line through Timber
 * with an event name and an optional value.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import timber.log.Timber;

/**
 * Records completed purchases in AppPreferences, and logs the app's usage events.
 */
public class BillingHelper {

    /**
     * Premium on, ending after the term of the purchased product.
     */
    public static void registerPurchase(Context context, String productId) {
        // Stores both the premium flag and the product that granted it, then logs the purchase
        // with the product id as its value.
        AppPreferences.setPremium(context, true);
        AppPreferences.setPremiumSubscription(context, productId);
        logEvent("purchase", productId);
    }

    /**
     * Turns premium on without storing a product id, unlike registerPurchase.
     */
    public static void setPremium(Context context) {
        AppPreferences.setPremium(context, true);
    }

    /**
     * Leaves the check of whether premium has lapsed to AppPreferences and returns nothing to the
     * caller.
     */
    public static void checkPurchases(Context context) {
        AppPreferences.checkPremiumExpiry(context);
    }

    /**
     * The error code is not passed in, so the log line carries only the event name and null.
     */
    public static void onBillingError(Context context) {
        logEvent("billing_error", null);
    }

    /**
     * The value is the activity's simple class name, so the log shows which screen opened the
     * premium offer, e.g. PremiumActivity.
     */
    public static void register(Activity activity) {
        logEvent("premium_screen_opened", activity.getClass().getSimpleName());
    }

    public static void logChangeFaceOpened(Context context) {
        logEvent("change_face_opened", null);
    }

    public static void logShowcaseStarted(Context context) {
        logEvent("showcase_started", null);
    }

    public static void logFiltersOpened(Context context) {
        logEvent("filters_opened", null);
    }

    public static void logUndo(Context context) {
        logEvent("undo", null);
    }

    public static void logFineTuneOpened(Context context) {
        logEvent("fine_tune_opened", null);
    }

    public static void logRedo(Context context) {
        logEvent("redo", null);
    }

    public static void logTutorialFinished(Context context) {
        logEvent("tutorial_finished", null);
    }

    public static void logSaveClicked(Context context) {
        logEvent("save_clicked", null);
    }

    public static void logFilterShowcaseDone(Context context) {
        logEvent("filter_showcase_done", null);
    }

    public static void logBackwardShowcaseDone(Context context) {
        logEvent("backward_showcase_done", null);
    }

    public static void logForwardShowcaseDone(Context context) {
        logEvent("forward_showcase_done", null);
    }

    public static void logBackClicked(Context context) {
        logEvent("back_clicked", null);
    }

    public static void logFaceDetectionStarted(Context context) {
        logEvent("face_detection_started", null);
    }

    public static void logMultipleFacesFound(Context context) {
        logEvent("multiple_faces_found", null);
    }

    public static void logPurchaseScreenShown(Context context) {
        logEvent("purchase_screen_shown", null);
    }

    public static void logCompareTouched(Context context) {
        logEvent("compare_touched", null);
    }

    /**
     * In the value-carrying events, the string, page number or view id becomes the second field of
     * the log line.
     */
    public static void trackSelection(Context context, String selection) {
        logEvent("selection", selection);
    }

    public static void logShareEvent(Context context, String app) {
        logEvent("share", app);
    }

    public static void onStickerUsed(Context context, String sticker) {
        logEvent("sticker_used", sticker);
    }

    public static void setOnboardingVideoWatched(Context context, int page) {
        logEvent("onboarding_video_watched", page);
    }

    /**
     * The view's id is an int; a view without an id logs View.NO_ID, which is -1.
     */
    public static void onHintShown(Context context, View view) {
        logEvent("hint_shown", view.getId());
    }

    public static void handle(Context context, String message) {
        logEvent("picker", message);
    }

    /**
     * Formats as "event <name> <value>"; a null value prints as the text null, e.g. "event undo
     * null".
     */
    private static void logEvent(String event, Object value) {
        Timber.i("event %s %s", event, value);
    }
}
