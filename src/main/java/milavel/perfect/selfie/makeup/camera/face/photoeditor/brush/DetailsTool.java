/*
 * Brush tool that pairs a DetailsFilter with the DETAILS_FILTER type. All painting, selection and
 * display behaviour comes from BrushTool, which receives the brush controller and the three views.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.BrushTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.DetailsFilter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.CircleBrushController;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TouchImageView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.imageview.TrailView;

public class DetailsTool extends BrushTool {
  public DetailsTool(Context context, Bitmap sourceBitmap, CircleBrushController controller, TextView selectionInfoView, TouchImageView touchImageView, TrailView trailView) {
    // Every constructor argument except sourceBitmap is forwarded, together with a new
    // DetailsFilter instance.
    super(context, new DetailsFilter(), FilterType2.DETAILS_FILTER, true, controller, selectionInfoView, touchImageView, trailView);
  }
}
