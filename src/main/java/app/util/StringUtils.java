/*
 * String helpers for contact display: initials from a name, stripping accents down to ASCII, and
 * comparing phone numbers through EqualityUtils.
 */
package app.util;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.StringTokenizer;

public class StringUtils {

    public static String getInitials(String contactDisplayName) {
        if (TextUtils.isEmpty(contactDisplayName)) {
            return null;
        }

        // Words are split on spaces only, so runs of spaces are skipped, but tabs stay inside a
        // word.
        StringTokenizer tokenizer = new StringTokenizer(contactDisplayName, " ");

        if (tokenizer.countTokens() >= 2) {
            // Only the first two words count, so "Ada Byron King" gives "AB". One word gives its
            // first letter, and a name of only spaces gives null.
            return tokenizer.nextToken().substring(0, 1) + tokenizer.nextToken().substring(0, 1);

        } else {
            return tokenizer.hasMoreTokens() ? tokenizer.nextToken().substring(0, 1) : null;
        }
    }


    /**
     * Decomposes the string (NFD) and keeps only its ASCII characters.
     */
    @Deprecated
    public static String removeAccents(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        final char[] out = new char[str.length()];

        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);

        int c = 0;
        for (int i = 0; i < nfdNormalizedString.length(); i++) {
            char ch = nfdNormalizedString.charAt(i);
            // Under NFD an accented letter becomes its base letter plus a combining mark above
            // 127, so "é" keeps only "e". Characters with no ASCII base, such as Greek or CJK,
            // vanish entirely.
            if (ch < 128) {
                out[c++] = ch;
            }
        }

        // Slots never written hold zero characters, which trim() removes along with leading and
        // trailing spaces.
        return new String(out).trim();
    }

    public static boolean isSameNumber(String phoneNumber1, String phoneNumber2) {
        return EqualityUtils.areEqual(phoneNumber1, phoneNumber2);
    }

}
