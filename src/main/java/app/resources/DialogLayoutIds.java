/*
 * Layout ids for shared screens and widgets: a web activity, two basic dialogs, menu fragments,
 * toolbars, battery, contact icon and error views, each copied from R.layout and inflated with
 * setContentView or LayoutInflater. View ids whose names match these layouts are in DialogViewIds.
 */
package app.resources;

import com.briledor.android.launcher.R;

/** Layout resources read through this holder; each equals the R field of its name. */
public final class DialogLayoutIds {
    public static final int common_activity_web = R.layout.common_activity_web;
    public static final int common_basic_dialog = R.layout.common_basic_dialog;
    /**
     * common_basic_dialog and common_basic_dialog2 are separate layouts whose view ids differ by
     * name (common_basic_dialog_ against Dialog2), so code written for one does not find views in
     * the other.
     */
    public static final int common_basic_dialog2 = R.layout.common_basic_dialog2;
    public static final int common_contact_icon_view = R.layout.common_contact_icon_view;
    /**
     * Menus come in pairs: fragment layouts for bottom and end, and view layouts for horizontal
     * and vertical.
     */
    public static final int common_fragment_menu_bottom = R.layout.common_fragment_menu_bottom;
    public static final int common_fragment_menu_end = R.layout.common_fragment_menu_end;
    public static final int common_view_battery = R.layout.common_view_battery;
    public static final int common_view_briledor_menu_horizontal = R.layout.common_view_briledor_menu_horizontal;
    public static final int common_view_briledor_menu_vertical = R.layout.common_view_briledor_menu_vertical;
    public static final int common_view_error = R.layout.common_view_error;
    public static final int common_view_loading_error = R.layout.common_view_loading_error;
    public static final int common_view_toolbar = R.layout.common_view_toolbar;
    public static final int common_view_toolbar_item = R.layout.common_view_toolbar_item;
    public static final int common_view_toolbar_search = R.layout.common_view_toolbar_search;
}
