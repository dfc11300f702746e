/*
 * A TextView that, when inflated, reads a font file name from its XML attributes and, if one is
 * given, loads that font from the app's assets under "fonts/" and applies it. In the layout editor
 * the lookup is skipped and the default typeface stays.
 */
package com.briledor.android.library.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.resources.StyleableResources;

public class TypeFacedTextView extends TextView
{
    // ================================================================================================
    //  Constructor
    // ================================================================================================
    public TypeFacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context, attrs);
    }


    // ================================================================================================
    //  TypeFace Loading
    // ================================================================================================
    public final void loadTypeface(Context context, AttributeSet attrs) {

        // Loading assets is skipped while the view is rendered in the layout editor.
        if(isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableResources.TypefacedTextView);
        String typefacePath = typedArray.getString(StyleableResources.TypefacedTextView_typeface);
        // The string has already been read out, so the TypedArray can be returned before the font
        // is loaded.
        typedArray.recycle();

        // With no typeface attribute, the inherited typeface is left as it is.
        if(typefacePath != null) {
            // Example: an attribute value "title.ttf" loads "fonts/title.ttf". A new Typeface is
            // created each time a view is inflated.
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefacePath);
            setTypeface(customTypeface);
        }
    }
}
