package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import android.app.Activity;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.FooterViewHolder;

/**
 * One tool entry: its label, icon, help video (-1 = none) and the tool it opens (may be null for
 * footer menu entries). The footer adapter stores the holder that shows the item.
 */
public class AdjustItem {
    private String label;
    private int iconRes;
    private int helpVideoId;
    public FilterType2 filterType;
    private FooterViewHolder viewHolder;

    public AdjustItem(String label, int iconRes, int helpVideoId, FilterType2 filterType) {
        this.label = label;
        this.iconRes = iconRes;
        this.helpVideoId = helpVideoId;
        this.filterType = filterType;
    }

    /**
     * The banner/help item of a tool screen, labelled with the footer label the editor sent
     * (TOOL_LABEL_KEY). Only crop, blur and blemish have a help video.
     */
    public static AdjustItem forTool(Activity activity, FilterType2 tool) {
        String label = activity.getIntent().getStringExtra("TOOL_LABEL_KEY");
        switch (tool) {
            case CROP:
                return new AdjustItem(label, R.drawable.icon_crop, R.raw.crop_video, tool);
            case BLUR:
                return new AdjustItem(label, R.drawable.icon_blur, R.raw.blur_video, tool);
            case BLEMISH:
                return new AdjustItem(label, R.drawable.icon_blemish, R.raw.blemish_video, tool);
            default:
                return new AdjustItem(label, 0, -1, tool);
        }
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    /**
     * The title shown on the tool button; the label text serves as it.
     */
    public String getTitleRes() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconId() {
        return iconRes;
    }

    public int getHelpVideoId() {
        return helpVideoId;
    }

    public FooterViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(FooterViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
