/*
 * Fixed integer resource ids, kept as compile-time constants, for letter tile colors and
 * preference value lists.
 */
package app.resources;

public final class ColorPrefIds {

    /**
     * Listed out of numeric order; lookups only depend on each value.
     */
    public final static int letter_tile_colors_dark = 2130903046;
    public final static int letter_tile_colors = 2130903045;
    public final static int preferences_choose_camera_data = 2130903047;
    public final static int preferences_choose_camera_formatted = 2130903048;
    public final static int preferences_columns_number_data = 2130903049;
    public final static int preferences_columns_number_formatted = 2130903050;
    public final static int preferences_name_format_data = 2130903051;
}
