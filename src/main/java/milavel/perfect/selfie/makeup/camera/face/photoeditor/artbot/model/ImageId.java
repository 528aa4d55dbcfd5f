/*
 * Gson model holding one image identifier read from the JSON key id.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

public class ImageId {

    @com.google.gson.annotations.SerializedName("id")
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
