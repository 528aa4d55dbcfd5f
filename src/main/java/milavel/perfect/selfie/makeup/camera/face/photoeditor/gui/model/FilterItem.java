/*
 * Holds a named GPUImage filter for a list, with its type and the view holder that shows it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterTools.FilterType;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.FilterViewHolder;

/**
 * A GPUImage look: its name, the filter that renders it, its type and the holder showing it.
 */
public class FilterItem {
    private String name;
    private GPUImageFilter filter;
    private FilterType filterType;
    private FilterViewHolder holder;

    public FilterItem(String name, GPUImageFilter filter, FilterType filterType) {
        this.name = name;
        this.filter = filter;
        this.filterType = filterType;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same string as getName.
     */
    public String getLabel() {
        return name;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Records the holder set by the adapter that binds this item.
     */
    public void setHolder(FilterViewHolder holder) {
        this.holder = holder;
    }
}
