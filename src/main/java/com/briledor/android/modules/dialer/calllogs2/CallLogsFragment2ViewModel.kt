package com.briledor.android.modules.dialer.calllogs2

import android.Manifest
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.util.ApplicationLauncher
import app.util.PermissionUtils
import app.util.launchIo
import app.util.DateUtils.startOfDay
import app.util.updateLiveData
import app.dialer.tabs.DialerStringRes
import app.dialer.calllog.ui.AggregatedCallLog
import app.dialer.calllog.ui.CallLogListItem
import app.dialer.calllog.ui.CallLogListItem.ItemType
import app.calllog.aggregation.CallLogsWorker
import app.calllog.aggregation.CallLogAggregator
import com.briledor.android.library.ui.views.LoadingErrorView
import com.briledor.android.library.utils.BaseAndroidViewModel
import com.briledor.android.modules.contacts.workers.ContactsGetWorker

/**
 * Loads call-logs in pages of 100 and inserts a date item at each day change. Store access and
 * contact lookups run on the IO dispatcher.
 */
class CallLogsFragment2ViewModel(application: Application) : BaseAndroidViewModel(application) {
    companion object {
        /**
         * All of these must be granted before any call-log is loaded.
         */
        val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
    }

    sealed class CallLogsViewEvent {
        data class AskPermissions(val requestCode: Int, val permissions: List<String>) : CallLogsViewEvent()
        data class ShowLoadingError(val loadingErrorData: LoadingErrorView.Data) : CallLogsViewEvent()
        data class UpdateCallLogListItem(val callLogListItem: CallLogListItem) : CallLogsViewEvent()
    }

    private var permissionRequested: Boolean = false
    val viewState: MutableLiveData<Int> = MutableLiveData()
    val events: MutableLiveData<CallLogsViewEvent> = MutableLiveData()
    val callLogListItems: MutableLiveData<List<CallLogListItem>> = MutableLiveData()


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeActions() {
        when {
            PermissionUtils.areAllPermissionsGranted(requireApplication(), *REQUIRED_PERMISSIONS) -> {
                // A missing or empty list gets a full first load. Otherwise a refresh keeps the
                // depth already loaded.
                if (callLogListItems.value.isNullOrEmpty()) {
                    this.loadCallLogs()
                } else {
                    this.refreshCallLogs()
                }
            }
            // Permissions are asked at most once per ViewModel. Later resumes without every
            // permission show the error view.
            !permissionRequested && PermissionUtils.isAnyPermissionAskable(requireApplication(), *REQUIRED_PERMISSIONS) -> {
                permissionRequested = true
                events.updateLiveData(CallLogsViewEvent.AskPermissions(requestCode = 1993, permissions = REQUIRED_PERMISSIONS.asList()))
            }
            else -> events.updateLiveData(CallLogsViewEvent.ShowLoadingError(LoadingErrorView.Data(mode = LoadingErrorView.Mode.ERROR, id = 1, titleRes = DialerStringRes.dialer_mod_error_permissions_needed, messageRes = DialerStringRes.dialer_mod_call_logs_error_no_permissions_message, buttonRes = DialerStringRes.common_next, isButtonVisible = true)))
        }
    }

    fun deleteAggregatedCallLog(aggregatedCallLog: AggregatedCallLog) {
        launchIo {
            CallLogAggregator.deleteAggregatedCallLog(ctx = requireApplication(), aggregatedCallLog = aggregatedCallLog)

            // This requires a published list. It is read after the store removal has finished.
            val callLogListItems = this@CallLogsFragment2ViewModel.callLogListItems.value!!.toMutableList()

            // Also remove the date item when the removed call-log was the only one of its day
            var itemIndex = callLogListItems.indexOfFirst { it.aggregatedCallLog == aggregatedCallLog }
            if (itemIndex >= 0 && itemIndex < callLogListItems.size) {
                val previousListItem = callLogListItems.getOrNull(itemIndex - 1)
                val nextListItem = callLogListItems.getOrNull(itemIndex + 1)

                // The date item above is dropped only when this entry sits alone between two
                // dates, between a date and the load-more button, or after a date at the end.
                if (previousListItem?.type == ItemType.DATE && (nextListItem == null || nextListItem.type == ItemType.DATE || nextListItem.type == ItemType.LOAD_MORE)) {
                    // The entry goes first so the date still sits at itemIndex - 1. Removing the
                    // date first would shift the entry down to itemIndex - 1.
                    callLogListItems.removeAt(itemIndex)
                    callLogListItems.removeAt(itemIndex - 1)
                } else {
                    callLogListItems.removeAt(itemIndex)
                }
            } else {
                // Not in the list shown now (a refresh replaced it), which may still hold the
                // deleted calls: it is reloaded from the store instead.
                refreshCallLogs()
                return@launchIo
            }

            updateCallLogListItems(callLogListItems = callLogListItems)
        }
    }

