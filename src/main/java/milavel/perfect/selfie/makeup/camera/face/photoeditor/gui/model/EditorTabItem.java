package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import android.content.Context;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.IconItemHolder;

/**
 * Tab entry that remembers its index and the holder shown for it.
 */
public class EditorTabItem {
    private IconItemHolder itemHolder;
    private int tabIndex;

    public EditorTabItem(int index, String title, FilterType2 filterType) {
        this.tabIndex = index;
    }

    /**
     * The holder stays null until this is called, so getItemHolder can return null.
     */
    public void setItemHolder(IconItemHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public IconItemHolder getItemHolder() {
        return itemHolder;
    }

    // Titles of the sub-tabs for the given tool, keyed by its ordinal; empty when the tool has none
    public static ArrayList<String> getTabTitles(Context context, FilterType2 filterType) {
        // A new list is built on each call, so callers may modify it without affecting other
        // callers.
        ArrayList<String> titles = new ArrayList<>();
        // The switch keys on the enum ordinal, not on the constant. Adding or reordering
        // FilterType2 constants silently changes which tool gets which titles; for example,
        // whatever constant sits at position 9 gets the lip color tabs. A null filterType throws
        // NullPointerException here.
        switch (filterType.ordinal()) {
            // These five tools share the same auto and manual pair of titles.
            case 0:
            case 1:
            case 3:
            case 12:
            case 21:
                titles.add(context.getString(R.string.str_auto));
                titles.add(context.getString(R.string.str_manual));
                break;
            case 9:
                titles.add(context.getString(R.string.lip_color_tab1));
                titles.add(context.getString(R.string.lip_color_tab2));
                break;
            case 15:
                titles.add(context.getString(R.string.eye_lash_tab1));
                titles.add(context.getString(R.string.eye_lash_tab2));
                break;
            case 16:
                titles.add(context.getString(R.string.eye_liner_tab1));
                titles.add(context.getString(R.string.eye_liner_tab2));
                break;
            case 19:
                titles.add(context.getString(R.string.eye_shadow_tab1));
                titles.add(context.getString(R.string.eye_shadow_tab2));
                break;
            case 10:
                titles.add(context.getString(R.string.eye_color_tab1));
                titles.add(context.getString(R.string.eye_color_tab2));
                break;
            case 18:
                titles.add(context.getString(R.string.eye_brow_tab1));
                titles.add(context.getString(R.string.eye_brow_tab2));
                break;
            case 28:
                titles.add(context.getString(R.string.eye_sticker_tab1));
                titles.add(context.getString(R.string.eye_sticker_tab2));
                break;
            case 4:
                titles.add(context.getString(R.string.blemish_tab1));
                titles.add(context.getString(R.string.blemish_tab2));
                break;
            case 6:
                titles.add(context.getString(R.string.blur_tab1));
                titles.add(context.getString(R.string.blur_tab2));
                break;
            // Any other tool gets an empty list, never null.
            default:
                break;
        }
        return titles;
    }
}
