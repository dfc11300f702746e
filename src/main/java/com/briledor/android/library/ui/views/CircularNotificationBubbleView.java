/*
 * Shows a count as bold white centred text on a filled circle with an outer ring.
 * setBackgroundColor is overridden to only record the fill colour, so calls to it never set the
 * view's ordinary background. draw paints a ring circle in strokeColor, then a smaller fill circle
 * inset by strokeWidth, then lets TextView draw the text on top. setUpAppearance runs from the
 * constructor to fix the font, size, colour, padding and centring, and turns off clicks and focus.
 */
package com.briledor.android.library.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import app.launcher.base.library.AppColors;

/**
 * Bubble View similaire à ce que l'on voit dans les notifications sur mobile :<br/>
 * la fenêtre au fond circulaire affiche un texte à la place d'une icône
 */
public class CircularNotificationBubbleView extends TextView
{
    // ================================================================================================
    //  Attributes
    // ================================================================================================
    public  int   backgroundColor;
    /**
     * Defaults to 0, a fully transparent colour, so no ring shows until setStrokeColor is called.
     */
    public  int   strokeColor;
    /**
     * Stored in pixels. Left at 0, the fill circle covers the whole radius and the ring is hidden.
     */
    public  float strokeWidth;

    // ================================================================================================
    //  Constructor
    // ================================================================================================
    public CircularNotificationBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpAppearance(context);
    }

    /**
     * Runs after the TextView constructor, so the settings here override any text style given in
     * XML attributes.
     */
    public final void setUpAppearance(Context context) {
        this.setTypeface(Typeface.DEFAULT_BOLD);     // bloqué en gras
        // TextView.setTextSize(float) uses scaled sp units.
        this.setTextSize(16);                        // bloqué à 16
        this.setTextColor(Color.WHITE);               // bloqué en blanc
        // Goes through the override below, so the accent colour becomes the circle's fill rather
        // than a view background.
        this.setBackgroundColor(context.getResources().getColor(AppColors.colorAccent));
        this.setIncludeFontPadding(true);
        // Padding is in raw pixels, not dp.
        this.setPadding(10, 10, 10, 10);
        this.setClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setGravity(Gravity.CENTER);
    }

    // ================================================================================================
    //  Custom Methods
    // ================================================================================================
    public void setCount(int count) {
        // Two digits at most: 150 shows as "99". Values below 100 pass through unchanged, negative
        // ones included.
        if (count >= 100) {
            count = 99;
        }
        setText(String.valueOf(count));
    }

    // ================================================================================================
    //  Setter
    // ================================================================================================
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Example: 2 dp at density 3.0 gives a ring 6.0 pixels wide.
        strokeWidth = dp * scale;
    }

    // ================================================================================================
    //  Overrides
    // ================================================================================================
    @Override public void draw(Canvas canvas) {
        //
        // On instancie les pinceaux
        //
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint();
        strokePaint.setColor(this.strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //
        // On calcule les dimensions
        //
        int h = getHeight();
        int w = getWidth();
        // The larger side becomes the diameter. Example: a 40x60 view gives diameter 60 and radius
        // 30.
        int diameter = h > w ? h : w;
        int radius = diameter / 2;

        //
        // On force le ratio du carré et on place la vue
        //
        if(diameter != h || diameter != w) {
            // setHeight and setWidth ask for a square size in a later layout; this draw pass still
            // runs with the current bounds.
            this.setHeight(diameter);
            this.setWidth(diameter);
        }

        //
        // On dessine le cercle
        //
        canvas.drawCircle(radius, radius, radius, strokePaint);
        canvas.drawCircle(radius, radius, radius - this.strokeWidth, paint);
        // Called last so the text appears above both circles.
        super.draw(canvas);
    }
}
