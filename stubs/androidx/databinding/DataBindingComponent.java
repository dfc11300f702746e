/*
 * Stand-in for androidx.databinding:databinding-runtime (an AAR no served registry offers; only
 * databinding-common is served). Only the members this project calls.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
