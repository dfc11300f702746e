/*
 * Domains that isAllowedHost accepts, matched exactly or as the parent of a subdomain.
 */
package app.util

class AllowedHosts {
    companion object {
        public val domains: Array<String> = arrayOf(
            "examplevendor",
            "exampleportal",
            "examplesite",
            "exampleweb"
        )
    }
}
