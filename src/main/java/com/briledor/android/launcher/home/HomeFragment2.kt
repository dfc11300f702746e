/*
 * Shows the home screen: a grid of actions plus three dock slots, all driven by
 * HomeFragmentViewModel. onViewCreated registers the views with the state helper, attaches the
 * grid adapter and then calls observeViewModel. observeViewModel creates the view model and
 * subscribes to its four streams: status switches between content and progress, actions fills the
 * adapter, dockApps binds the dock, and commands go to handleCommand. Between onResume and onPause
 * the view model listens to ActionsManager, and each resume reconciles the grid's column count and
 * reloads both lists.
 */
package com.briledor.android.launcher.home

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.apps.Action
import app.launcher.favorites.PreferencesHelper
import app.launcher.home.view.HomeActionGridItemView
import app.camera.torch.ActionsManager
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.util.PermissionUtils
import com.briledor.android.launcher.HomeActivity
import com.briledor.android.launcher.R
import com.briledor.android.launcher.home.HomeFragmentViewModel.ViewCommand
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.modules.launcher.folder.FolderView
import app.state.helper.StateBuilder
import app.state.helper.StateHelper

class HomeFragment2 : BriledorFragment(), HomeActionGridItemView.OnItemClickListener, FolderView.FolderDismissListener {

    private lateinit var viewModel: HomeFragmentViewModel

    /**
     * Built when the fragment is constructed, with this fragment as the item click listener;
     * header and footer use empty views.
     */
    private val actionsAdapter = HeaderFooterAdapter(HomeActionGridItemView::class.java, EmptyItemView::class.java, EmptyItemView::class.java, this)

    // =========================================
    // BASEOPERATION

    override val config = Config(R.layout.launcher_pho_fragment_home2, fullScreen = true, statusBarColor = Color.TRANSPARENT)

    override fun onResume() {
        super.onResume()
        // viewModel is lateinit and is only assigned in observeViewModel, so this relies on
        // onViewCreated having run before onResume.
        ActionsManager.addListener(viewModel)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.homeFragmentActionsRecyclerView)
        val currentColumnNumber = (recyclerView.layoutManager as GridLayoutManager).spanCount
        val columnsNumber: Int = PreferencesHelper.getInstance(context).columnsNumber
        // The column count may have been changed elsewhere while the fragment was paused. For
        // example, if the span is 4 and the stored value is now 5, a new 5-span manager replaces
        // the old one and the adapter is told to rebind.
        if (currentColumnNumber != columnsNumber) {
            requireView().findViewById<RecyclerView>(R.id.homeFragmentActionsRecyclerView).layoutManager = GridLayoutManager(context, PreferencesHelper.getInstance(context).columnsNumber, GridLayoutManager.VERTICAL, false)
            actionsAdapter.notifyDataSetChanged()
        }
        // Reloading happens after the listener is added, so action changes from ActionsManager are
        // not missed in between.
        viewModel.loadActions()
        viewModel.loadDockActions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stable ids have to be set before the adapter is attached to the RecyclerView further
        // down; RecyclerView rejects the change once observers exist.
        actionsAdapter.setHasStableIds(true)
        // Content views belong to state 1056, the progress bar to state 1057
        val stateBuilder = StateBuilder.from(this)
        stateBuilder.add(1056, R.id.homeFragmentActionsRecyclerView)
        stateBuilder.add(1056, R.id.homeFragmentStartDockItemView)
        stateBuilder.add(1056, R.id.homeFragmentCenterDockItemView)
        stateBuilder.add(1056, R.id.homeFragmentEndDockItemView)
        stateBuilder.add(1057, R.id.homeFragmentProgressBar)
        // The progress bar shows until the status stream emits its first state.
        stateBuilder.setDefault(1057)
        StateHelper.register(stateBuilder)
        requireView().findViewById<RecyclerView>(R.id.homeFragmentActionsRecyclerView).adapter = actionsAdapter
        requireView().findViewById<RecyclerView>(R.id.homeFragmentActionsRecyclerView).layoutManager = GridLayoutManager(context, PreferencesHelper.getInstance(context).columnsNumber, GridLayoutManager.VERTICAL, false)
        // This must run here because onResume and later callbacks use viewModel.
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the bindLifecycle call made in observeViewModel.
        viewModel.unbindLifecycle(lifecycle)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Records the result with PermissionUtils before the view model reacts to it.
        activity?.let { PermissionUtils.saveBlockedPermissions(it, requestCode, permissions, grantResults) }
        viewModel.handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onPause() {
        // Removed before super.onPause, the reverse order of onResume.
        ActionsManager.removeListener(viewModel)
        super.onPause()
    }

