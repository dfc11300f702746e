package app.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides narrow the return type so chained calls stay typed as GlideOptions. Each cast assumes
 * the superclass hands back a GlideOptions instance.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    public GlideOptions X() {
        return (GlideOptions) super.X();
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions i0(boolean skip) {
        return (GlideOptions) super.i0(skip);
    }

    @Override
    public GlideOptions j0(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.j0(transformation);
    }

    @Override
    public GlideOptions o0(boolean flag) {
        return (GlideOptions) super.o0(flag);
    }

    // -----------------------------------------------------------------------------------------------

    @Override
    public GlideOptions apply(BaseRequestOptions<?> options) {
        // Options of any subclass can be merged in, and the result stays GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    /**
     * The copy keeps the runtime class, so this cast holds for GlideOptions instances.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public  GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideOptions U() {
        /* ignore return */ super.U();
        return this;
    }

    @Override
    public GlideOptions V() {
        return (GlideOptions) super.V();
    }

}
