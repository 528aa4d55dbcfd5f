package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

/**
 * One filter entry: the annotated fields describe the filter, the rest track its position and
 * outcome.
 */
public class FilterItem {

    @b.b.b.v.c_2("order")
    private int order;

    @b.b.b.v.c_2("premium")
    private boolean premium;

    @b.b.b.v.c_2("thumb")
    private String thumb;

    @b.b.b.v.c_2("transform")
    private String transform;

    /**
     * These fields carry no annotation; callers fill them through the setters below.
     */
    private int groupIndex;

    private int itemIndex;

    /**
     * Stays false until setSuccessful(true) is called.
     */
    private boolean successful;

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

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
