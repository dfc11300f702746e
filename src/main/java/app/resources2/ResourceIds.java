/*
 * Declares seven int constants with consecutive values; as static final literals they are
 * compile-time constants, inlined into each class that uses them.
 */
package app.resources2;

public final class ResourceIds {
    public static final int letter_tile_colors = 2130903045;
    public static final int letter_tile_colors_dark = 2130903046;
    public static final int preferences_choose_camera_data = 2130903047;
    public static final int preferences_choose_camera_formatted = 2130903048;
    public static final int preferences_columns_number_data = 2130903049;
    public static final int preferences_columns_number_formatted = 2130903050;
    public static final int preferences_name_format_data = 2130903051;
}
