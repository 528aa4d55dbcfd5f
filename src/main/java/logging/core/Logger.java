/*
 * Static wrappers over android.util.Log that write every message under one shared tag, at the
 * level each method names. log and debug, info and logInfo, and error and logError are equal
 * pairs, and logException matches error(Throwable).
 */
package logging.core;

import android.util.Log;

/**
 * The app's logger.
 * Messages with arguments are formatted with String.format, as the "%s" call sites expect.
 */
public final class Logger {
    /**
     * One tag for all of the app's output, so a single tag filter shows all of it.
     */
    private static final String TAG = "Selfix";

    private Logger() {
    }

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void logInfo(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void logTrace(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * The message is logged as given, without format, so a '%' in it needs no escaping.
     */
    public static void error(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logError(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is returned unchanged, so a literal '%' is never parsed.
        // With arguments, format("Saved %s", "a.jpg") gives "Saved a.jpg".
        return args.length == 0 ? message : String.format(message, args);
    }
}
