/*
 * Pairs an image id with a filter name, written by Gson under the keys id and filter. With no
 * getters, its values are reached only through serialization or toString.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

public class ImageIdAndFilter {

    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.SerializedName("filter")
    private String filter;

    public ImageIdAndFilter(String id, String filter){
        this.id = id;
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "ImageIdAndFilter{" +
                "id='" + id + '\'' +
                ", filter='" + filter + '\'' +
                '}';
    }
}
