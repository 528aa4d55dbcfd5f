// Stand-in for TutorialView's skip-listener holder in com.braunster.tutorialview (not served): keeps the listener
// that TutorialActivity calls when the user skips the tutorial.
package com.braunster.tutorialview;

public class SkipTutorialHelper {

    public interface SkipListener {
        void onSkip();
    }

    static SkipListener listener;

    public static void setListener(SkipListener skipListener) {
        listener = skipListener;
    }
}
