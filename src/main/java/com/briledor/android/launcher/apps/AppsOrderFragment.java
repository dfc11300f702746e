/*
 * Lists the favorite actions from ActionsManager in a vertical RecyclerView driven by a
 * DraggableAdapter. On every pause it writes the adapter's current items back through
 * FavoriteAppsManager.replaceFavorites, so whatever order the adapter holds at that moment becomes
 * the stored order. The layout and title resources travel as fragment arguments built in
 * newInstance. The item click and long-click callbacks do nothing.
 */
package com.briledor.android.launcher.apps;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briledor.android.launcher.R;
import com.briledor.android.launcher.common.fragments.BaseFragment;

import app.ui.recycler.draggable.DraggableAdapter;
import app.ui.recycler.headerfooter.BaseItemView;
import lib.base.app.launcher.items.LauncherItem;
import app.contacts.details.base.DividerDecoration;
import app.camera.torch.ActionsManager;
import app.launcher.favorites2.FavoriteAppsManager;
import app.launcher.apps.Action;

import java.util.List;

public class AppsOrderFragment extends BaseFragment implements BaseItemView.ItemListener, LauncherItem.Listener {

    /**
     * Created in onViewCreated; saveOrder reads its items.
     */
    public DraggableAdapter adapter = null;

    /**
     * Passing resources as arguments rather than constructor parameters lets them survive when the
     * system recreates the fragment through its no-argument constructor.
     */
    public static AppsOrderFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("argsLayoutResource", R.layout.common_draggable_recycler_view);
        args.putInt("fragmentTitle", R.string.preferences_order_favorite_apps_fragment_title);
        AppsOrderFragment fragment = new AppsOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean isFullEmptyRequired() {
        return false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup recycler view
        RecyclerView recyclerView = view.findViewById(R.id.common_draggable_recycler_view);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip laying
        // out itself again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // Setup the draggable adapter
        recyclerView.setAdapter(adapter = new DraggableAdapter<Action, LauncherItem.Listener, LauncherItem>(recyclerView, LauncherItem.class, this));

        // Add the favorite actions
        List<Action> favorites = ActionsManager.INSTANCE.getFavoriteActions(requireContext());
        adapter.setItems(favorites);
    }

    @Override
    public void onPause() {
        saveOrder();
        super.onPause();
    }

    @Override
    public void onItemClick(LauncherItem item, Action action) {

    }

    @Override
    public void onItemLongClick(LauncherItem item, Action action) {

    }


    /**
     * Save the order of list in the application
     */
    public final void saveOrder() {
        FavoriteAppsManager.INSTANCE.replaceFavorites(getContext(), adapter.getItems());
    }

}
