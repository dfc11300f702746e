/*
 * Holds MIME types of contact data rows added by other apps, joined by "|", plus the note MIME
 * type. DETAILS joins three more types with both groups. getContactActions tests a row's MIME type
 * against such a string with String.contains, so the separator only keeps the entries apart.
 */
package app.contacts.filter;

public class ContactMimeTypes {
    public static String whatsAppMimeTypes = "vnd.android.cursor.item/vnd.com.whatsapp.profile" + "|" +
            "vnd.android.cursor.item/vnd.com.whatsapp.voip.call" + "|" +
            "vnd.android.cursor.item/vnd.com.whatsapp.video.call";

    public static String messengerMimeTypes = "vnd.android.cursor.item/com.facebook.messenger.chat" + "|" +
            "vnd.android.cursor.item/com.facebook.messenger.audiocall" + "|" +
            "vnd.android.cursor.item/com.facebook.messenger.videocall";

    public static String noteMimeType = "vnd.android.cursor.item/note";

    public static final String DETAILS = "vnd.android.cursor.item/com.skype.android.chat.action" + "|" +
            "vnd.android.cursor.item/com.skype.android.skypecall.action" + "|" +
            "vnd.android.cursor.item/com.skype.android.videocall.action" + "|" + whatsAppMimeTypes + "|" + messengerMimeTypes;
}