    /**
     * This collects only aggregated entries, in list order, skipping date and load-more items.
     */
    fun getAggregatedCallLogs(): MutableList<AggregatedCallLog> =
            mutableListOf<AggregatedCallLog>().also { result -> callLogListItems.value?.forEach { if (it.type == ItemType.AGGREGATED_CALL_LOG) result.add(it.aggregatedCallLog!!) } }

    fun handlePermissionRequest(errorId: Int?) {
        // 1 is the code of the missing-permissions error data built in onResumeActions.
        if (errorId == 1) {
            if (PermissionUtils.isAnyPermissionAskable(requireApplication(), *REQUIRED_PERMISSIONS)) {
                events.updateLiveData(CallLogsViewEvent.AskPermissions(requestCode = 1993, permissions = REQUIRED_PERMISSIONS.asList()))
            } else {
                ApplicationLauncher.openAppSettings(requireApplication(), requireApplication().packageName)
            }
        }
    }

    /**
     * True for the first item of the list, the top date item, which carries the delete-mode icon.
     */
    fun isFirstCallLogItem(callLogListItem: CallLogListItem) = callLogListItem == callLogListItems.value!!.first()

    fun loadCallLogs() {
        // When items are already shown, viewState is signalled instead of the loading
        // view, so the list stays visible.
        if (callLogListItems.value?.isNotEmpty() == true) {
            viewState.updateLiveData(1056)
        } else {
            events.updateLiveData(CallLogsViewEvent.ShowLoadingError(LoadingErrorView.Data(mode = LoadingErrorView.Mode.LOADING, id = 90, titleRes = DialerStringRes.common_loading)))
        }

        // Load the call-logs in background
        launchIo {
            // Skip is counted in single call-logs, not aggregated entries. Two entries holding 3
            // and 2 calls give skip = 5.
            val currentLoadedCount = callLogListItems.value.orEmpty().sumOf { it.aggregatedCallLog?.callLogs?.size ?: 0 }
            val aggregatedCallLogs = CallLogAggregator.getAggregatedCallLogs(requireApplication(), offset = currentLoadedCount, limit = 100)

            val newLoadedCount = aggregatedCallLogs.sumOf { it.callLogs.size }

            // Recreate the list of call-log items
            val newCallLogListItems = mutableListOf<CallLogListItem>()

            // Last added date item
            var lastDate: CallLogListItem? = null

            // Add the already loaded and the new aggregated call-logs to the list
            val allAggregatedCallLogs = getAggregatedCallLogs()
            // Loaded entries come first and the new page follows. All date items are rebuilt, so a
            // day split across two pages ends up under one date.
            allAggregatedCallLogs.addAll(aggregatedCallLogs)
            allAggregatedCallLogs.forEachIndexed { index, aggregatedCallLog ->
                if (!(newCallLogListItems.getOrNull(index - 1) != null && lastDate?.date == startOfDay(aggregatedCallLog.getFirstDate()))) {
                    // Taken for the first entry, since nothing precedes index 0, and again
                    // whenever the start of day changes. Same-day entries share one date only when
                    // they are adjacent.
                    lastDate = CallLogListItem(type = ItemType.DATE, date = startOfDay(aggregatedCallLog.getFirstDate()))
                    newCallLogListItems.add(lastDate!!)
                }

                newCallLogListItems.add(CallLogListItem(type = ItemType.AGGREGATED_CALL_LOG, aggregatedCallLog = aggregatedCallLog))
            }

            // Add a button to load more entries if a full page of call-logs was loaded
            if (newLoadedCount == 100) {
                // Only a page of exactly 100 call-logs offers more. A shorter page means the store
                // ran out.
                newCallLogListItems.add(CallLogListItem(type = ItemType.LOAD_MORE))
            }

            // Update the list of call-log items (with new item)
            updateCallLogListItems(callLogListItems = newCallLogListItems)

            // Update call-log list items Android contacts
            fillContactInfo(callLogListItems = newCallLogListItems)

            // Save the call-logs
            CallLogAggregator.markAggregatedCallLogsRead(ctx = requireApplication(), aggregatedCallLogs = allAggregatedCallLogs)
        }
    }

