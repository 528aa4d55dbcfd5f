// Stand-in for TutorialView's com.braunster.tutorialview.object.Tutorial (not served): one tutorial step as filled
// by TutorialBuilder and shown by TutorialActivity; Serializable so it travels in the Intent.
package com.braunster.tutorialview.object;

import java.io.Serializable;

public class Tutorial implements Serializable {
    /** infoTextPosition that centres the texts. */
    public static final int INFO_POSITION_CENTER = 2;
    /** dismissMode where a tap anywhere moves on. */
    public static final int DISMISS_ON_TOUCH = 2;

    public String title;
    public String infoText;
    public String buttonText;
    public String skipText;
    public int backgroundColor;
    public int textColor;
    public int textSize;
    public TutorialBuilder.ArrowPosition arrowPosition;
    public long animationDuration;
    public float infoTextOffsetX;
    public float infoTextOffsetY;
    public int offsetX;
    public int offsetY;
    /** Horizontal Gravity of the skip text; 0 shows none. */
    public int skipButtonPosition;
    public int dismissMode;
    public int infoTextPosition;
    /** Screen bounds of the view to surround, and the ring's extra radius in dp. */
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int radius;
}
