/*
 * Shows a contacts list with a favourites header, a search bar and a letter scroll bar, all fed by
 * a ContactsListViewModel. onCreate builds the view model, pushes both configs into it, binds it
 * to the lifecycle and observes its live data. Errors go to the error view, state ids switch
 * visible views through StateHelper, actions are dispatched by handleViewModelEvent, and contact
 * pairs fill the adapter and then the scroll bar. onViewCreated registers the state ids and wires
 * the views. Search text, favourite toggles and permission results flow back into the view model.
 */
package com.briledor.android.modules.contacts.ui.list.v2.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.util.ApplicationLauncher
import app.util.LoggingUtils
import app.util.PermissionUtils
import f.e.a.b.n.ui.isKeyboardDownMeasured
import f.e.a.b.n.ui.isKeyboardUpMeasured
import f.e.a.b.n.ui.isPhone
import f.e.a.b.n.ui.normalize
import app.ui.dialog.BasicDialog
import com.briledor.android.launcher.R
import app.contact.model.Contact
import app.contact.model.ContactAccount
import app.contacts.list.view.ContactNameFormat
import app.contacts.details.base.DividerDecoration
import app.contacts.favorites.model.FavoriteContactsModel
import app.contacts.favorites.view.FavoriteContactLineItemView
import app.contacts.favorites.view.FavoriteContactsView
import app.state.helper.StateBuilder
import app.state.helper.StateHelper
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.ui.ContactSearchBarView
import com.briledor.android.library.ui.views.ErrorView
import com.briledor.android.modules.contacts.ui.list.v2.fragment.ContactsListViewModel.ViewAction

/**
 * The fragment is its own listener for list rows, the favourites header, the search bar and the
 * scroll bar text.
 */