    fun refreshCallLogs() {
        viewState.updateLiveData(1056)

        // Load the call-logs in background
        launchIo {
            val loadedCallLogListItems = this@CallLogsFragment2ViewModel.callLogListItems.value.orEmpty()
            // With 120 call-logs loaded, this reloads the first 130 from the start, so new calls
            // appear on top and the loaded depth is kept.
            val currentLoadedCount = loadedCallLogListItems.sumOf { it.aggregatedCallLog?.callLogs?.size ?: 0 }

            // Reload the already loaded call-logs plus 10 to include new calls
            val aggregatedCallLogs = CallLogAggregator.getAggregatedCallLogs(ctx = requireApplication(), offset = 0, limit = currentLoadedCount + 10)

            // Recreate the list of call-logs
            val newCallLogListItems = mutableListOf<CallLogListItem>()

            // Last added date item
            var lastDate: CallLogListItem? = null

            // Add aggregated call-logs to the list
            aggregatedCallLogs.forEachIndexed { index, aggregatedCallLog ->
                if (!(newCallLogListItems.getOrNull(index - 1) != null && lastDate?.date == startOfDay(aggregatedCallLog.getFirstDate()))) {
                    lastDate = CallLogListItem(type = ItemType.DATE, date = startOfDay(aggregatedCallLog.getFirstDate()))
                    newCallLogListItems.add(lastDate!!)
                }

                newCallLogListItems.add(CallLogListItem(type = ItemType.AGGREGATED_CALL_LOG, aggregatedCallLog = aggregatedCallLog))
            }

            // Keep the button to load more entries if the previous list had one
            if (callLogListItems.value?.any { it.type == ItemType.LOAD_MORE } == true) {
                // This refresh cannot tell whether more call-logs exist, so it keeps the button
                // only if the previous list had one.
                newCallLogListItems.add(CallLogListItem(type = ItemType.LOAD_MORE))
            }

            // Update the list of call-log items (with new item)
            updateCallLogListItems(callLogListItems = newCallLogListItems)

            // Update call-log list items Android contacts
            fillContactInfo(callLogListItems = newCallLogListItems)

            // Save the call-logs
            CallLogAggregator.markAggregatedCallLogsRead(ctx = requireApplication(), aggregatedCallLogs = aggregatedCallLogs)
        }
    }

    fun updateCallLogListItems(callLogListItems: List<CallLogListItem>) {
        this.callLogListItems.updateLiveData(callLogListItems)

        // Show the empty state when the list has no call-log
        if (callLogListItems.none { it.type == ItemType.AGGREGATED_CALL_LOG }) {
            // A list holding only date or load-more items also counts as empty.
            events.updateLiveData(CallLogsViewEvent.ShowLoadingError(LoadingErrorView.Data(mode = LoadingErrorView.Mode.ERROR, id = 91, titleRes = DialerStringRes.dialer_call_logs_empty_list_text)))
        }
    }

    fun fillContactInfo(callLogListItems: List<CallLogListItem>) {
        // Link call-logs to their matching Android contacts if needed
        for (callLogListItem in callLogListItems) {
            // Date and load-more items carry no aggregated call-log.
            val aggregatedCallLog = callLogListItem.aggregatedCallLog ?: continue

            // Skip call-log with no number
            if (aggregatedCallLog.getNumber() == null) continue

            // Discard call-logs with existing data
            if (aggregatedCallLog.getPhotoUri() != null && aggregatedCallLog.getDisplayName() != null) {
                continue
            }

            // Find the first matching contacts
            val androidContacts = ContactsGetWorker.findContactsByPhone(context = requireApplication(), phone = aggregatedCallLog.getNumber()!!)
            // Only the first contact matching the number is used. With no match, the entry is left
            // unchanged.
            val androidContact = androidContacts?.firstOrNull() ?: continue

            var dataUpdated = false
            // Every call-log of the group is linked and updated on its own, when its own cached
            // name or photo is missing.
            aggregatedCallLog.callLogs.forEach { callLog ->
                callLog.androidContact = androidContact

                // Update the call-log when the contact brings a missing name or photo
                val contactUpdated =
                        callLog.cachedName.isNullOrBlank() && androidContact.names?.displayName != null
                                || callLog.cachedPhotoUri == null && androidContact.photo?.uri != null
                                || callLog.cachedPhotoUri == null && androidContact.photo?.thumbnailUri != null

                if (contactUpdated) {
                    CallLogsWorker.updateCallLogWithAndroidContact(ctx = requireApplication(), callLog = callLog)
                    dataUpdated = true
                }
            }

            // One event per list item, however many of its call-logs were updated.
            if (dataUpdated) {
                events.updateLiveData(CallLogsViewEvent.UpdateCallLogListItem(callLogListItem = callLogListItem))
            }
        }
    }
}
