/*
 * Gson model of one filter group: a thumbnail, a sort order and a map of filter items. Each item
 * is keyed by its property name in the JSON object.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

import java.util.Map;

public class FilterGroup {

    @com.google.gson.annotations.SerializedName("thumbnail")
    private String thumbnail;

    @com.google.gson.annotations.SerializedName("order")
    private int order;

    /**
     * Null when the JSON has no filters key, so callers of getFilters must handle null.
     */
    @com.google.gson.annotations.SerializedName("filters")
    private Map<String, FilterItem> filters;

    public Map<String, FilterItem> getFilters(){
        return filters;
    }

    /**
     * Multi-line text for logging; the map prints each item through FilterItem.toString.
     */
    @Override
    public String toString() {
        return "ArtBotGroup{\n" +
                "thumbnail='" + thumbnail + '\'' +
                "\n, order=" + order +
                "\n, filters=\n\n" + filters +
                "\n}" +
                "\n\n";
    }
}
