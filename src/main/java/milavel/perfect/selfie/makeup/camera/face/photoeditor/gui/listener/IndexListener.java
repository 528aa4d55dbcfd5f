/*
 * Callback for a new index; an implementation may throw JSONException back to the caller.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import org.json.JSONException;

public interface IndexListener {
    void onIndexChanged(int index) throws JSONException;
}
