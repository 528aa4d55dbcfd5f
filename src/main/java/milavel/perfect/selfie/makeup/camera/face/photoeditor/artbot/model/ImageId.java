package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

/**
 * Wraps a single id string; getId returns null until it is filled.
 */
public class ImageId {

    @b.b.b.v.c_2("id")
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ImageId{" +
                "id='" + id + '\'' +
                '}';
    }
}
