/*
 * Gson model of one filter: the name and iOS-only flag come from JSON, and
 * FilterGroup.setGroupIndex sets groupIndex afterwards.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model;

import com.google.gson.annotations.SerializedName;

public class FilterItem {

    @SerializedName("name") private String name;
    @SerializedName("iosOnly") private boolean iosOnly;
    /**
     * Stays 0 until the owning group stamps it.
     */
    private int groupIndex;

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public boolean isIosOnly() {
        return iosOnly;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FilterItem{" +
                "\nname='" + name + '\'' +
                "\n, iosOnly='" + iosOnly + '\'' +
                "\n, groupIndex='" + groupIndex + '\'' +
                "\n}\n\n";
    }
}
