/*
 * Shows the dialer's favorite contacts, switching between a loading/error view and a list through
 * StateHelper states. FavoriteContactsViewModel drives the screen. The fragment starts a load on
 * every resume and on every permission result, then reacts to two LiveData streams: one carries
 * the contact list, the other carries permission requests or loading/error data. State
 * registration spans onViewCreated to onDestroyView, while both observers are attached once in
 * onCreate with the fragment as owner. Row clicks go back to the view model, and the footer click
 * switches to the contacts tab.
 */
package com.briledor.android.modules.dialer.contacts

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.util.PermissionUtils
import app.contact.model.AndroidContact
import app.contacts.details.base.DividerDecoration
import app.contacts.list.view.AddRemoveItemView
import app.contacts.list.view.FavoriteContactView
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import app.state.helper.StateBuilder
import app.state.helper.StateHelper
import com.briledor.android.library.ui.views.LoadingErrorView
import com.briledor.android.modules.dialer.common.AbstractDialerFragment

/**
 * The fragment is its own listener for contact rows and for the footer row, and the empty-item row
 * gets a null listener.
 */
class FavoriteContactsFragment : AbstractDialerFragment(), FavoriteContactView.Listener,
    AddRemoveItemView.Listener {

    // region [ Fields ]

    private val contactsAdapter = HeaderFooterAdapter<AndroidContact, FavoriteContactView.Listener, FavoriteContactView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView, AddRemoveItemView.AddRemoveItemModel, AddRemoveItemView.Listener, AddRemoveItemView>(
        FavoriteContactView::class.java, EmptyItemView::class.java, AddRemoveItemView::class.java,
        this,
        null,
        this
    )

    // endregion [ Fields ]

    // region [ ViewModel ]

    private val viewModel: FavoriteContactsViewModel by viewModels()

    // endregion [ ViewModel ]

    // region [ Lifecycle ]

    override fun getLayoutId() = LayoutIds.dialer_mod_fragment_favorite_contacts

    /**
     * Records the outcome with PermissionUtils only while attached to an activity, then forwards
     * it to the view model, which reloads the favorites whatever the request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activity?.let { PermissionUtils.saveBlockedPermissions(it, requestCode, permissions, grantResults) }
        viewModel.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Each load first posts loading data, so the loading/error view returns before a fresh
        // result replaces it.
        viewModel.loadFavoriteContacts()
    }

    // endregion [ Lifecycle ]

    // region [ Views ]

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loadingErrorViewId = ViewIds.favoriteContactsLoadingErrorView
        // Starts in loading mode, so the default state shows loading until the view model posts
        // its first event.
        requireView().findViewById<LoadingErrorView>(loadingErrorViewId)
            .data = LoadingErrorView.Data(mode = LoadingErrorView.Mode.LOADING)
        StateBuilder.from(this).run {

            // Views states (1059: loading/error, 1056: contacts list)
            add(1059, loadingErrorViewId)
            val recyclerViewId = ViewIds.recyclerViewFavoriteContacts
            add(1056, recyclerViewId)
            // The loading/error view stays visible until contacts arrive.
            setDefault(1059)
            // Paired with StateHelper.unregister in onDestroyView.
            StateHelper.register(this)

            // Contacts list
            val recyclerView = requireView().findViewById<RecyclerView>(recyclerViewId)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.addItemDecoration(DividerDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
            recyclerView.adapter = contactsAdapter

            // Loading/Error view
            val errorView = requireView().findViewById<LoadingErrorView>(loadingErrorViewId)
            // The view model acts only on id 1, the permission error, by re-requesting or opening
            // app settings. Ids 2 and 3 do nothing.
            errorView.buttonOnClickListener = { data -> viewModel.onButtonClicked(data) }
        }
    }

    // endregion [ Views ]

    // region [ Bondings ]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null is skipped, and an empty list never arrives here because the view model posts error
        // id 2 instead.
        viewModel.contacts.observe(this) { contacts ->
            // When favorite contacts are received, we show them in the recycler view
            contacts?.let {
                StateHelper.setState(this, 1056)
                // The add/remove footer follows the contacts and routes its click to
                // onAddRemoveClick.
                contactsAdapter.setItems(
                    it,
                    footer = AddRemoveItemView.AddRemoveItemModel()
                )
            }
        }

        viewModel.uiEvents.observe(this) { event ->
            when (event) {
                is FavoriteContactsViewModel.UiEvent.RequestPermissions -> {
                    // Request code 809 comes back through onRequestPermissionsResult, which
                    // triggers another load.
                    PermissionUtils.requestFragmentPermissions(
                        this,
                        event.requestCode,
                        event.permissions
                    )
                }
                is FavoriteContactsViewModel.UiEvent.ShowLoadingError -> {
                    // The data is set before switching to state 1059, so the view appears with its
                    // new content.
                    requireView().findViewById<LoadingErrorView>(ViewIds.favoriteContactsLoadingErrorView)
                        .data = event.data
                    StateHelper.setState(this, 1059)
                }
            }
        }

    }

    override fun onDestroyView() {
        StateHelper.unregister(this)
        super.onDestroyView()
    }

    // endregion [ Bondings ]

    // region [ Listener ]

    override fun onAddRemoveClick(addRemoveItemView: AddRemoveItemView) {
        (getDialerActivity())?.showFragment(AbstractDialerFragment.DialerTab.CONTACTS)
    }

    /**
     * The view model calls directly when there is exactly one number, opens contact details for
     * two or more, and shows a toast when there are none.
     */
    override fun onContactClick(contactItemView: FavoriteContactView, androidContact: AndroidContact) {
        viewModel.callContact(androidContact)
    }

    // endregion [ Listener ]

}
