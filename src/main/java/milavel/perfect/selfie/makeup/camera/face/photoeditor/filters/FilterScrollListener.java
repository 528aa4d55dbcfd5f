/*
 * Keeps the category row in step with the filter list. On each scroll it finds the first visible
 * filter, scrolls the category row to that filter's group index and marks that group selected. It
 * indexes the same items list FilterPanel gives the thumbnail adapter, so a list position is used
 * directly as an index into it.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filters;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.ArtBotGroupAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterItem;

class FilterScrollListener extends RecyclerView.OnScrollListener {
    final FilterPanel owner;
    final ArrayList<Pair<Pair<String, String>, FilterItem>> items;

    FilterScrollListener(FilterPanel owner, ArrayList<Pair<Pair<String, String>, FilterItem>> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager manager = (LinearLayoutManager) (recyclerView.getLayoutManager());
        // Without a layout manager there are no visible positions to map.
        if (manager == null) return;

        int index = manager.findFirstVisibleItemPosition();
        Pair<Pair<String, String>, FilterItem> pair = items.get(index);
        FilterItem filterItem = pair.second;
        // The save-original entry at position 0 has no FilterItem, so scrolling back to the start
        // leaves the last selected group as it was.
        if (filterItem != null) {
            int groupIndex = filterItem.getGroupIndex();
            owner.categoriesView.scrollToPosition(groupIndex);
            RecyclerView.Adapter groupAdapter = owner.categoriesView.getAdapter();
            // The selection is marked only when the row uses the ArtBotGroupAdapter that
            // FilterPanel sets.
            if (groupAdapter instanceof ArtBotGroupAdapter) {
                ((ArtBotGroupAdapter) groupAdapter).setSelectedPosition(groupIndex);
            }
        }
    }
}
