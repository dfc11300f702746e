package app.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for Glide requests using this app's request types.
 */
public final class GlideApp {

    /**
     * The cast throws ClassCastException unless the returned manager is a GlideRequestManager.
     */
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
