package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import android.view.MotionEvent;

/**
 * Actions of the editor's toolbars: the history, compare and change-face buttons of the control
 * bar, and the main menu's entries.
 */
public interface ToolbarActionListener {
    void onUndoClicked();

    void onRedoClicked();

    /**
     * Every touch event of the compare (restore) button: the original shows while it is held.
     */
    void onCompareTouch(MotionEvent event);

    void onChangeFaceClicked();

    /**
     * The change-face button in landmark mode.
     */
    void onSelectFaceClicked();

    /**
     * The apply button; the editor screen has no apply step.
     */
    default void onApplyClicked() {
    }

    void onPremiumClicked();

    void onShowcaseRequested();

    void onFiltersClicked();

    void onFineTuneClicked();

    void onArtbotClicked();

    void onNoMoreCredits();
}
