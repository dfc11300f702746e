/*
 * EditText that loads its font from the app's assets, named by the typeface attribute of the
 * TypefacedTextView styleable in the layout XML.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import app.resources.StyleableResources;

public class TypefacedEditText extends EditText {
    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    /**
     * Final so a subclass cannot override a method that the constructor calls before the subclass
     * is set up.
     */
    public final void applyTypeface(Context context, AttributeSet attrs) {
        // Loading is skipped in the layout editor preview, where isInEditMode() is true.
        if(isInEditMode()) {
            return;
        }

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableResources.TypefacedTextView);
        String typefacePath = styledAttributes.getString(StyleableResources.TypefacedTextView_typeface);
        // The path string has already been read out, so the TypedArray can be recycled before the
        // font loads.
        styledAttributes.recycle();

        if(typefacePath != null) {
            // The attribute is a path under assets/fonts, so "bold.ttf" loads "fonts/bold.ttf";
            // without it the default typeface stays.
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefacePath);
            setTypeface(customTypeface);
        }
    }
}
