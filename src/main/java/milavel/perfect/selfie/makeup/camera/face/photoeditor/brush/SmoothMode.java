/*
 * Smoothing brush whose behaviour all comes from BrushTool, which is handed a new SmoothFilter,
 * the SMOOTH filter type, a true flag and the given slider, label, preview view and trail.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.widget.TextView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.BrushTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.SmoothFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;

public class SmoothMode extends BrushTool {

    public SmoothMode(Context context, final CircleBrushController slider, TextView label, final TouchImageView pv, final TrailView trail) {
        // Each SmoothMode gets its own SmoothFilter instance; the context and views pass through
        // unchanged.
        super(context, new SmoothFilter(), FilterType2.SMOOTH, true, slider, label, pv, trail);
    }

}
