// Stand-in for androidx.appcompat's AppCompatDelegate (not served as a jar): the platform inflates vector drawables
// from resources itself, so there is nothing to switch on.
package androidx.appcompat.app;

public class AppCompatDelegate {

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
