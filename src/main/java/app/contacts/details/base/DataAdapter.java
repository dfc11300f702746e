/*
 * Base RecyclerView adapter that keeps its items in a list and answers the item count and
 * bounds-checked lookups from that list. Binding and stable-id keys are left to subclasses through
 * onBindItem and getItemKey.
 */
package app.contacts.details.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<DATA, VIEWHOLDER extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VIEWHOLDER> {
    public List<DATA> items;

    public DataAdapter(int layout) {
    }

    public DATA getItem(int i) {
        List<DATA> list = this.items;
        if (list == null || i < 0 || i >= list.size()) {
            return null;
        }
        return this.items.get(i);
    }

    /**
     * A null list leaves the current items in place. Otherwise the list is copied, so later
     * changes to the caller's list are not seen until setItems runs again. notify triggers a full
     * refresh.
     */
    public void setItems(List<DATA> list, boolean notify) {
        if (list != null) {
            this.items = new ArrayList<>(list);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        List<DATA> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * getItem returns null for an out-of-range index, so getItemKey must accept null.
     */
    @Override
    public long getItemId(int i) {
        return getItemKey(getItem(i));
    }

    public void onAttach(Context context) {
    }

    @Override
    public void onBindViewHolder(VIEWHOLDER viewholder, int i) {
        onBindItem(viewholder, i);
    }

    public abstract long getItemKey(DATA data);

    public abstract void onBindItem(VIEWHOLDER viewholder, int position);
}
