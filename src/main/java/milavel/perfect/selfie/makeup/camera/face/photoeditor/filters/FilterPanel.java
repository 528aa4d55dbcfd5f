/*
 * Drives the filter screen. loadFilters fetches the filter groups, flattens them into one item
 * list headed by a save-original entry, and wires the item list and the category row together.
 * Tapping an item uploads the session's result bitmap and requests the chosen transform, keeping
 * the decoded reply in result; tapping save original resets result to the session bitmap. Confirm
 * writes result back to EditorSession and finishes the activity with RESULT_OK, while back just
 * finishes. context is cast to Activity, so it must be the hosting activity.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.filters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.EditorSession;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.activities.FiltersActivity;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.ArtBotGroupAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.ArtBotThumbnailAdapter;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.callback.ResultCallback;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterGroup;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model.FilterItem;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.HorizontalRecyclerView;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.network.FilterApi;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.BillingHelper;

public class FilterPanel {
    ImageView confirmButton;
    ImageView backButton;
    HorizontalRecyclerView categoriesView;
    private Context context;
    private HorizontalRecyclerView itemsView;
    private ResultCallback filterSource;
    /**
     * Taken from the session when the panel is built, so confirming before any tap writes back the
     * same bitmap.
     */
    private Bitmap result = EditorSession.getInstance().getResultBitmap();

    public FilterPanel(
            Context context,
            ImageView confirmButton,
            ImageView backButton,
            HorizontalRecyclerView itemsView,
            HorizontalRecyclerView categoriesView,
            ResultCallback filterSource) {
        this.context = context;
        this.itemsView = itemsView;
        this.categoriesView = categoriesView;
        this.filterSource = filterSource;

        this.confirmButton = confirmButton;
        this.backButton = backButton;

        bindClickListeners();
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(view -> onConfirmClick());
        backButton.setOnClickListener(view -> onBackClick());
    }

    public void loadFilters() {
        final ArrayList<Pair<Pair<String, String>, FilterItem>> items = new ArrayList<>();

        // Position 0 is the save-original entry with a null FilterItem, which is why the counters
        // in the callback start at 1.
        items.add(new Pair<>(new Pair<>("-", context.getString(R.string.str_save_original)), null));

        final ArrayList<String> groupNames = new ArrayList<>();
        final ArrayList<Integer> groupIds = new ArrayList<>();

        boolean disabledGroup = false;
        // Only user type 0 hides the anime group; any other type lists every group.
        if (EditorSession.getInstance().getUserType() == 0) {
            disabledGroup = true; // use disable anime group feature
        }
        boolean finalDisabledGroup = disabledGroup;
        String _animeGroupName = context.getString(R.string.anime);

        FilterApi.fetchFilterGroups(context,
            (groups) -> {

            // i is the flat position of the next item and j the index of the current group.
            // Example: group A with 2 filters and B with 3 put A at positions 1–2 (group 0) and B
            // at 3–5 (group 1), giving groupIds [1, 3].
            int i = items.size();
            int j = -1;
            for (Map.Entry<String, FilterGroup> entry : groups.entrySet()) {
                String groupName = entry.getKey();

                FilterGroup filterGroup = entry.getValue();

                Map<String, FilterItem> filters = filterGroup.getFilters();

                boolean first = true;
                for (Map.Entry<String, FilterItem> groupEntry : filters.entrySet()) {
                    // The check ignores case and compares against the localized anime string, so
                    // the group is dropped only when the server's key matches that text.
                    if (!(finalDisabledGroup && groupName.equalsIgnoreCase(_animeGroupName))) {
                        FilterItem filterItem = groupEntry.getValue();
                        if (first) {
                            j++;

                            filterItem.reset();
                            first = false;
                            // A group's name goes in with its first item, so names and ids stay paired.
                            groupNames.add(groupName);
                            groupIds.add(i);
                        }

                        filterItem.setItemIndex(i);
                        filterItem.setGroupIndex(j);

                        i++;

                        String filterName = groupEntry.getKey();
                        items.add(new Pair<>(new Pair<>(groupName, filterName), filterItem));
                    }
                }
            }

            if (finalDisabledGroup) {
                groupNames.remove(_animeGroupName);
            }

            ArtBotThumbnailAdapter adapter = new ArtBotThumbnailAdapter(
                    context,
                    items,
                    this::onFilterClick,
                    categoriesView
            );
            // The adapter, the scroll listener and the group ids all use the same items list, so
            // positions line up across them.
            itemsView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            itemsView.setVisibility(View.VISIBLE);

            // Purchases are checked only once the lists have been built.
            BillingHelper.checkPurchases(context);

            itemsView.addOnScrollListener(new FilterScrollListener(FilterPanel.this, items));
            ArtBotGroupAdapter groupAdapter = new ArtBotGroupAdapter(
                    context,
                    groupNames,
                    groupIds,
                    itemsView);
            categoriesView.setAdapter(groupAdapter);

            // If context is not a FiltersActivity, the cast throws, the error is logged and the
            // lists stay shown without the bottom bar.
            try {
                ((FiltersActivity) context).showBottomBar();
            }
            catch (Exception ex) {
                Timber.e(ex);
            }
        });
    }

    public Bitmap getResult() {
        return result;
    }

    // Uploads the picture and asks the server for it with the tapped filter ("save original" has none).
    private void onFilterClick(int position, String transform) {
        // A null transform marks save original: the session bitmap is restored with no network
        // call.
        if (transform == null) {
            result = EditorSession.getInstance().getResultBitmap();
            filterSource.report(position, null);
            return;
        }
        // Every tap uploads the current session bitmap again and then requests the transform with
        // the returned id. A failure only shows a toast and leaves the previous result in place.
        FilterApi.uploadImage(context, EditorSession.getInstance().getResultBitmap(), imageId ->
                FilterApi.setFilter(imageId.getId(), transform, new FilterApi.TransformCallback() {
                    @Override
                    public void onTransformed(ResponseBody response) {
                        // BitmapFactory.decodeStream returns null when the body cannot be decoded,
                        // and that null becomes result.
                        result = BitmapFactory.decodeStream(response.byteStream());
                        // Both paths report the tapped position with null, so the caller hears of
                        // each finished selection the same way.
                        filterSource.report(position, null);
                    }

                    @Override
                    public void onTransformFailed(Throwable throwable, String error) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void onConfirmClick() {
        // The session bitmap changes only here; filtering alone never touches it.
        EditorSession.getInstance().setResultBitmap(result);
        ((Activity) context).setResult(Activity.RESULT_OK);
        ((Activity) context).finish();
    }

    /**
     * Finishes without setting a result, leaving the session bitmap unchanged.
     */
    private void onBackClick() {
        ((Activity) context).finish();
    }
}
