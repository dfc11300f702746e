/*
 * Divider decoration using the app's divider drawable, vertical by default. It can withhold the
 * divider offset from the item at adapter position 0.
 */
package app.contacts.details.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;

public class DividerDecoration extends DividerItemDecoration {
    public boolean skipFirst = false;

    public DividerDecoration(Context context) {
        this(context, DividerItemDecoration.VERTICAL);
    }

    public DividerDecoration(Context context, int orientation) {
        this(context, orientation, false);
    }

    /**
     * Once super has set the orientation, the library's default drawable is replaced with the app
     * resource. skipFirst is public and is read on each offset pass, so changing it later takes
     * effect at the next layout.
     */
    public DividerDecoration(Context context, int orientation, boolean skipFirst) {
        super(context, orientation);
        this.skipFirst = skipFirst;
        setDrawable(ContextCompat.getDrawable(context, DrawableRes.recycler_view_items_divider));
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // With skipFirst set, an item gets an offset only when recyclerView.getChildAdapterPosition(view) is above 0.
        // Without skipFirst, every item gets one.
        if (recyclerView.getChildAdapterPosition(view) > 0 || !skipFirst)
            super.getItemOffsets(rect, view, recyclerView, state);
    }
}
