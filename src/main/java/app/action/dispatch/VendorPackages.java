/*
 * Holds a shared array of three host prefix strings.
 */
package app.action.dispatch;

public class VendorPackages {
    public static final String[] hostPrefixes = new String[] {
            "ordissinaut",
            "briledor",
            "substantiel"};
}