open class ContactsListFragment : BriledorFragment(),
        FavoriteContactLineItemView.Listener, ContactSearchBarView.SearchBarListener,
        FavoriteContactsView.Listener, BriledorScrollBar.ItemTextProvider {

    /**
     * The same config is handed to the view model in onCreate.
     */
    override val config = BriledorFragment.Config(layoutRes = R.layout.contacts_module_fragment_contacts_list)

    /**
     * Each getter looks the view up again on every access through requireView, so it throws if
     * used before onViewCreated or after the view is destroyed.
     */
    private val contactsMainRecyclerView get() = requireView().findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
    private val searchMainContactsContactSearchBarView get() = requireView().findViewById<ContactSearchBarView>(R.id.searchMainContactsContactSearchBarView)
    private val contactsMainBriledorScrollBar get() = requireView().findViewById<BriledorScrollBar>(R.id.contactsMainBriledorScrollBar)
    private val errorContactsMainErrorView get() = requireView().findViewById<ErrorView>(R.id.errorContactsMainErrorView)

    /**
     * The view model receives this through applyFragmentData. The fragment itself reads
     * isFavoriteContactsVisible for the header, invalidateList as the adapter's force flag and
     * contactNameFormat as a fallback.
     */
    data class AdditionalConfig(
            val isFavoriteContactsVisible: Boolean = true,
            val contactNameFormat: ContactNameFormat = ContactNameFormat.FirstName,
            val contactsAccounts: List<ContactAccount>? = null,
            val invalidateList: Boolean = false,
            val askPermissions: Boolean = true
    )

    // Before onCreate the value is only kept; onCreate pushes the current value to the view model.
    open var additionalConfig: AdditionalConfig = AdditionalConfig()
        set(value) {
            // Logged before the assignment, so the message shows the previous value.
            LoggingUtils.logDebug("ContactsListFragment", ": SET=$field")
            field = value
            // Skipping the call until onCreate has run avoids touching the lateinit property while
            // it is uninitialized.
            if (::viewModel.isInitialized) viewModel.applyFragmentData(value)
        }

    /**
     * Built at construction, before any view exists; the fragment is passed twice, as row listener
     * and as header listener.
     */
    private val adapter = HeaderFooterAdapter<Contact,
            FavoriteContactLineItemView.Listener, FavoriteContactLineItemView,
            FavoriteContactsModel,
            FavoriteContactsView.Listener, FavoriteContactsView,
            SimpleItem,
            EmptyItemView.EmptyItemListener, EmptyItemView>(
            FavoriteContactLineItemView::class.java,
            FavoriteContactsView::class.java,
            EmptyItemView::class.java,
            this, this)

    /**
     * Adds nothing to the inherited behaviour.
     */
    override fun onFocusChanged(searchBarView: ContactSearchBarView, hasFocus: Boolean) {
        super.onFocusChanged(searchBarView, hasFocus)
    }

    /**
     * Both branches return the same value as viewModel.getSortOrder(). When the two differ, the
     * sort order is returned directly; when they match, the config value equals it. Needs the view
     * model, so it is only valid after onCreate.
     */
    override val contactNameFormat: ContactNameFormat get() {
        val value = if (viewModel.getSortOrder() != additionalConfig.contactNameFormat) {
            viewModel.getSortOrder()
        } else {
            additionalConfig.contactNameFormat
        }
        LoggingUtils.logDebug("ContactsListFragment", "value=$value")
        return value
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val activity = activity
        if (activity != null) {
            // Blocked permissions are recorded only while attached to an activity, but the view
            // model is informed in every case.
            PermissionUtils.saveBlockedPermissions(activity, requestCode, permissions, grantResults)
        }
        viewModel.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // State ids: 42 shows the progress bar, 44 the list with its scroll bar, 43 the error view
        // plus the list. 42 holds until stateLiveData sets another.
        val stateBuilder = StateBuilder.from(this)
        // 42: loading
        stateBuilder.add(42, R.id.progressContactsMainProgressBar)
        // 44: contacts shown
        stateBuilder.add(44, R.id.contactsMainRecyclerView)
        stateBuilder.add(44, R.id.contactsMainBriledorScrollBar)
        // 43: error shown above the list
        stateBuilder.add(43, R.id.errorContactsMainErrorView)
        stateBuilder.add(43, R.id.contactsMainRecyclerView)
        stateBuilder.add(43, R.id.contactsMainBriledorScrollBar)
        stateBuilder.setDefault(42)
        // Undone in onDestroyView, so registration follows the view's lifetime.
        StateHelper.register(stateBuilder)

        contactsMainRecyclerView.layoutManager = LinearLayoutManager(context)
        contactsMainRecyclerView.addItemDecoration(DividerDecoration(context))
        contactsMainRecyclerView.adapter = adapter
        searchMainContactsContactSearchBarView.listener = this
        searchMainContactsContactSearchBarView.attachedRecyclerView = contactsMainRecyclerView
        searchMainContactsContactSearchBarView.additionalButtonIcon = R.drawable.ic_add_contact_blue_48dp
        searchMainContactsContactSearchBarView.setAdditionalButtonContent(R.string.contacts_add_contact_button_text)

        // On phones the search button is hidden and the hint text is set instead.
        if (isPhone) {
            searchMainContactsContactSearchBarView.searchButtonVisible = false
            searchMainContactsContactSearchBarView.searchHint = getString(R.string.common_search)
        }
        contactsMainBriledorScrollBar.textProvider = this
        contactsMainBriledorScrollBar.attachRecyclerView(contactsMainRecyclerView)
        // Retrying asks the view model for the permissions tied to the error currently shown.
        errorContactsMainErrorView.setOnErrorViewClickListener {
            viewModel.requestPermissions(errorContactsMainErrorView.errorId)
        }
    }

    /**
     * Nullable measurements compared with == true treat null as false. Keyboard down in
     * THREE_LETTERS mode gives ONE_LETTER and stops. Otherwise, keyboard up in TWO_LETTERS mode
     * gives THREE_LETTERS. Every other combination leaves the mode unchanged.
     */
    private fun updateScrollBarConfiguration() {
        val keyboardDown = isKeyboardDownMeasured
        val keyboardUp = isKeyboardUpMeasured
        if (keyboardDown == true) {
            if (contactsMainBriledorScrollBar.configuration == BriledorScrollBar.LetterMode.THREE_LETTERS) {
                contactsMainBriledorScrollBar.configuration = BriledorScrollBar.LetterMode.ONE_LETTER
                return
            }
        }
        if (keyboardUp == true) {
            if (contactsMainBriledorScrollBar.configuration == BriledorScrollBar.LetterMode.TWO_LETTERS) {
                contactsMainBriledorScrollBar.configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Re-applied on resume, since keyboard state may have changed while paused.
        updateScrollBarConfiguration()
    }

    override fun onKeyboardShown() {
        // An open keyboard shrinks the visible list, so the scroll bar switches to three-letter
        // labels.
        contactsMainBriledorScrollBar.configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
    }

    override fun onKeyboardHidden() {
        contactsMainBriledorScrollBar.configuration = BriledorScrollBar.LetterMode.ONE_LETTER
    }

    /**
     * Actions of other types fall through and are ignored.
     */
    private fun handleViewModelEvent(action: ViewAction) {
        if (action is ViewAction.UpdateContact) {
            adapter.updateItem(action.contact)
        } else if (action is ViewAction.AskPermissions) {
            // 100: request code of the contacts permissions request
            PermissionUtils.requestFragmentPermissions(this,
                    100, *action.permissions)
        } else if (action is ViewAction.ShowErrorDialog) {
            // Both the message and the button text are resolved from the error with the current
            // context.
            BasicDialog.build(requireContext(),
                    message = action.error.getText(requireContext()),
                    positiveText = action.error.getButtonText(requireContext()))
        }
    }

    override fun shouldShowCancelButton(searchBarView: ContactSearchBarView): Boolean {
        // A cancel button is offered whenever the list state 44 is not showing, that is during
        // loading or an error.
        return StateHelper.currentState(this) != 44
    }

    /**
     * The favourites header is labelled "Aa". Any other item is cast to Contact, and its name is
     * chosen by contactNameFormat, lowercased and normalized. If the result starts with a to z or
     * 0 to 9 it is normalized once more and returned. An empty name, or one starting with '#',
     * yields "Zzzz".
     */
    override fun provideText(context: Context, listItem: BriledorScrollBar.ListItem): CharSequence {
        if (listItem is FavoriteContactsModel) {
            return "Aa"
        } else {
            val text = when (contactNameFormat) {
                ContactNameFormat.FirstName -> (listItem as Contact).names?.resolvePrimaryName().orEmpty()
                ContactNameFormat.LastName -> (listItem as Contact).names?.resolveAlternativeName().orEmpty()
            }
            return text.lowercase().normalize().let { name ->
                if (name.isNotEmpty()) {
                    (if (name.first() in 'a'..'z' || name.first() in '0'..'9') {
                        name.normalize()
                    } else "Zzzz")
                } else "Zzzz"
            }
        }
    }

    override fun onItemClicked(contactLineItemView: FavoriteContactLineItemView,
                               contact: Contact) {
        // Contacts without an id are ignored; the id is widened to Long for the launcher.
        contact.id?.let { contactId ->
            ApplicationLauncher.openContactDetails(requireContext(), contactId.toLong())
        }
    }

    override fun onFavoriteClicked(contactLineItemView: FavoriteContactLineItemView,
                                   contact: Contact) {
        // Toggling is left to the view model, which may answer with ViewAction.UpdateContact.
        viewModel.invertFavoriteContact(contact)
    }

    override fun onContactClicked(favoriteContact: Contact) {
        favoriteContact.id?.let { contactId ->
            ApplicationLauncher.openContactDetails(requireContext(), contactId.toLong())
        }
    }

    override fun onSearchTextChanged(searchBarView: ContactSearchBarView, searchText: String) {
        // The extra button shows a close icon while text is present and an add-contact icon when
        // empty. Every change, including clearing, is sent as the query.
        if (searchText.isNotEmpty()) {
            searchBarView.additionalButtonIcon = R.drawable.ic_close_blue_48dp
        } else {
            searchBarView.additionalButtonIcon = R.drawable.ic_add_contact_blue_48dp
        }
        viewModel.setSearchQuery(searchText)
    }

    override fun onAdditionalButtonClick(searchBarView: ContactSearchBarView) {
        // This one button either clears the search or starts contact creation, matching the icon
        // set in onSearchTextChanged.
        if (searchBarView.searchText.isNotEmpty()) {
            searchBarView.clearSearchText()
        } else {
            ApplicationLauncher.createContact(searchBarView.context)
        }
    }

    /**
     * Assigned in onCreate; any earlier access throws.
     */
    private lateinit var viewModel: ContactsListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: configs are applied before bindLifecycle, so the view model starts with
        // the right settings before observers attach.
        viewModel = ContactsListViewModel(requireActivity().application)
        viewModel.applyConfig(config)
        viewModel.applyFragmentData(additionalConfig)
        viewModel.bindLifecycle(lifecycle)
        viewModel.errorLiveData.observe(this, Observer { errorData ->
            errorContactsMainErrorView.showErrorData(errorData)
        })
        viewModel.stateLiveData.observe(this, Observer { state ->
            StateHelper.setState(this, state)
        })
        viewModel.actionLiveData.observe(this, Observer { action ->
            handleViewModelEvent(action)
        })

        // The pair holds favourites first and list items second. With no items the header is
        // disabled even if the config asks for it. The adapter's merged list, header included,
        // becomes the scroll bar data, and invalidateList forces a full refresh.
        viewModel.contactsLiveData.observe(this, Observer {
            val adapterItems = it.second
            val favoriteContacts = it.first
            val header = FavoriteContactsModel(
                    contacts = favoriteContacts.toList(),
                    enabled = if (adapterItems.isEmpty()) false else additionalConfig.isFavoriteContactsVisible
            )
            contactsMainBriledorScrollBar.setItems(
                    data = adapter.setItems(
                            itemsParam = adapterItems,
                            header = header,
                            force = additionalConfig.invalidateList
                    ) as List<BriledorScrollBar.ListItem>
            )
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors bindLifecycle from onCreate.
        viewModel.unbindLifecycle(lifecycle)
    }

    override fun onDestroyView() {
        // Unregistered before super so the state views are released while the view still exists.
        StateHelper.unregister(this)
        super.onDestroyView()
    }

}
