/*
 * Shows stickers in a four-column grid, with each image loaded by Picasso into its card. The
 * constructor installs the grid layout manager on the recycler it is given. Tapping a card passes
 * the sticker's image and its view to the ImageLoader, but only once the image has loaded. After
 * layout, each card is resized to a fixed height-to-width ratio.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.StickerViewHolder;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.listener.ImageLoader;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model.Sticker;

public class StickerAdapter extends RecyclerView.Adapter {

    public StickerAdapter(Context context,
                          RecyclerView stickerListRecyclerView,
                          ImageLoader loader,
                          ArrayList<Sticker> stickerList) {
        this.context = context;
        this.stickers = stickerList;
        this.listener = loader;

        // The adapter sets its own layout manager, so the caller does not need to.
        stickerListRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
    }

    private Context context;
    private ArrayList<Sticker> stickers;
    private ImageLoader listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        RequestCreator creator = Picasso.with(context).load(sticker.getImage());
        // The load is asynchronous, and the view has no drawable until Picasso delivers one.
        creator.into(((StickerViewHolder) holder).iconView);

        ((StickerViewHolder) holder).rootView.setOnClickListener(v -> {
            // Taps are ignored until the image has been delivered, or when no loader was supplied.
            if ((listener != null) && (((StickerViewHolder) holder).iconView.getDrawable() != null)) {
                Timber.d("model %s; %s; %s", sticker, sticker.getName(), sticker.getImage());
                listener.loadImage(sticker.getImage(), ((StickerViewHolder) holder).iconView);
            }
        });

        // set width and height of sticker card
        ((StickerViewHolder) holder).rootView.post(() -> {
            View view = ((StickerViewHolder) holder).rootView;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width  = view.getWidth();
            // The cast truncates. A 200 px wide card becomes 162 px high (200 × 0.81395346 =
            // 162.79).
            params.height = (int) (view.getWidth() * 0.81395346f);
            view.setLayoutParams(params);
        });
    }

    @Override
    public int getItemCount() {
        return this.stickers != null ? this.stickers.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }
}
