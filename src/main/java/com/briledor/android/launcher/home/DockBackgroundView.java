/*
 * Paints the dock backdrop as a filled dome in the primary color, using a screen width read once
 * at creation.
 */
package com.briledor.android.launcher.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briledor.android.launcher.R;

import app.util.ScreenMetrics;

public class DockBackgroundView extends View {

    public Paint paint = null;
    public RectF bounds = null;
    public Point screenSize = null;

    public DockBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint();
        bounds = new RectF();
        screenSize = ScreenMetrics.screenSize(getContext());
        paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int widthAdd = 600;
        // With a 1080-wide screen and a 200-high view, the oval spans -600 to 1680 across and 0 to
        // 400 down. The 180° sweep starting at 180° fills its top half, a dome whose flat base
        // lies on the view's bottom edge.
        bounds.set(-widthAdd, 0, screenSize.x + widthAdd, getHeight() * 2);
        canvas.drawArc(bounds, 180, 180, true, paint);
    }

}
