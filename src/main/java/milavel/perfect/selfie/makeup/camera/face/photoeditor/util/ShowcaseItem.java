/*
 * Holds the settings for one highlighted step of a tutorial: the view to circle, its wording, the
 * circle radius, a duration value, touch dismissal and layout flags. Values are fixed by the
 * constructors and setCenterAligned, and TutorialHelper reads them when it builds each step.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.view.View;

public class ShowcaseItem {

    private View view;
    private String title;
    private String text;
    private int circleRadius;
    private int duration;
    private boolean dismissOnTouch = false;
    private boolean skipButton = false;
    private boolean centerAligned = false;

    /**
     * TutorialHelper reads these four offsets only when customOffset is true.
     */
    private int offsetX = 1;
    private int offsetY = 1;
    private int textOffsetX = 0;
    private int textOffsetY = 0;
    private boolean customOffset = false;

    /**
     * Passes -1 as the duration, which the full constructor turns into 30.
     */
    public ShowcaseItem(View view, String title, String text, int circleRadius, boolean dismissOnTouch) {
        this(view, title, text, circleRadius, -1, dismissOnTouch);
    }

    public String getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getTextOffsetX() {
        return textOffsetX;
    }

    public int getTextOffsetY() {
        return textOffsetY;
    }

    public boolean hasCustomOffset() {
        return customOffset;
    }

    public boolean isCenterAligned() {
        return centerAligned;
    }

    public boolean hasSkipButton() {
        return skipButton;
    }

    public boolean isDismissOnTouch() {
        return dismissOnTouch;
    }

    /**
     * A duration of -1 selects the default of 30; any other value, including 0 or a negative one,
     * is stored as given. The skip button starts off.
     */
    public ShowcaseItem(View view, String title, String text, int circleRadius, int duration, boolean dismissOnTouch) {
        this.view = view;
        this.title = title;
        this.text = text;
        this.circleRadius = circleRadius;

        if (duration == -1)
            this.duration = 30;
        else
            this.duration = duration;
        this.dismissOnTouch = dismissOnTouch;
        this.skipButton = false;
    }

    public void setCenterAligned(boolean centerAligned) {
        this.centerAligned = centerAligned;
    }
}
