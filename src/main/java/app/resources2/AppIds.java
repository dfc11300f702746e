/*
 * Gathers view id resources as static ints, each copied from the R.id field of the same name when
 * the class initializes. The holder does no view lookup itself. A caller passes these ids to
 * findViewById or a similar call, and that lookup finds a view only in a layout that declares the
 * id.
 */
package app.resources2;

import com.briledor.android.launcher.R;

/** Id resources read through this holder; each equals the R field of its name. */
public final class AppIds {
    /**
     * Names come in two styles: camelCase ids such as this one, and lowercase underscore-separated
     * ids grouped by a shared prefix. Both styles are plain aliases of R.id and behave the same.
     */
    public static final int buttonAddRemoveItem = R.id.buttonAddRemoveItem;
    public static final int contactAccountsRecyclerView = R.id.contactAccountsRecyclerView;
    public static final int contactIconViewFavoriteContact = R.id.contactIconViewFavoriteContact;
    /**
     * Fields starting with contacts_details_activity_details_ share their prefixes with layout
     * names in AppLayouts; this one matches contacts_details_activity_details_email_item.
     */
    public static final int contacts_details_activity_details_email_item_email_text = R.id.contacts_details_activity_details_email_item_email_text;
    /**
     * Eight fields from here share the prefix of
     * AppLayouts.contacts_details_activity_details_ext_app_item: audio call, logo, messaging,
     * name, sub views, video call and two numbered separators.
     */
    public static final int contacts_details_activity_details_ext_app_item_audio_call_view = R.id.contacts_details_activity_details_ext_app_item_audio_call_view;
    public static final int contacts_details_activity_details_ext_app_item_logo_image = R.id.contacts_details_activity_details_ext_app_item_logo_image;
    public static final int contacts_details_activity_details_ext_app_item_messaging_view = R.id.contacts_details_activity_details_ext_app_item_messaging_view;
    public static final int contacts_details_activity_details_ext_app_item_name_text = R.id.contacts_details_activity_details_ext_app_item_name_text;
    public static final int contacts_details_activity_details_ext_app_item_sub_views_layout = R.id.contacts_details_activity_details_ext_app_item_sub_views_layout;
    public static final int contacts_details_activity_details_ext_app_item_video_call_view = R.id.contacts_details_activity_details_ext_app_item_video_call_view;
    public static final int contacts_details_activity_details_ext_app_item_video_separator_1_view = R.id.contacts_details_activity_details_ext_app_item_video_separator_1_view;
    public static final int contacts_details_activity_details_ext_app_item_video_separator_2_view = R.id.contacts_details_activity_details_ext_app_item_video_separator_2_view;
    /**
     * The header item ids share their prefix with
     * AppLayouts.contacts_details_activity_details_header_item; one names an image and one a text.
     */
    public static final int contacts_details_activity_details_header_item_contact_image = R.id.contacts_details_activity_details_header_item_contact_image;
    public static final int contacts_details_activity_details_header_item_contact_text = R.id.contacts_details_activity_details_header_item_contact_text;
    /**
     * The note and phone item ids likewise match the prefixes of the note and phone item layouts
     * in AppLayouts. The phone item has both a phone text id and a title text id.
     */
    public static final int contacts_details_activity_details_note_item_note_text = R.id.contacts_details_activity_details_note_item_note_text;
    public static final int contacts_details_activity_details_phone_item_phone_text = R.id.contacts_details_activity_details_phone_item_phone_text;
    public static final int contacts_details_activity_details_phone_item_title_text = R.id.contacts_details_activity_details_phone_item_title_text;
    /**
     * This id lacks the _activity_ part found in the surrounding prefixes, so a search by the
     * contacts_details_activity_ prefix misses it.
     */
    public static final int contacts_details_fullscreen_contact_return_button = R.id.contacts_details_fullscreen_contact_return_button;
    /**
     * Most camelCase ids from here end in the kind of view they name, such as TextView, ImageView,
     * ContactIconView or CheckBox; a caller casting a lookup result has to match that type.
     */
    public static final int errorLineFavoriteContactsItemTextView = R.id.errorLineFavoriteContactsItemTextView;
    public static final int heartLineContactItemImageView = R.id.heartLineContactItemImageView;
    public static final int iconContactAccountImageView = R.id.iconContactAccountImageView;
    public static final int iconGridFavoriteContactItemContactIconView = R.id.iconGridFavoriteContactItemContactIconView;
    public static final int iconLineContactContactIconView = R.id.iconLineContactContactIconView;
    public static final int infoContactAccountTextView = R.id.infoContactAccountTextView;
    public static final int labelContactAccountTextView = R.id.labelContactAccountTextView;
    public static final int labelGridFavoriteContactItemContactIconView = R.id.labelGridFavoriteContactItemContactIconView;
    public static final int labelLineContactItemView = R.id.labelLineContactItemView;
    /**
     * The three account_details_item ids name audio call, messaging and video call, the same trio
     * that the ext_app_item ids above name.
     */
    public static final int launcher_contact_details_activity_account_details_item_audio_call = R.id.launcher_contact_details_activity_account_details_item_audio_call;
    public static final int launcher_contact_details_activity_account_details_item_messaging = R.id.launcher_contact_details_activity_account_details_item_messaging;
    public static final int launcher_contact_details_activity_account_details_item_video_call = R.id.launcher_contact_details_activity_account_details_item_video_call;
    /**
     * launcher_contact_details_activity_ (singular contact) and
     * launcher_contacts_details_activity_ (plural) are two separate prefixes, so a search on
     * either spelling alone misses the other group.
     */
    public static final int launcher_contact_details_activity_contact_details = R.id.launcher_contact_details_activity_contact_details;
    public static final int launcher_contact_details_activity_contact_item = R.id.launcher_contact_details_activity_contact_item;
    public static final int launcher_contact_details_activity_contact_photo = R.id.launcher_contact_details_activity_contact_photo;
    public static final int launcher_contact_details_activity_delete_button_card = R.id.launcher_contact_details_activity_delete_button_card;
    public static final int launcher_contact_details_activity_edit_button_card = R.id.launcher_contact_details_activity_edit_button_card;
    public static final int launcher_contact_details_activity_edition_buttons = R.id.launcher_contact_details_activity_edition_buttons;
    public static final int launcher_contact_details_activity_item_sub_item_icon = R.id.launcher_contact_details_activity_item_sub_item_icon;
    public static final int launcher_contact_details_activity_item_sub_item_label = R.id.launcher_contact_details_activity_item_sub_item_label;
    public static final int launcher_contact_details_activity_return_card = R.id.launcher_contact_details_activity_return_card;
    public static final int launcher_contacts_details_activity_details_item = R.id.launcher_contacts_details_activity_details_item;
    public static final int launcher_contacts_details_activity_details_item_root_layout = R.id.launcher_contacts_details_activity_details_item_root_layout;
    public static final int launcher_contacts_details_activity_fullscreen_contact = R.id.launcher_contacts_details_activity_fullscreen_contact;
    public static final int launcher_contacts_details_activity_fullscreen_contact_image = R.id.launcher_contacts_details_activity_fullscreen_contact_image;
    public static final int selectedContactAccountCheckBox = R.id.selectedContactAccountCheckBox;
    public static final int textViewFavoriteContactName = R.id.textViewFavoriteContactName;
}
