/*
 * Shows the call log list through a view model shared at activity scope. StateHelper switches the
 * screen between state 1056 (list) and 1059 (loading or error). The view model drives the screen
 * through three LiveData streams: a view state, one-off events and the row list. The fragment
 * forwards permission results, load-more, delete and item actions back to it. This fragment
 * implements CallLogItemView.Listener and is passed to the HeaderFooterAdapter. Through that
 * listener it calls numbers, opens contact insertion and toggles the delete mode that rows read
 * through isDeleteMode.
 */
package com.briledor.android.modules.dialer.calllogs2

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.util.ApplicationLauncher
import app.util.PermissionUtils
import f.e.a.b.n.ui.showToast
import app.dialer.tabs.DialerStringRes
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import app.calllog.adapter.AggregatedCallLogView
import app.calllog.adapter.CallLogItemView
import app.calllog.adapter.DateItemView
import app.calllog.adapter.LoadMoreItemView
import app.dialer.calllog.ui.AggregatedCallLog
import app.dialer.calllog.ui.CallLogListItem
import app.state.helper.StateBuilder
import app.state.helper.StateHelper
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.ui.views.LoadingErrorView

class CallLogsFragment2 : BriledorFragment()
    , CallLogItemView.Listener
{
    // Starts false and is flipped only by onDeleteRequested.
    private var deleteMode = false

    // Scoped to the host activity, so the instance outlives this fragment's view. Other fragments
    // of that activity that ask for the same class get the same instance.
    private val viewModelDelegate = activityViewModels<CallLogsFragment2ViewModel>()
    private val adapter = HeaderFooterAdapter(
        CallLogItemView::class.java,
        EmptyItemView::class.java,
        EmptyItemView::class.java,
        this)

    override val config: BriledorFragment.Config
        get() = Config(layoutRes = LayoutIds.dialer_mod_fragment_call_logs)

    private fun getViewModel(): CallLogsFragment2ViewModel {
        return viewModelDelegate.value
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Blocked permissions are recorded only while attached. The view model receives the result
        // either way and decides what to emit next.
        activity?.let {
            PermissionUtils.saveBlockedPermissions(it, requestCode, permissions, grantResults)
        }

        getViewModel().onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View states: 1056 shows the call log list, 1059 the loading/error view
        StateBuilder.from(this).apply {
            add(1056, ViewIds.callLogsRecyclerView)
            add(1059, ViewIds.callLogsLoadingErrorView)
            // Starting on 1059 keeps the loading view visible until the first rows arrive.
            setDefault(1059)
            StateHelper.register(this)
        }

        requireView().findViewById<LoadingErrorView>(ViewIds.callLogsLoadingErrorView).apply {
            showLoading(messageRes = DialerStringRes.common_loading)
        }

        requireView().findViewById<RecyclerView>(ViewIds.callLogsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@CallLogsFragment2.adapter
        }

        requireView().findViewById<LoadingErrorView>(ViewIds.callLogsLoadingErrorView).apply {
            loadingErrorButton.setOnClickListener {
                // The retry button hands the permission request back to the view model, passing
                // the id of the error data shown (LoadingErrorView.id, not the view's own id).
                getViewModel().handlePermissionRequest(requireView().findViewById<LoadingErrorView>(ViewIds.callLogsLoadingErrorView).id)
            }
        }
    }

    override fun onEndIconClicked(callLogAggregatedItemView: AggregatedCallLogView, callLogListItem: CallLogListItem) {
        // Without a number nothing happens. Otherwise the insert-contact screen opens with the
        // number prefilled as the phone field.
        if (callLogListItem.aggregatedCallLog?.getNumber() != null) {
            val intent = Intent(Intent.ACTION_INSERT)
            intent.type = ContactsContract.RawContacts.CONTENT_TYPE
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, callLogListItem.aggregatedCallLog?.getNumber())
            ApplicationLauncher.startIntent(requireContext(), intent)
        }
    }

    private fun handleEvent(event: CallLogsFragment2ViewModel.CallLogsViewEvent) {
        when (event) {
            is CallLogsFragment2ViewModel.CallLogsViewEvent.ShowLoadingError -> {
                // Switching to 1059 first makes the view visible. A mode other than LOADING or
                // ERROR leaves its content unchanged.
                StateHelper.setState(this, 1059)
                if (event.loadingErrorData.mode == LoadingErrorView.Mode.LOADING) {
                    requireView().findViewById<LoadingErrorView>(ViewIds.callLogsLoadingErrorView).showLoadingData(event.loadingErrorData)
                } else if (event.loadingErrorData.mode == LoadingErrorView.Mode.ERROR) {
                    requireView().findViewById<LoadingErrorView>(ViewIds.callLogsLoadingErrorView).showErrorData(event.loadingErrorData)
                }
            }
            is CallLogsFragment2ViewModel.CallLogsViewEvent.AskPermissions -> {
                // The list is spread into varargs, and the answer comes back through
                // onRequestPermissionsResult.
                PermissionUtils.requestFragmentPermissions(this, event.requestCode, *event.permissions.toTypedArray())
            }
            is CallLogsFragment2ViewModel.CallLogsViewEvent.UpdateCallLogListItem -> {
                adapter.updateItem(event.callLogListItem)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getViewModel().bindLifecycle(lifecycle)
        // The observers use the fragment as owner, not its view lifecycle. They run from onCreate
        // until onDestroy, across view recreation.
        getViewModel().viewState.observe(this) { viewState ->
            StateHelper.setState(this@CallLogsFragment2, viewState)
        }
        getViewModel().events.observe(this) { event ->
            handleEvent(event)
        }
        getViewModel().callLogListItems.observe(this) { rows ->
            StateHelper.setState(this@CallLogsFragment2, 1056)
            adapter.setItems(rows)
        }
    }

    override fun onLoadMoreClicked(callLogLoadMoreItemView: LoadMoreItemView) {
        // Load next items
        getViewModel().loadCallLogs()
    }

    override fun onItemClicked(callLogAggregatedItemView: AggregatedCallLogView, aggregatedCallLog: AggregatedCallLog) {
        // A null or blank number shows a toast and places no call.
        if (aggregatedCallLog.getNumber().isNullOrBlank()) {
            showToast(requireContext(), textRes = DialerStringRes.dialer_no_phone_number)
            return
        }
        ApplicationLauncher.callNumber(requireContext(), aggregatedCallLog.getNumber())
    }

    override fun onDeleteClicked(callLogAggregatedItemView: AggregatedCallLogView, callLogListItem: CallLogListItem) {
        // The row must carry an aggregatedCallLog; the !! throws if it is null.
        getViewModel().deleteAggregatedCallLog(callLogListItem.aggregatedCallLog!!)
    }

    override val isDeleteMode: Boolean
        get() = deleteMode

    override fun canDelete(callLogListItem: CallLogListItem): Boolean {
        // Deletion is allowed only for the item the view model reports as the first one.
        return getViewModel().isFirstCallLogItem(callLogListItem)
    }

    override fun onDeleteRequested(callLogDateItemView: DateItemView, callLogListItem: CallLogListItem) {
        deleteMode = !deleteMode
        // Rebinding every row lets each one read the new isDeleteMode value.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with StateHelper.register in onViewCreated, so each view gets a fresh register.
        StateHelper.unregister(this)
    }
}
