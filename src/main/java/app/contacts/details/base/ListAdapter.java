/*
 * Narrows DataAdapter to one holder type, ItemHolder, whose public itemView field holds the same
 * view that is passed to RecyclerView.ViewHolder.
 */
package app.contacts.details.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ListAdapter<DATA> extends DataAdapter<DATA, ListAdapter.ItemHolder> {
    public ListAdapter(int layoutId) {
        super(layoutId);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
