/*
 * Defines six int constants whose values run one apart in declaration order, in a final class with
 * no methods or state.
 */
package app.res.ids;

public final class ResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034115;
    public static final int isTablet = 2131034116;
    public static final int mtrl_btn_textappearance_all_caps = 2131034117;
}
