// Stand-in for TutorialView's com.braunster.tutorialview.object.TutorialIntentBuilder (not served): the Intent that
// starts TutorialActivity with the steps and its two switches.
package com.braunster.tutorialview.object;

import android.content.Context;
import android.content.Intent;

import com.braunster.tutorialview.TutorialActivity;

import java.util.ArrayList;

public class TutorialIntentBuilder {
    public static final String EXTRA_TUTORIALS = "tutorials";
    public static final String EXTRA_SKIP_ON_BACK = "skip_on_back";
    public static final String EXTRA_CHANGE_SYSTEM_UI_COLOR = "change_system_ui_color";

    private final Intent intent;

    public TutorialIntentBuilder(Context context) {
        intent = new Intent(context, TutorialActivity.class);
    }

    public TutorialIntentBuilder setTutorial(Tutorial tutorial) {
        ArrayList<Tutorial> list = new ArrayList<>();
        list.add(tutorial);
        return setWalkThroughList(list);
    }

    public TutorialIntentBuilder setWalkThroughList(ArrayList<Tutorial> tutorials) {
        intent.putExtra(EXTRA_TUTORIALS, tutorials);
        return this;
    }

    public TutorialIntentBuilder skipTutorialOnBackPressed(boolean skip) {
        intent.putExtra(EXTRA_SKIP_ON_BACK, skip);
        return this;
    }

    public TutorialIntentBuilder setChangeSystemUiColor(boolean change) {
        intent.putExtra(EXTRA_CHANGE_SYSTEM_UI_COLOR, change);
        return this;
    }

    public Intent getIntent() {
        return intent;
    }
}
