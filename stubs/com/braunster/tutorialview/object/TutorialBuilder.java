// Stand-in for TutorialView's com.braunster.tutorialview.object.TutorialBuilder (not served): fills one Tutorial.
package com.braunster.tutorialview.object;

import android.view.View;

public class TutorialBuilder {

    /** The side of the surrounded view the texts go to. */
    public enum ArrowPosition {
        LEFT, RIGHT
    }

    private final Tutorial tutorial = new Tutorial();

    public TutorialBuilder setTitle(String title) {
        tutorial.title = title;
        return this;
    }

    /** Keeps the view's place on screen now, since the tutorial shows in another activity. */
    public TutorialBuilder setViewToSurround(View view, int radius) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        tutorial.viewX = location[0];
        tutorial.viewY = location[1];
        tutorial.viewWidth = view.getWidth();
        tutorial.viewHeight = view.getHeight();
        tutorial.radius = radius;
        return this;
    }

    public TutorialBuilder setInfoText(String infoText) {
        tutorial.infoText = infoText;
        return this;
    }

    public TutorialBuilder setBackgroundColor(int color) {
        tutorial.backgroundColor = color;
        return this;
    }

    public TutorialBuilder setTutorialTextColor(int color) {
        tutorial.textColor = color;
        return this;
    }

    /** Title size in sp. */
    public TutorialBuilder setTutorialTextSize(int size) {
        tutorial.textSize = size;
        return this;
    }

    public TutorialBuilder setArrowPosition(ArrowPosition arrowPosition) {
        tutorial.arrowPosition = arrowPosition;
        return this;
    }

    /** Fade-in time of the overlay in ms. */
    public TutorialBuilder setAnimationDuration(long duration) {
        tutorial.animationDuration = duration;
        return this;
    }

    public TutorialBuilder setInfoTextOffsetY(float offsetY) {
        tutorial.infoTextOffsetY = offsetY;
        return this;
    }

    public TutorialBuilder setInfoTextOffsetX(float offsetX) {
        tutorial.infoTextOffsetX = offsetX;
        return this;
    }

    public TutorialBuilder setOffsetX(int offsetX) {
        tutorial.offsetX = offsetX;
        return this;
    }

    public TutorialBuilder setOffsetY(int offsetY) {
        tutorial.offsetY = offsetY;
        return this;
    }

    public TutorialBuilder setSkipButtonPosition(int gravity) {
        tutorial.skipButtonPosition = gravity;
        return this;
    }

    public TutorialBuilder setDismissMode(int dismissMode) {
        tutorial.dismissMode = dismissMode;
        return this;
    }

    public TutorialBuilder setInfoTextPosition(int position) {
        tutorial.infoTextPosition = position;
        return this;
    }

    public TutorialBuilder setButtonText(String text) {
        tutorial.buttonText = text;
        return this;
    }

    public TutorialBuilder setSkipText(String text) {
        tutorial.skipText = text;
        return this;
    }

    public Tutorial build() {
        return tutorial;
    }
}
