package milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model;

import b.b.b.v.c_2;

/**
 * One filter entry. groupIndex is set only through setGroupIndex and is 0 until then.
 */
public class FilterItem {

    @c_2("name") private String name;
    @c_2("iosOnly") private boolean iosOnly;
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
