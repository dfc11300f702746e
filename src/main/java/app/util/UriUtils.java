/*
 * Null-safe checks on Uri values: emptiness, equality through EqualityUtils, and whether the
 * content resolver can open the Uri for reading.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;

public class UriUtils {
    public static boolean isNullOrEmpty(Uri uri) {
        if (uri == null) {
            return true;
        }

        // A non-null Uri whose string form is empty also counts as empty.
        return TextUtils.isEmpty(uri.toString());
    }

    public static boolean areUrisEqual(Uri uri1, Uri uri2) {
        return EqualityUtils.areEqual(uri1, uri2);
    }

    public static boolean canOpenUri(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // The stream is opened only to test access and is closed right away. A null stream
            // still counts as openable; any exception gives false.
            if (inputStream != null) {
                inputStream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
