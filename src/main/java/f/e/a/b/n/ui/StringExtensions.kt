package f.e.a.b.n.ui

import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import java.text.Normalizer

/**
 * Pattern checks for URL, domain and IP address forms.
 */
val String.isDomain: Boolean
    get() = Patterns.DOMAIN_NAME.matcher(this).matches()

val String.isIp: Boolean
    get() = Patterns.IP_ADDRESS.matcher(this).matches()

val String.isUrl: Boolean
    get() = Patterns.WEB_URL.matcher(this).matches()

val String.isUrlOrDomainOrIp: Boolean
    get() = isUrl || isDomain || isIp

// remove accents, leading and trailing spaces and non ASCII characters
fun String.normalize(): String {
    if (TextUtils.isEmpty(this)) {
        return this
    }

    val out = CharArray(this.length)
    // NFD splits an accented letter into its base letter plus a combining mark. The marks are
    // above U+007F, so the loop below drops them. For example, "é" becomes "e".
    val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)

    var j = 0
    var i = 0
    val n = normalized.length
    while (i < n) {
        val c = normalized[i]
        // ascii
        if (c <= '\u007F') {
            out[j++] = c
        }
        i++
    }

    return String(out).trim()
}

fun String.toUri(): Uri {
    return Uri.parse(this)
}
