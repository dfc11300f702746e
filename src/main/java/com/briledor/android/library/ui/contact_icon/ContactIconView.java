/*
 * Contact avatar that shows either the contact's initials on a tinted background, a generic
 * contact icon, or a photo loaded by URI. The layout is inflated in the constructor, so textView
 * and imageView are set before any other method runs. setContact shows initials when the
 * uppercased name starts with a letter from A to Z, and the icon otherwise. setImageUri replaces
 * either one with a Glide-loaded image. onMeasure scales the initials' text size with the view
 * width.
 */
package com.briledor.android.library.ui.contact_icon;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.resources.DialogLayoutIds;
import app.resources.DialogViewIds;
import app.resources.DrawableRes;
import app.util.DensityUtils;
import app.util.DeviceUtils2;
import app.util.GlideApp;
import app.util.StringUtils;

public class ContactIconView extends FrameLayout {

    public TextView textView;
    public ImageView imageView;

// ---------------------------------------------------------------------------------------------------- *

    public ContactIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

// ---------------------------------------------------------------------------------------------------- *

    public final void initViews() {
        // Inflated with this view as root, so the two views become children of this FrameLayout.
        inflate(getContext(), DialogLayoutIds.common_contact_icon_view, this);
        textView  = findViewById(DialogViewIds.common_contact_icon_view_textview);
        imageView = findViewById(DialogViewIds.common_contact_icon_view_imageview);
    }

// ---------------------------------------------------------------------------------------------------- *

    public void clearImage() {
        if(imageView != null) {
            // Resource 0 clears the drawable; the visibility is left unchanged.
            imageView.setImageResource(0);
        }
    }

    public void setContact(final String name, final int color) {
        // A null or empty name becomes "?", which fails the letter test and shows the icon. For
        // example, "émile" uppercases to "ÉMILE"; É lies outside 'A'..'Z', so it also gets the
        // icon.
        final String upperName = TextUtils.isEmpty(name) ? "?" : name.toUpperCase();
        if (upperName.charAt(0) >= 'A' && upperName.charAt(0) <= 'Z') {
            // SRC_ATOP tints only the opaque pixels of the background drawable, so its shape is
            // kept.
            textView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            final String initials = StringUtils.getInitials(upperName);
            textView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            textView.setText(initials);
        } else {
            // The background is set again here because setImageUri removes it.
            imageView.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.rounded_corners));
            imageView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            textView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(DrawableRes.common_contact_icon);
        }
    }

// ---------------------------------------------------------------------------------------------------- *

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Font size grows linearly with the measured width, at 20 per 140 px, and integer division
        // truncates: 140 px gives 20, 70 px gives 10, and 100 px gives 2000/140 = 14. setTextSize
        // reads the value as scaled pixels.
        final int fontSize = (20 * layoutWidth) / 140;
        textView.setTextSize(fontSize);
    }

    @Override
    public void setBackgroundColor(final int color) {
        // Overridden to tint the initials' background instead of setting this layout's own
        // background.
        textView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

// ---------------------------------------------------------------------------------------------------- *

    public void setImageUri(final Uri uri) {
        // The tinted background is removed so only the photo shows.
        imageView.setBackground(null);

        DeviceUtils2.Companion.checkDevice(getContext());
        // The application context is preferred, so the Glide request follows the application's
        // lifecycle rather than this view's context.
        final Context context = (getContext() != null && getContext().getApplicationContext() != null) ? getContext().getApplicationContext() : getContext();
        // The memory cache is skipped, but DiskCacheStrategy.ALL caches on disk. The image is
        // center-cropped first and then given 8 dp rounded corners.
        GlideApp.with(context).loadUri(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).applyTransforms(
            new CenterCrop(),
            new RoundedCorners(DensityUtils.dpToPx(getContext(), 8))
        ).into(imageView);

        textView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }
}
