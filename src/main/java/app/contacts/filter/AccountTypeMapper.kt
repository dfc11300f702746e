/*
 * Maps a contact data row's account type and MIME type to a messaging, audio call or video call
 * action for three messaging apps. The account type picks the app first, then the MIME type picks
 * the action within that app. Any pair that does not match exactly gives UNDEFINED.
 */
package app.contacts.filter

import app.contact.model.AccountAction.AccountActionType

class AccountTypeMapper {
    companion object {
        fun resolveActionType(accountType: String, mimeType: String): AccountActionType {
            // Strings compare exactly and case-sensitively. A MIME type is read only under its own
            // account type, so the Facebook chat MIME type under "com.whatsapp" gives UNDEFINED.
            when {
                (accountType == "com.whatsapp") -> {
                    return when (mimeType) {
                        "vnd.android.cursor.item/vnd.com.whatsapp.profile" ->
                            AccountActionType.MESSAGING
                        "vnd.android.cursor.item/vnd.com.whatsapp.voip.call" ->
                            AccountActionType.AUDIO_CALL
                        "vnd.android.cursor.item/vnd.com.whatsapp.video.call" ->
                            AccountActionType.VIDEO_CALL
                        else ->
                            AccountActionType.UNDEFINED
                    }
                }

                (accountType == "com.skype.raider") -> {
                    // For example, "com.skype.raider" with the videocall.action MIME type gives
                    // VIDEO_CALL.
                    return when (mimeType) {
                        "vnd.android.cursor.item/com.skype.android.chat.action" ->
                            AccountActionType.MESSAGING
                        "vnd.android.cursor.item/com.skype.android.skypecall.action" ->
                            AccountActionType.AUDIO_CALL
                        "vnd.android.cursor.item/com.skype.android.videocall.action" ->
                            AccountActionType.VIDEO_CALL
                        else ->
                            AccountActionType.UNDEFINED
                    }
                }

                (accountType == "com.fb") -> {
                    return when (mimeType) {
                        "vnd.android.cursor.item/com.facebook.messenger.chat" ->
                            AccountActionType.MESSAGING
                        "vnd.android.cursor.item/com.facebook.messenger.audiocall" ->
                            AccountActionType.AUDIO_CALL
                        "vnd.android.cursor.item/com.facebook.messenger.videocall" ->
                            AccountActionType.VIDEO_CALL
                        else ->
                            AccountActionType.UNDEFINED
                    }
                }

                else -> {
                    // Any other account type gives UNDEFINED, whatever the MIME type.
                    return AccountActionType.UNDEFINED
                }
            }
        }
    }
}
