package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

import java.util.Map;

/**
 * Group of filter items keyed by string, with a thumbnail and an order value.
 */
public class FilterGroup {

    @b.b.b.v.c_2("thumbnail")
    private String thumbnail;

    @b.b.b.v.c_2("order")
    private int order;

    @b.b.b.v.c_2("filters")
    private Map<String, FilterItem> filters;

    /**
     * Returns the held map itself, not a copy; it is null if never filled.
     */
    public Map<String, FilterItem> getFilters(){
        return filters;
    }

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
