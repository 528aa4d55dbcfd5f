/*
 * Callback for choosing a FilterItem together with the index of one of its sub-filters.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.FilterItem;

public interface ModelSelectListener {
    void onModelSelected(FilterItem filterItem, int subFilterIndex);
}