    // =========================================
    // BUSINESS LOGIC

    private fun handleCommand(command: ViewCommand) {
        when (command) {
            is ViewCommand.AskPermissions -> {
                PermissionUtils.requestFragmentPermissions(this, command.requestCode, *command.permissions)
            }

            is ViewCommand.UpdateItemAt -> {
                actionsAdapter.notifyItemChanged(command.position)
            }

            is ViewCommand.UpdateItem -> {
                command.action?.let { actionsAdapter.updateItem(it) }
            }

            is ViewCommand.ShowFolder -> {
                // The status bar gets an opaque color while a folder is open; onDismiss sets it
                // back to transparent.
                updateSystemBars(statusBarColorRes = R.color.colorPrimaryDark)
                FolderView.show(requireContext(), requireView(), command.folder, this)
            }
        }
    }

    private fun updateDock(dockApps: List<Action>) {
        // Sizes are computed for 3 columns whatever the grid's column setting is, because the dock
        // always has three slots.
        val dockItemSize = HomeActionGridItemView.ItemSizes.computeSizes(requireActivity(), 3)
        val dockViewsArray = arrayOf(requireView().findViewById<DockItemView>(R.id.homeFragmentStartDockItemView), requireView().findViewById<DockItemView>(R.id.homeFragmentCenterDockItemView), requireView().findViewById<DockItemView>(R.id.homeFragmentEndDockItemView))

        dockViewsArray[1].adjustNotificationMargins()
        // The center slot's icon is 1.5 times larger; a 96x96 icon becomes 144x144 after
        // truncation to Int.
        val newImageSize = Point((dockItemSize.iconSize.x * 1.5).toInt(), (dockItemSize.iconSize.y * 1.5).toInt())
        val newItemSize = dockItemSize.copy(iconSize = newImageSize)
        dockViewsArray[1].setItemSize(newItemSize)
        var i = 0
        dockViewsArray.forEach {
            // Manual counter, because forEach provides no index.
            val index = i++
            if (it != dockViewsArray[1]) it.setItemSize(dockItemSize)
            it.setOnClickListener {
                // The action is read from the view when it is clicked, so a later bindAction
                // changes what the click does without a new listener.
                if (it is DockItemView) it.action?.let {
                    viewModel.handleAction(requireContext(), it)
                }
            }
            // With fewer than three dock apps, the later slots are left untouched by this call;
            // for example, two apps bind only the start and center slots.
            if (index >= 0 && index < dockApps.size) {
                it.bindAction(dockApps[index])
            }
        }
    }

    // =========================================
    // TOOLS

    private fun observeViewModel() {
        viewModel = HomeFragmentViewModel(requireActivity().application)
        viewModel.bindLifecycle(lifecycle)

        // StateHelper switches the views registered in onViewCreated to the emitted state.
        viewModel.status.observe(viewLifecycleOwner, { StateHelper.setState(this@HomeFragment2, it!!) })
        viewModel.actions.observe(viewLifecycleOwner, { actionsAdapter.setItems(it) })
        viewModel.dockApps.observe(viewLifecycleOwner, { updateDock(it!!) })
        viewModel.commands.observe(viewLifecycleOwner, { handleCommand(it) })
    }

    // =========================================
    // ACTIONITEMVIEW CALLBACK

    override fun onItemClick(item: HomeActionGridItemView, action: Action) {
        // Passes null when the host activity is not a HomeActivity.
        viewModel.setLastLocation((activity as? HomeActivity)?.lastLocation)
        viewModel.handleAction(requireContext(), action)
    }

    // ---

    override fun onDismiss(folderView: FolderView, wasShowing: Boolean) {
        // Restores the transparent status bar set in config, undoing the change made by
        // ShowFolder.
        updateSystemBars(statusBarColor = Color.TRANSPARENT)
    }
}
