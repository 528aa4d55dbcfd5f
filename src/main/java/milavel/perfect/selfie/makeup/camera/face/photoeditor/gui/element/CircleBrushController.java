/*
 * Draws a preview circle in the fill color at the centre of a TransparentCanvas surface and
 * connects an IndicatorSeekBar inside the container to a PanelListener. applyConfig must run
 * before setProgress, because it is what finds and wires the seek bar; it also derives the base
 * and maximum radius from the tool's horizontal scale. Touch start, each accepted value and touch
 * end reach the listener as onReset, onSelectionChanged and onDone, and the preview is wiped 150
 * ms after touch end.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.HashMap;

import logging.core.Logger;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.ImageTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.animation.ViewFader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.PanelListener;

public class CircleBrushController {
    private ViewGroup container;
    /**
     * Both radii stay -1 until setRadiusFromProgress runs.
     */
    private float baseRadius = -1f;
    private float maxRadius = -1f;

    public TransparentCanvas transparentCanvas;
    private IndicatorSeekBar seekBar;
    private int fillColor;

    private PanelListener listener;

    public enum ControlKind {
        SeekBar,
    }

    public float getBaseRadius() { return baseRadius; }
    public float getMaxRadius() { return maxRadius; }

    public CircleBrushController(
            Context context,
            ViewGroup container,
            TransparentCanvas transparentCanvas,
            ChangeFaceToolbar toolbar) {

        this.fillColor = ContextCompat.getColor(context, R.color.filter_tools_circle_fill);

        this.container = container;
        this.transparentCanvas = transparentCanvas;

        HashMap settings = new HashMap();

    }

    public void hideContainer() {
        ViewFader.fadeOut( container);
        container.setVisibility( View.GONE);
    }

    public void clearContainer() {
        this.hideContainer();
        // removeAllViewsInLayout drops the children without requesting a new layout pass.
        container.removeAllViewsInLayout();
    }

    public void showContainer() {
        container.setVisibility( View.VISIBLE);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a fraction from 0 to 1, scaled to the seek bar's integer range: 0.5 sets progress 50,
     * and any fractional remainder is truncated. With bClear the preview is wiped 150 ms later;
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public void setProgress(float progress, boolean bClear) {

        seekBar.setProgress( (int) (progress * 100f));

        if( bClear) {
            Handler handler = new Handler();
            handler.postDelayed( this::clearCanvas, 150);
        }
    }

    /**
     * The seek bar is looked up inside container on each call, so the container must already hold
     * a view with id indicator_seekbar.
     */
    private void initSeekBar(int initialProgress,
                             final int minProgress)
    {
        this.seekBar = container.findViewById(R.id.indicator_seekbar);
        this.seekBar.setProgress(initialProgress);

        // set up the seekbar listener
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                int progress = seekParams.progress;
                boolean fromUser = seekParams.fromUser;

                Logger.debug( "seekBar progress_log2: %s", progress);

                // Values below minProgress (10 from applyConfig) are logged but never reach the
                // listener.
                if( progress < minProgress) {
                    return;
                }

                if( listener != null) {
                    listener.onSelectionChanged(progress, fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                if( listener != null) {
                    listener.onDone();
                }
                // The preview is cleared 150 ms after the finger lifts, once onDone has run.
                Handler handler = new Handler();
                handler.postDelayed( () -> clearCanvas(), 150);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                if( listener != null) {
                    listener.onReset();
                }
            }
        });
    }

    public void applyConfig(ImageTool config) {

        // The seek bar starts at 30 and ignores values under 10.
        initSeekBar( 30, 10);

        setRadiusFromProgress( config.getScaleX());

    }

    public void clearCanvas() {
        // lockCanvas returns null while the surface isn't ready, in which case nothing is cleared
        // and nothing needs unlocking.
        Canvas canvas = transparentCanvas.getHolder().lockCanvas();
        if( canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            transparentCanvas.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void drawCircle( int radius) {
        Canvas canvas = transparentCanvas.getHolder().lockCanvas();
        if( canvas == null) {
            return;
        }

        Paint p = new Paint();
        p.setColor( this.fillColor);

        // Clearing first removes the previous circle, so only one circle is ever on the surface.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw circle in the canvas center
        canvas.drawCircle(
                canvas.getWidth() / 2.0f,
                canvas.getHeight() / 2.0f,
                radius,
                p);

        transparentCanvas.getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * baseRadius = 70 * (progress + 1), and maxRadius is ten thirds of that: progress 0 gives 70
     * and about 233.3, and progress 0.5 gives 105 and 350.
     */
    public void setRadiusFromProgress( float progress) {
        baseRadius = 70 * (progress + 1);
        maxRadius = baseRadius * 3.3333333f;
    }
}
