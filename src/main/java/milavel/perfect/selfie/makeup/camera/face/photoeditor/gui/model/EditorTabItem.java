/*
 * Pairs a tab index with the IconItemHolder bound to it, and maps editing tools to their sub-tab
 * titles. The holder field starts as null and is filled in only by setItemHolder, so getItemHolder
 * returns null until then. getTabTitles is static and needs no instance. It builds a new list of
 * localized strings from the Context on every call, so the titles follow the current locale.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.model;

import android.content.Context;

import java.util.ArrayList;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.filter.FilterType2;
import milavel.perfect.selfie.makeup.camera.face.photoeditor.gui.holder.IconItemHolder;

public class EditorTabItem {
    private IconItemHolder itemHolder;
    private int tabIndex;

    public EditorTabItem(int index, String title, FilterType2 filterType) {
        this.tabIndex = index;
    }

    /**
     * Nothing in this class clears the link, so it keeps pointing at the last holder set, even if
     * the RecyclerView later reuses that holder for another position.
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

    // Titles of the sub-tabs for the given tool; empty when the tool has none
    public static ArrayList<String> getTabTitles(Context context, FilterType2 filterType) {
        // A new list is made on every call, so a caller can change it without affecting later
        // results.
        ArrayList<String> titles = new ArrayList<>();
        // A null filterType throws NullPointerException here.
        switch (filterType) {
            // These five tools share the same two generic titles, str_auto and str_manual. Each
            // case below has its own pair of strings.
            case SMOOTH:
            case FACE_SKIN:
            case TEETH_WHITENING_MANUAL:
            case DETAILS_FILTER:
            case EYE_SCALE:
                // Titles are added in tab order: the first one becomes index 0, so swapping these
                // lines swaps which tab each position shows.
                titles.add(context.getString(R.string.str_auto));
                titles.add(context.getString(R.string.str_manual));
                break;
            case LIP_COLOR:
                titles.add(context.getString(R.string.lip_color_tab1));
                titles.add(context.getString(R.string.lip_color_tab2));
                break;
            case EYE_LASH:
                titles.add(context.getString(R.string.eye_lash_tab1));
                titles.add(context.getString(R.string.eye_lash_tab2));
                break;
            case EYE_LINER:
                titles.add(context.getString(R.string.eye_liner_tab1));
                titles.add(context.getString(R.string.eye_liner_tab2));
                break;
            case EYE_SHADOW:
                titles.add(context.getString(R.string.eye_shadow_tab1));
                titles.add(context.getString(R.string.eye_shadow_tab2));
                break;
            case EYE_COLOR:
                titles.add(context.getString(R.string.eye_color_tab1));
                titles.add(context.getString(R.string.eye_color_tab2));
                break;
            case EYE_BROW:
                titles.add(context.getString(R.string.eye_brow_tab1));
                titles.add(context.getString(R.string.eye_brow_tab2));
                break;
            case STICKER:
                titles.add(context.getString(R.string.eye_sticker_tab1));
                titles.add(context.getString(R.string.eye_sticker_tab2));
                break;
            case BLEMISH:
                titles.add(context.getString(R.string.blemish_tab1));
                titles.add(context.getString(R.string.blemish_tab2));
                break;
            case BLUR:
                titles.add(context.getString(R.string.blur_tab1));
                titles.add(context.getString(R.string.blur_tab2));
                break;
            // Reached by every FilterType2 constant not listed in a case above.
            default:
                break;
        }
        // Every listed case adds exactly two titles, so the size is always 0 or 2.
        return titles;
    }
}
