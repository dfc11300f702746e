/*
 * Screen where the user picks which contact accounts to display and hands the chosen account types
 * back to the host activity. The fragment shares an activity-scoped view model, observes its
 * account list to fill the recycler adapter, and observes its events to refresh rows or finish.
 * Row selection changes go to the view model, which reselects every account if none is left
 * selected. The validate toolbar item asks the view model to finish, and the fragment puts the
 * resulting types into the result Intent. Observers are registered in onCreate and the recycler is
 * wired in onViewCreated; the adapter is a field, so items set before the view exists are kept.
 */
package com.briledor.android.modules.contacts.preferences.contactaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.account.model.ContactAccountViewData
import app.contacts.account.view.ContactAccountView
import app.ui.recycler.headerfooter.EmptyItemView
import app.resources2.AppDrawables
import app.resources2.AppIds
import app.resources2.AppLayouts
import app.resources2.AppStrings
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.components.toolbar.ToolbarItemView

class DisplayedContactAccountsFragment2 : BriledorFragment(),
    ToolbarItemView.ItemClickListener,
    ContactAccountView.Listener {

    /**
     * Scoped to the host activity, so the loaded list and selection survive this fragment being
     * recreated.
     */
    private val viewModel: DisplayedContactAccountsFragmentViewModel2 by activityViewModels()

    override val config: Config
        get() = Config(
            layoutRes = AppLayouts.contacts_mod_fragment_displayed_contact_accounts_2,
            fullScreen = true,
            toolbar = true,
        )

    /**
     * Rows use ContactAccountView with this fragment as their listener. The header and footer
     * slots use EmptyItemView.
     */
    private val adapter = HeaderFooterAdapter<
            ContactAccountViewData,
            ContactAccountView.Listener,
            ContactAccountView,
            SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView,
            SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView>(
        ContactAccountView::class.java,
        EmptyItemView::class.java,
        EmptyItemView::class.java,
        this
    )

    /**
     * Registered as the listener of the validate item (id 1). The item argument is not checked, so
     * any click routed here finishes with the current selection.
     */
    override fun onItemClick(toolbarItemView: ToolbarItemView, item: ToolbarItemView.Item) {
        viewModel.finishWithSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarView?.apply {
            setTitle(AppStrings.contacts_mod_displayed_contact_accounts_title)
            addBackItem(
                id = 2,
                labelRes = AppStrings.common_cancel,
            )
            addEndItem(
                ToolbarItemView.Item(
                    id = 1,
                    labelRes = AppStrings.common_valid,
                    iconRes = AppDrawables.contacts_mod_ic_contact_accounts_validation,
                    listener = this@DisplayedContactAccountsFragment2
                )
            )
        }

        // The lookup is nullable, so a layout without this id leaves the list unwired instead of
        // throwing.
        val contactAccountsRecyclerView: RecyclerView? = requireView().findViewById(AppIds.contactAccountsRecyclerView)
        contactAccountsRecyclerView?.apply {
            adapter = this@DisplayedContactAccountsFragment2.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model's ON_CREATE handler loads the accounts. It skips the load when the shared
        // view model already holds a list.
        viewModel.bindLifecycle(lifecycle)
        // Observes with the fragment lifecycle rather than the view lifecycle. Registering here in
        // onCreate therefore happens once per fragment instance.
        viewModel.contactAccounts.observe(this) { contactAccounts ->
            adapter.setItems(contactAccounts)
        }
        viewModel.events.observe(this) {
            handleEvent(it)
        }
    }

    /**
     * The changed row is ignored, and the view model re-checks the whole list. Unselecting the
     * last account makes every account selected again.
     */
    override fun onSelectionChanged(contactAccountViewData: ContactAccountViewData) {
        viewModel.selectAllIfNoneSelected()
    }

    private fun handleEvent(event: DisplayedContactAccountsFragmentViewModel2.ContactAccountsEvent) {
        when (event) {
            is DisplayedContactAccountsFragmentViewModel2.ContactAccountsEvent.AllSelected -> {
                // The view model flips isSelected on the existing items in place without posting a
                // new list, so only a full refresh redraws them.
                adapter.notifyDataSetChanged()
            }
            is DisplayedContactAccountsFragmentViewModel2.ContactAccountsEvent.FinishForResult -> {
                // Yields an empty array when no account is selected or the list never loaded.
                val result = Intent().apply {
                    putExtra("extraSelectedContactAccountTypes", event.contactAccountTypes.toTypedArray())
                }
                // Does nothing if the fragment is detached from its activity.
                activity?.setResult(Activity.RESULT_OK, result)
                activity?.finish()
            }
        }
    }

}
