/*
 * Holds nine fixed int constants whose values rise by one in declaration order. Code picks one by
 * its field name, and the final class has no methods or state to set up first.
 */
package app.dialer.tabs;

public final class StringResourceIds {
    public static final int ask_permissions_ask_permissions_button = 2131623936;
    public static final int ask_permissions_ask_permissions_description = 2131623937;
    public static final int ask_permissions_go_settings_button = 2131623938;
    public static final int ask_permissions_go_settings_description = 2131623939;
    public static final int ask_permissions_title = 2131623940;
    public static final int dialer_num_calls = 2131623941;
    public static final int dialer_num_incoming_calls = 2131623942;
    public static final int dialer_num_outgoing_calls = 2131623943;
    public static final int mtrl_badge_content_description = 2131623944;
}
