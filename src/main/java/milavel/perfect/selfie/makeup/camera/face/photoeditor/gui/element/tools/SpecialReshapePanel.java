/*
 * Sub-tool picker for the face reshape tools. For nose, eye, eyebrow, lips or slim it fills up to
 * five fixed item slots from matching icon and name arrays, hides placeholder entries and
 * highlights the first visible one. A tap recolours the slots and passes a deferred Action to the
 * ToolListener. When that Action runs, the tapped slot becomes an index into the tool's mode enum
 * and is delivered to the matching ModeListener overload. All slot lookups and lists are built
 * once, from the constructor.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.element.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyeTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.EyebrowTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.LipsTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.NoseTool;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.brush.SlimMode;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.util.ImageTint;

public class SpecialReshapePanel {
    private Context context;
    private View view;
    private FilterType2 tool;
    /**
     * Enum constants of the current tool in declaration order. Position k is the mode for the k-th
     * slot counted from firstRealItemIndex.
     */
    private List<Enum> modes;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Slot of the first non-placeholder entry; it stays 0 if every entry is a placeholder.
     */
    private int firstRealItemIndex = 0;
    private ArrayList<ImageView> icons;
    private ArrayList<TextView> titles;
    private ToolListener toolListener;
    private ModeListener modeListener;

    /**
     * A null tool makes the constructor return at once. No lists are created, no views are bound
     * and every field keeps its default.
     */
    public SpecialReshapePanel(Context context, View view, FilterType2 tool, ToolListener toolListener, ModeListener modeListener) {
        if (tool == null) {
            return;
        }

        this.icons = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.modes = new ArrayList<>();
        this.context = context;
        this.view = view;
        this.tool = tool;
        this.toolListener = toolListener;
        this.modeListener = modeListener;
        setup();
    }

    private void setup() {
        this.selectedColor = ContextCompat.getColor(context, R.color.magicClickedButton);
        this.unselectedColor = ContextCompat.getColor(context, R.color.magicUnclickedButton);
        // The panel layout holds five slots, so names beyond the fifth are never shown.
        final int[] itemIds = new int[]{
                R.id.special_reshape_item0,
                R.id.special_reshape_item1,
                R.id.special_reshape_item2,
                R.id.special_reshape_item3,
                R.id.special_reshape_item4,
        };

        int iconsId, namesId;
        switch (this.tool) {
            case NOSE:
                iconsId = R.array.special_reshape_nose_icons;
                namesId = R.array.special_reshape_nose;
                this.modes = Arrays.asList(NoseTool.NoseMode.values());
                break;
            case EYE:
                iconsId = R.array.special_reshape_eye_icons;
                namesId = R.array.special_reshape_eye;
                this.modes = Arrays.asList(EyeTool.EyeMode.values());
                break;
            case EYEBROW_RESHAPE:
                iconsId = R.array.special_reshape_eyebrow_icons;
                namesId = R.array.special_reshape_eyebrow;
                this.modes = Arrays.asList(EyebrowTool.EyebrowMode.values());
                break;
            case LIPS:
                iconsId = R.array.special_reshape_lips_icons;
                namesId = R.array.special_reshape_lips;
                this.modes = Arrays.asList(LipsTool.LipsMode.values());
                break;
            case SLIM:
                iconsId = R.array.special_reshape_chin_jaw_icons;
                namesId = R.array.special_reshape_chin_jaw;
                this.modes = Arrays.asList(SlimMode.SlimTarget.values());
                break;
            // Any other tool binds nothing and leaves icons and titles empty, so no item is
            // highlighted or clickable.
            default:
                this.modes = new ArrayList<>();
                return;
        }

        TypedArray iconTypes = context.getResources().obtainTypedArray(iconsId);
        String[] titleNames = context.getResources().getStringArray(namesId);
        Timber.d("selectedTool %s, titles %s", this.tool, Arrays.toString(titleNames));

        // Only slots that both exist and have a name are bound. Four names bind slots 0 to 3 and
        // leave slot 4 as laid out.
        int count = Math.min(itemIds.length, titleNames.length);
        boolean firstRealItemFound = false;
        for (int i = 0; i < count; i++) {
            RelativeLayout item = this.view.findViewById(itemIds[i]);

            // For SLIM the outer slots get weights 1.5 and 0.5 while the middle three stay at 1,
            // so the weights still add up to 5, as they do for the other tools.
            if (this.tool == FilterType2.SLIM && (i == 0 || i == 4)) {
                setItemWeight(item, i == 0 ? 1.5f : 0.5f);
            } else {
                setItemWeight(item, 1f);
            }

            ImageView icon = item.findViewById(R.id.icon);
            TextView title = item.findViewById(R.id.title);
            // Hidden slots are still added, which keeps list position equal to slot number for
            // highlightItem.
            this.icons.add(icon);
            this.titles.add(title);
            final String name = titleNames[i];
            // placeholder entries keep their slot but stay hidden
            if (name.equalsIgnoreCase(this.context.getString(R.string.dummy))) {
                item.setVisibility(View.INVISIBLE);
            } else {
                if (!firstRealItemFound) {
                    this.firstRealItemIndex = i;
                    Timber.d("firstRealItemIndex in %s is %s", this.tool, firstRealItemIndex);
                    firstRealItemFound = true;
                }

                item.setVisibility(View.VISIBLE);
                icon.setImageDrawable(iconTypes.getDrawable(i));
                title.setText(name);
                final int index = i;
                // Only visible slots get a listener. The captured index is the slot number, not
                // the mode index.
                item.setOnClickListener(el -> {
                    try {
                        highlightItem(index, count);
                        dispatchSubTool(this.tool, index);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                });
            }
        }
        // The first real slot is highlighted without notifying either listener.
        highlightItem(this.firstRealItemIndex, count);
        iconTypes.recycle();
    }

    /**
     * With no ToolListener set, nothing happens, not even the mode change. The listener decides
     * when, or whether, the Action runs.
     */
    private void dispatchSubTool(FilterType2 tool, int index) {
        if (this.toolListener != null) {
            this.toolListener.handle(() -> applySubTool(tool, index));
        }
    }

    private void applySubTool(FilterType2 tool, int index) {
        Timber.d("setSubTool index %s, firstRealItemIndex %s", index, firstRealItemIndex);
        // modes are indexed from the first visible item
        index -= this.firstRealItemIndex;
        // With a placeholder in slot 0 and real entries from slot 1, tapping slot 3 gives index 2
        // and the third enum constant. This mapping assumes the real entries sit in consecutive
        // slots. The size check drops taps on slots that have no matching mode.
        if (this.modeListener != null && index < this.modes.size()) {
            Enum mode = this.modes.get(index);
            Timber.i("modes %s, index %s - mode is %s", this.modes, index, mode);
            // The tool passed in is this panel's own, so each cast matches the enum type that
            // setup stored in modes.
            switch (tool) {
                case NOSE:
                    this.modeListener.setMode((NoseTool.NoseMode) mode);
                    break;
                case EYE:
                    this.modeListener.setMode((EyeTool.EyeMode) mode);
                    break;
                case EYEBROW_RESHAPE:
                    this.modeListener.setMode((EyebrowTool.EyebrowMode) mode);
                    break;
                case LIPS:
                    this.modeListener.setMode((LipsTool.LipsMode) mode);
                    break;
                case SLIM:
                    this.modeListener.setMode((SlimMode.SlimTarget) mode);
                    break;
            }
        }
    }

    /**
     * A zero width with a weight lets the parent LinearLayout share its width among the slots in
     * proportion to weight, so the slots must sit directly inside a LinearLayout.
     */
    private void setItemWeight(RelativeLayout item, float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                RelativeLayout.LayoutParams.MATCH_PARENT, weight);
        item.setLayoutParams(params);
    }

    /**
     * count equals the number of bound slots, which matches the sizes of icons and titles.
     */
    private void highlightItem(int selectedIndex, int count) {
        for (int i = 0; i < count; i++) {
            int color;

            if (i == selectedIndex) {
                color = this.selectedColor;
            } else {
                color = this.unselectedColor;
            }

            this.titles.get(i).setTextColor(color);
            ImageTint.setTint(this.icons.get(i), color);
        }
    }

    /**
     * Work that is deferred until the ToolListener runs it.
     */
    public interface Action {
        void execute();
    }

    public interface ToolListener {
        void handle(Action action);
    }

    /**
     * One overload per tool mode enum; applySubTool selects the overload by casting.
     */
    public interface ModeListener {
        void setMode(NoseTool.NoseMode mode);

        void setMode(EyeTool.EyeMode mode);

        void setMode(EyebrowTool.EyebrowMode mode);

        void setMode(LipsTool.LipsMode mode);

        void setMode(SlimMode.SlimTarget mode);
    }
}
