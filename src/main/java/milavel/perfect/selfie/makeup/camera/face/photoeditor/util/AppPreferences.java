/*
 * Reads and writes the app's persisted user settings in the default SharedPreferences, one key per
 * setting, with a default returned when the key is absent. Writes go through apply(), so they are
 * queued to disk asynchronously while later reads in the same process already see the new value.
 * Premium state uses two keys: setPremiumSubscription stores an expiry date string, setPremium
 * stores the flag, and checkPremiumExpiry clears the flag once the current time passes that date.
 * Per-filter flags use the FilterType2 constant's name as their key.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import logging.core.Logger;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;

public class AppPreferences {

    /**
     * A null filter type reads as unset; otherwise the key is the enum constant's name, so
     * renaming a constant leaves its stored flag behind under the old key.
     */
    public static boolean isFlagSet(Context context, FilterType2 filterType) {
        if (null == filterType)
            return false;

        return getPreferences(context).getBoolean(filterType.name(), false);
    }

    /**
     * Only ever stores true; this class offers no call that clears a filter flag.
     */
    public static void setFlag(Context context, FilterType2 filterType) {
        if (null == filterType)
            return;

        getPreferences(context).edit().putBoolean(filterType.name(), true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setPremium(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("IS_PREMIUM", value).apply();
    }

    public static boolean isAppseeEnabled(Context context) {
        return getPreferences(context).getBoolean("appsee_enabled", false);
    }

    public static boolean isFirstEnterApp(Context context) {
        return getPreferences(context).getBoolean("FIRST_ENTER_APP", false);
    }

    public static boolean isFirstEditImage(Context context) {
        return getPreferences(context).getBoolean("FIRST_EDIT_IMAGE", false);
    }

    public static boolean isUserPremium(Context context) {
        boolean isPremium = getPreferences(context).getBoolean("IS_PREMIUM", false);
        Logger.log("isUserPremium? %s", isPremium);
        return isPremium;
    }

    public static void setMagicUseTimes(Context context, int times) {
        getPreferences(context).edit().putInt("MAGIC_USE_TIMES", times).apply();
    }

    public static void setFirstEnterApp(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("FIRST_ENTER_APP", value).apply();
    }

    public static void setFirstEditImage(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("FIRST_EDIT_IMAGE", value).apply();
    }

    /**
     * The stored string parses to the start of that day in the default time zone; a missing, empty
     * or unparsable value falls back to the current time, and a parse error is logged.
     */
    public static Date getPremiumDate(Context context) {
        Date date = new Date();
        String dateString = getPreferences(context).getString("PREMIUM_DATE", "");

        if (dateString != null && !dateString.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                Logger.logException(e);
            }
        }

        return date;
    }

    /**
     * Expiry is today plus the plan's period, saved as a yyyy-MM-dd string, so the time of day is
     * dropped; adding one month on the 31st clamps to the last day of the next month. An unknown
     * id saves today's date, a null id throws from the string switch, and the IS_PREMIUM flag is
     * left untouched.
     */
    public static void setPremiumSubscription(Context context, String subscriptionID) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        switch (subscriptionID) {
            case "milavel.perfect.selfie.makeup.camera.face.photoeditor.month.subscription":
                cal.add(Calendar.MONTH, 1);
                break;
            case "milavel.perfect.selfie.makeup.camera.face.photoeditor.half.year.subscription":
                cal.add(Calendar.MONTH, 6);
                break;
            case "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.subscription":
            // Both yearly ids share one branch, so the trial variant gets the same one-year
            // expiry.
            case "milavel.perfect.selfie.makeup.camera.face.photoeditor.year.andtrial":
                cal.add(Calendar.YEAR, 1);
                break;
            default:
                break;
        }

        date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String today = sdf.format(date);
        getPreferences(context).edit().putString("PREMIUM_DATE", today).apply();
    }

    public static int getMagicUseTimes(Context context) {
        return getPreferences(context).getInt("MAGIC_USE_TIMES", 0);
    }

    /**
     * Does nothing for users who are not premium. Because the stored date parses to the start of
     * its day, premium ends as soon as that day begins. With no stored date, getPremiumDate
     * returns a Date created after dateNow, so after() is false and premium is kept.
     */
    public static void checkPremiumExpiry(Context context) {
        if (isUserPremium(context)) {
            Date dateNow = new Date();
            Date datePremium = getPremiumDate(context);
            Logger.log("dateNow %s, datePremium %s", dateNow, datePremium);
            if (dateNow.after(datePremium)) {
                Logger.log("dateNow is after datePremium");
                setPremium(context, false);
            }
        }
    }

    /**
     * True until the first-run tutorial of the editor has been finished or skipped.
     */
    public static boolean isTutorialPending(Context context) {
        return getPreferences(context).getBoolean("TUTORIAL_PENDING", true);
    }

    public static void setTutorialPending(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("TUTORIAL_PENDING", value).apply();
    }

    /**
     * True until the footer's scroll-arrow hint has been played once.
     */
    public static boolean isArrowHintPending(Context context) {
        return getPreferences(context).getBoolean("ARROW_HINT_PENDING", true);
    }

    public static void setArrowHintPending(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("ARROW_HINT_PENDING", value).apply();
    }

    /**
     * True once the user answered the analytics consent question (setAppseeEnabled).
     */
    public static boolean isConsentAnswered(Context context) {
        return getPreferences(context).getBoolean("appsee_asked", false);
    }

    /**
     * Follows the use counter, so setMagicUseTimes(context, 0) makes this false again.
     */
    public static boolean isMagicUsed(Context context) {
        return getMagicUseTimes(context) > 0;
    }

    public static boolean hasRatedApp(Context context) {
        return getPreferences(context).getBoolean("HAS_RATED_APP", false);
    }

    /**
     * Saved pictures use the best JPEG quality unless the user turned it off.
     */
    public static boolean isBestQualityEnabled(Context context) {
        return getPreferences(context).getBoolean("BEST_QUALITY", true);
    }

    public static void setAppseeEnabled(Context context, boolean value) {
        // Both keys are written in one editor batch, so the question is recorded as asked together
        // with the answer.
        getPreferences(context).edit().putBoolean("appsee_enabled", value).putBoolean("appsee_asked", true).apply();
    }
}
