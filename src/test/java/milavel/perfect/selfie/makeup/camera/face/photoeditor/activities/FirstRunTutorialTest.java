/*
 * Robolectric tests of the first-run tour and of tool help. With the tutorial flag set, a fresh
 * editor shows a welcome dialog, and closing it makes the editor start TutorialActivity showcases
 * for a result, one at a time. Each showcase is built here, its button is clicked and its result
 * is handed back before nextRequest waits for the next one. The tour performs a real edit with the
 * first tool, undoes and redoes it, and clears the flag only at its last showcase. Tool help is a
 * HelpDialog fragment, found by tag a moment after ToolActivity opens.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.braunster.tutorialview.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.SelfixApp;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.help.HelpDialog;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTutorialTest {

    @Before
    public void freshSession() {
        // The footer's arrow hint animates until the user scrolls; the looper would never be idle.
        AppPreferences.setArrowHintPending(RuntimeEnvironment.getApplication(), false);
        // Releasing the session and engine and marking makeup not ready makes the next open run
        // face detection again instead of reusing an earlier test's state.
        EditorSession.getInstance().release();
        EditorSession.getInstance().setMakeupReady(false);
        SelfixApp.getMakeupEngine().release();
    }

    static View findText(View view, String text) {
        // Depth-first search for a TextView whose text equals text; returns the first match in
        // child order, or null when there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    // The next activity the editor started for a result, waited for while its worker thread runs.
    static ShadowActivity.IntentForResult nextRequest(MainActivity main, int requestCode) throws Exception {
        ShadowActivity.IntentForResult started = null;
        // Up to 1000 tries, each advancing the main looper 20 ms and sleeping 5 ms of real time so
        // the worker thread can progress; a request that never arrives fails at assertNotNull.
        for (int i = 0; i < 1000 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            started = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        // A request with another code fails here instead of being skipped, so showcases must come
        // in the order the test expects.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    // Opens the showcase the editor asked for, checks its title, taps its button and hands its result back.
    static void passShowcase(MainActivity main, int requestCode, int title) throws Exception {
        ShadowActivity.IntentForResult request = nextRequest(main, requestCode);
        // setup takes the showcase through create, start and resume so its title and button exist
        // before the search.
        TutorialActivity showcase = Robolectric.buildActivity(TutorialActivity.class, request.intent).setup().get();
        View screen = showcase.getWindow().getDecorView();
        assertNotNull(findText(screen, main.getString(title)));
        findText(screen, main.getString(R.string.showcase_got_it_text)).performClick();
        // The button must finish the showcase; its result code and intent then reach the editor,
        // which reacts on the following idle.
        assertTrue(showcase.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(showcase).getResultCode(), shadowOf(showcase).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstEditWalksWelcomeShowcasesAndTryNowBackToStart() throws Exception {
        // The flag is written before open, so the editor shows the welcome.
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), true);
        MainActivity main = MainActivityTest.open(true);

        // The welcome's close icon appears after Continue; closing starts the tour.
        main.welcomeDialog.findViewById(R.id.welcome_continue_btn).performClick();
        // Advances three seconds of looper time before the close icon is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.welcomeDialog.findViewById(R.id.iv_icon_x).performClick();
        assertFalse(main.welcomeDialog.isShowing());

        // The footer showcase's button opens the footer's first tool; its result is a new history state.
        passShowcase(main, 100, R.string.showcase_second_title);
        // The tool request carries code 300 and the MAGIC tool; its Done result adds a second
        // history state to the one that open starts with.
        ShadowActivity.IntentForResult toolRequest = nextRequest(main, 300);
        assertEquals(FilterType2.MAGIC, toolRequest.intent.getSerializableExtra("TOOL_KEY"));
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, toolRequest.intent).setup().get();
        tool.findViewById(R.id.footer_ib_done).performClick();
        shadowOf(main).receiveResult(toolRequest.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.history.size());

        // The undo and redo showcases undo and redo that change; the save showcase ends the tour.
        passShowcase(main, 103, R.string.showcase_backward_title);
        // Undo leaves a state to redo and redo uses it up; the flag stays set until the finish
        // showcase.
        assertTrue(main.history.canRedo());
        passShowcase(main, 104, R.string.showcase_forward_title);
        assertFalse(main.history.canRedo());
        assertTrue(AppPreferences.isTutorialPending(main));
        passShowcase(main, 106, R.string.showcase_finish_title);
        assertFalse(AppPreferences.isTutorialPending(main));

        // Try now starts StartActivity and finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_try_now).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A second edit shows no welcome.
        freshSession();
        // freshSession is called directly, not by JUnit, so this open starts from a released
        // session; the flag is now clear, so no welcome exists even after a second of looper time.
        MainActivity second = MainActivityTest.open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(second.welcomeDialog);
    }

    static HelpDialog help(ToolActivity tool) {
        // Advances 500 ms of looper time so help added after opening is attached, then looks it up
        // by HelpDialog's class name as tag; returns null when none was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (HelpDialog) tool.getFragmentManager().findFragmentByTag(HelpDialog.class.getName());
    }

    @Test
    public void toolHelpShowsOnFirstOpeningOnlyAndFromTheHelpButton() throws Exception {
        // With the flag set, only magic would open (see firstRunOpensOnlyMagic), so it is cleared
        // first.
        AppPreferences.setTutorialPending(RuntimeEnvironment.getApplication(), false);
        MainActivity main = MainActivityTest.open(true);
        MainActivityTest.tapFooterIcon(main, R.drawable.icon_retouch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.footer_menu)).getChildAt(1).performClick();
        // The retouch menu's second item must start request 300 for the BLEMISH tool.
        Intent blemish = nextRequest(main, 300).intent;
        assertEquals(FilterType2.BLEMISH, blemish.getSerializableExtra("TOOL_KEY"));

        HelpDialog first = help(Robolectric.buildActivity(ToolActivity.class, blemish).setup().get());
        VideoView video = first.getView().findViewById(R.id.vv_help_video);
        // The help video's path ends with the raw resource id of the blemish video.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/" + R.raw.blemish_video));

        // A second ToolActivity from the same intent shows no help by itself; the help button then
        // shows it.
        ToolActivity second = Robolectric.buildActivity(ToolActivity.class, blemish).setup().get();
        assertNull(help(second));
        second.findViewById(R.id.button_tutorial).performClick();
        assertNotNull(help(second));
    }
}
