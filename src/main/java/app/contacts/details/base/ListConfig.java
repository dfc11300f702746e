/*
 * Holds a RecyclerView's setup in public fields and applies it in bindRecyclerView: the adapter,
 * layout manager, decorations, item click listener, fixed-size flag and view id. Callers fill the
 * fields and set recyclerViewId before binding, and clear drops the held references afterwards. A
 * vertical divider decoration is added at construction.
 */
package app.contacts.details.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListConfig<ADAPTER extends DataAdapter> {
    public Context context;
    public ADAPTER adapter;
    public RecyclerView.LayoutManager layoutManager;

    public int recyclerViewId;
    public boolean hasFixedSize = true;
    public final List<RecyclerView.ItemDecoration> itemDecorations = new ArrayList<>();
    public RecyclerItemTouchListener.ItemClickListener itemListener;
    public boolean requireLayoutManager = false;

    public ListConfig(Context context) {
        this.context = context;
        itemDecorations.add(new DividerDecoration(this.context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Finds the RecyclerView by recyclerViewId under view. The adapter, touch listener and
     * fixed-size flag are set before the layout manager is checked, so a thrown exception leaves
     * those already applied. Decorations are added on every call, not replaced.
     */
    public void bindRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(recyclerViewId);
        recyclerView.setAdapter(adapter);

        if (itemListener != null)
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, itemListener));

        recyclerView.setHasFixedSize(hasFixedSize);

        if (requireLayoutManager && layoutManager == null)
            throw new RuntimeException("You must re instance your layout manager in onCreateView!");

        // Otherwise each bind gets its own vertical LinearLayoutManager, since a manager serves
        // one RecyclerView only.
        RecyclerView.LayoutManager manager = layoutManager != null ? layoutManager : new LinearLayoutManager(context);

        for (RecyclerView.ItemDecoration decoration : itemDecorations)
            recyclerView.addItemDecoration(decoration);

        recyclerView.setLayoutManager(manager);
    }

    /**
     * Clearing also empties itemDecorations, including the default divider, so a reused config
     * binds without decorations unless new ones are added.
     */
    public void clear() {
        context = null;
        adapter = null;
        itemListener = null;
        layoutManager = null;
        itemDecorations.clear();
    }

    public ADAPTER getAdapter() {
        return adapter;
    }

    public void setAdapter(ADAPTER adapter) {
        this.adapter = adapter;
    }

    public ListConfig setRecyclerViewId(int recyclerViewId) {
        this.recyclerViewId = recyclerViewId;
        return this;
    }
}
