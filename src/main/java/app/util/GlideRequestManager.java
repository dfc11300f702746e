/*
 * Request manager that hands out GlideRequestBuilder instances and keeps its default options as
 * GlideOptions. The base class builds its asBitmap, asDrawable and load requests through as().
 * Overriding as() is therefore what makes the narrowing casts here and in GlideRequestBuilder
 * valid.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    /**
     * The lifecycle given by Glide decides when this manager's requests start, pause and are
     * cleared.
     */
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // -----------------------------------------------------------------------------------------------

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every builder created here is a GlideRequestBuilder. The casts in asBitmap(), asDrawable() and loadUri
        // rely on the superclass creating builders through as().
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    // -----------------------------------------------------------------------------------------------

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
        // The base load(uri) builds its request through asDrawable(), and so through as(), which
        // makes this cast valid.
        return (GlideRequestBuilder<Drawable>)super.load(uri);
    }

    // Wraps foreign options in GlideOptions before applying them.
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // The settings are copied onto a fresh GlideOptions, so the object passed in is not
            // the one stored.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
