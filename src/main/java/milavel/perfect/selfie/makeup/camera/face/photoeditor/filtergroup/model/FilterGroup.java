/*
 * Gson model of one filter category and its filter list. removeIosOnlyFilters prunes filters
 * marked iOS-only and sets hasFilters, and setGroupIndex stamps this group's index onto every
 * item. All methods except getCategory assume filters is non-null.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filtergroup.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterGroup {

    @SerializedName("category") private String category;
    @SerializedName("filters") private ArrayList<FilterItem> filters;
    /**
     * Not set from JSON: false until removeIosOnlyFilters runs, then true only if at least one
     * filter survives.
     */
    private boolean hasFilters;

    public void removeIosOnlyFilters() {
        // Removing through the iterator avoids ConcurrentModificationException while pruning.
        Iterator<FilterItem> i = filters.iterator();
        while (i.hasNext()) {
            FilterItem filter = i.next();
            if (filter.isIosOnly()) {
                i.remove();
            }
        }
        hasFilters = filters.size() > 0;
    }

    public void onGroupIndexChanged(int groupIndex) {

    }

    public String getCategory() {
        return category;
    }

    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    public ArrayList<String> getFilterNames() {
        ArrayList<String> names = new ArrayList<>();
        for (FilterItem f : filters) {
            names.add(f.getName());
        }
        return names;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public boolean isHasFilters() {
        return hasFilters;
    }

    @Override
    public String toString() {
        return "FilterGroup{" +
                "\ncategory='" + category + '\'' +
                "\n, filters=\n" + filters +
                "\n}\n\n";
    }

    public void setGroupIndex(int groupIndex) {
        for (FilterItem item : filters) {
            item.setGroupIndex(groupIndex);
        }
    }
}
