/*
 * Gson model of one filter: order, premium flag, thumbnail and transform come from the JSON keys
 * named in the annotations. groupIndex, itemIndex and successful carry no key name and hold
 * whatever their setters were last given, defaulting to 0 and false.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

public class FilterItem {

    @com.google.gson.annotations.SerializedName("order")
    private int order;

    @com.google.gson.annotations.SerializedName("premium")
    private boolean premium;

    @com.google.gson.annotations.SerializedName("thumb")
    private String thumb;

    /**
     * Null when the JSON object has no transform key.
     */
    @com.google.gson.annotations.SerializedName("transform")
    private String transform;

    private int groupIndex;

    private int itemIndex;

    private boolean successful;

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /**
     * The body is empty, so calling it changes no field.
     */
    public void reset(){ }

    public String getThumb() {
        return thumb;
    }

    public String getTransform() {
        return transform;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "ArtBotItem{" +
                "\norder=" + order +
                "\n, premium=" + premium +
                "\n, thumb='" + thumb + '\'' +
                "\n, transform='" + transform + '\'' +
                "\n, groupIndex='" + groupIndex + '\'' +
                "\n, successful='" + successful + '\'' +
                "\n}" +
                "\n\n";
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
