/*
 * Turns a list of ShowcaseItem steps into a tutorial overlay screen from the tutorialview library
 * and starts it, optionally after a delay and optionally for a result. showTutorials first
 * registers a skip listener that raises EditorSession's skipTutorial flag, then launches at once
 * or through a Handler. A single item becomes one tutorial; several become a walk-through whose
 * last step gets the closing button text.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.braunster.tutorialview.SkipTutorialHelper;
import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class TutorialHelper {
    public static void showTutorials(final Activity activity, int requestCode, int delay, final List<ShowcaseItem> showcaseItems, TutorialBuilder.ArrowPosition arrowPosition) {
        setSkipListener();

        // The delayed path posts to a Handler created on the calling thread, so that thread needs
        // a Looper; the activity is captured and used when the delay ends.
        if (delay > 0)
            new Handler().postDelayed(() -> launchTutorials(activity, requestCode, showcaseItems, arrowPosition), delay);
        else
            launchTutorials(activity, requestCode, showcaseItems, arrowPosition);
    }

    private static void launchTutorials(Activity activity, int requestCode, List<ShowcaseItem> showcaseItems, TutorialBuilder.ArrowPosition arrowPosition) {
        // An empty list starts nothing, although the skip listener has already been set by then.
        if (showcaseItems.isEmpty())
            return;

        Logger.log("requestCode: %s", requestCode);
        Logger.log("getLocalClassName activity: %s", activity.getLocalClassName());
        TutorialIntentBuilder builder = new TutorialIntentBuilder(activity);

        // A lone step is built as not part of a series, so it gets the got-it text.
        if (showcaseItems.size() == 1)
            builder.setTutorial(buildTutorial(activity, showcaseItems.get(0), false, true, arrowPosition));
        else {
            ArrayList<Tutorial> tutorials = new ArrayList<>();
            // The last step is found by reference, so if the same ShowcaseItem object appears
            // twice, each occurrence is treated as last.
            for (ShowcaseItem item : showcaseItems)
                tutorials.add(buildTutorial(activity, item, true, item == showcaseItems.get(showcaseItems.size() - 1), arrowPosition));

            builder.setWalkThroughList(tutorials);
        }

        builder.skipTutorialOnBackPressed(true);
        builder.setChangeSystemUiColor(false);
        Intent intent = builder.getIntent();

        // A request code of -1 means no result is wanted.
        if (requestCode != -1)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
        // Applies the same animation resource for enter and exit right after launching.
        activity.overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    public static void setSkipListener() {
        Logger.logInfo("SkipTutorialHelper.setListener - is set");
        // The listener only raises EditorSession's skipTutorial flag and never clears it.
        SkipTutorialHelper.setListener(() -> {
            EditorSession.getInstance().skipTutorial = true;
            Logger.logInfo("SkipTutorialHelper.setListener - in action");
        });
    }

    private static Tutorial buildTutorial(Context context, ShowcaseItem item, boolean isMultiple, boolean isLast, TutorialBuilder.ArrowPosition arrowPosition) {
        final TutorialBuilder builder = new TutorialBuilder();
        builder.setTitle(item.getTitle());
        builder.setViewToSurround(item.getView(), item.getCircleRadius());
        builder.setInfoText(item.getText());
        builder.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black_color));
        builder.setTutorialTextColor(Color.WHITE);
        builder.setTutorialTextSize(item.getDuration());
        builder.setArrowPosition(arrowPosition);
        builder.setAnimationDuration(500L);

        // Offsets are passed only when the item asks for custom ones; otherwise the builder keeps
        // its own values.
        if (item.hasCustomOffset()) {
            builder.setInfoTextOffsetY(item.getTextOffsetY());
            builder.setInfoTextOffsetX(item.getTextOffsetX());
            builder.setOffsetX(item.getOffsetX());
            builder.setOffsetY(item.getOffsetY());
        }

        if (item.hasSkipButton())
            builder.setSkipButtonPosition(3);

        // The next text is used for every step of a series except the last; the got-it text is
        // used for the last step and for single tutorials.
        String buttonText = context.getString(isMultiple && !isLast ? R.string.showcase_next_it_text : R.string.showcase_got_it_text);
        String skipText = context.getString(R.string.showcase_skip_text);

        if (item.isDismissOnTouch())
            builder.setDismissMode(2);

        if (item.isCenterAligned())
            builder.setInfoTextPosition(2);

        builder.setButtonText(buttonText);
        builder.setSkipText(skipText);

        return builder.build();
    }
}
