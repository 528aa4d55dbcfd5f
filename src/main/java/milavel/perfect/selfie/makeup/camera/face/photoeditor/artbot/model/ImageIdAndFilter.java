package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

/**
 * Pairs an image id with a filter string; both are fixed at construction and have no getters.
 */
public class ImageIdAndFilter {

    @b.b.b.v.c_2("id")
    private String id;

    @b.b.b.v.c_2("filter")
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
