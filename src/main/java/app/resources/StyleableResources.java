package app.resources;

import com.briledor.android.launcher.R;

/** Styleable resources read through this holder; each equals the R field of its name. */
public final class StyleableResources {
    public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
    public static final int TypefacedTextView_typeface = R.styleable.TypefacedTextView_typeface;
}
