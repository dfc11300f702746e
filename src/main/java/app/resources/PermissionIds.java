/*
 * Fixed integer resource ids, kept as compile-time constants, for strings on the permission
 * request screen.
 */
package app.resources;

public final class PermissionIds {
    /**
     * The other five ids are consecutive from 2131623936; this one sits apart at 2131623944.
     */
    public static final int mtrl_badge_content_description = 2131623944;


    public static final int ask_permissions_ask_permissions_button = 2131623936;

    public static final int ask_permissions_ask_permissions_description = 2131623937;

    public static final int ask_permissions_go_settings_button = 2131623938;

    public static final int ask_permissions_go_settings_description = 2131623939;

    public static final int ask_permissions_title = 2131623940;


}
