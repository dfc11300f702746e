/*
 * Shows a contact list with a favorites header, a search box in the toolbar and a letter scroll
 * bar beside the list. A ContactsListViewModel created in onCreate does the loading, and the
 * fragment observes its error, state, action and contacts streams. Results from those streams go
 * into a HeaderFooterAdapter and the scroll bar. Search text, favorite toggles, error-view clicks
 * and permission results are passed back to the view model, while contact taps and the add button
 * open other screens. The observers call requireView, so they rely on data arriving only while the
 * view exists.
 */
package com.briledor.android.modules.contacts.ui.list.v2.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.search.view.SearchView
import app.ui.dialog.BasicDialog
import app.util.ApplicationLauncher
import app.util.PermissionUtils
import f.e.a.b.n.ui.normalize
import com.briledor.android.launcher.R
import app.contact.model.Contact
import app.contacts.details.base.DividerDecoration
import app.contacts.favorites.model.FavoriteContactsModel
import app.contacts.favorites.view.FavoriteContactLineItemView
import app.contacts.favorites.view.FavoriteContactsView
import app.contacts.list.view.ContactNameFormat
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.components.scrollbar.BriledorScrollBarNewStyle
import com.briledor.android.library.components.toolbar.ToolbarItemView
import com.briledor.android.library.ui.views.ErrorView
import com.briledor.android.modules.contacts.ui.list.v2.fragment.ContactsListViewModel.ViewAction
import app.state.helper.StateBuilder
import app.state.helper.StateHelper
import java.util.Locale

open class ContactsListNewDesignFragment :
        BriledorFragment(),
        ToolbarItemView.ItemClickListener,
        FavoriteContactLineItemView.Listener,
        FavoriteContactsView.Listener,
        BriledorScrollBar.ItemTextProvider,
        SearchView.Listener {

    /**
     * The same config object is also handed to the view model in onCreate.
     */
    override val config = BriledorFragment.Config(layoutRes = R.layout.contacts_module_fragment_contacts_list_new_design,
            menu = false, toolbar = true)

    /**
     * Assigned in onCreate; provideText and contactNameFormat read it, so they must not run before
     * then.
     */
    private lateinit var viewModel: ContactsListViewModel
    /**
     * Open so a subclass can supply its own values; it is read again by the contacts observer on
     * every emission, for header visibility and the force flag.
     */
    open var additionalConfig = ContactsListFragment.AdditionalConfig()

    /**
     * Contact rows, a FavoriteContactsModel header and an EmptyItemView footer; the fragment
     * listens to row and header events, and no footer listener is given.
     */
    private val adapter = HeaderFooterAdapter<Contact, FavoriteContactLineItemView.Listener, FavoriteContactLineItemView,
            FavoriteContactsModel, FavoriteContactsView.Listener, FavoriteContactsView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView>(
            itemViewClazz = FavoriteContactLineItemView::class.java,
            headerViewClazz = FavoriteContactsView::class.java,
            footerViewClazz = EmptyItemView::class.java,
            itemListener = this,
            headerListener = this)

    companion object {
        // Sent with the permission request and handed back with the results to both
        // saveBlockedPermissions and the view model.
        private const val REQUEST_CODE_PERMISSIONS = 100
        // Matched against the toolbar item id in onItemClick.
        private const val NEW_CONTACT_ITEM_ID = 745
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ContactsListViewModel(requireActivity().application)
        // additionalConfig reaches the view model only here, so later changes to it are not passed on
        // until the next onCreate.
        viewModel.applyConfig(config = config)
        viewModel.applyFragmentData(additionalConfig)
        // Paired with unbindLifecycle in onDestroy.
        viewModel.bindLifecycle(lifecycle)

        viewModel.errorLiveData.observe(this) { error ->
            val errorView = requireView().findViewById<ErrorView>(R.id.errorContactsMainErrorView)
            errorView.showErrorData(error)
        }

        viewModel.stateLiveData.observe(this) { state -> StateHelper.setState(this, state) }

        viewModel.actionLiveData.observe(this) { action: ViewAction -> handleAction(action) }

        // The first list feeds the favorites header and the second the main rows. The header shows
        // only if the main list is non-empty and the config allows it, so favorites with an empty
        // main list stay hidden.
        viewModel.contactsLiveData.observe(this) { pair: Pair<List<Contact>, List<Contact>> ->
            val headerModel = FavoriteContactsModel(pair.first.toList(), if (pair.second.isNotEmpty()) { additionalConfig.isFavoriteContactsVisible } else { false })

            // setItems returns the combined list, header included, which the scroll bar needs
            // below.
            val items = adapter.setItems(itemsParam = pair.second, header = headerModel, force = additionalConfig.invalidateList)

            val scrollBar = requireView().findViewById<BriledorScrollBarNewStyle>(R.id.contactsMainBriledorScrollBar)
            // The scroll bar receives the adapter's full item list, header included, so every
            // entry must implement BriledorScrollBar.ListItem.
            @Suppress("UNCHECKED_CAST")
            scrollBar.setItems(items as List<BriledorScrollBar.ListItem>)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Groups the progress bar, list and error views by display state and starts in the progress state
        val stateViews = StateBuilder.from(this)
        stateViews.add(42, R.id.progressContactsMainProgressBar)
        // The recycler view is added under two state ids, so it belongs to both of those groups.
        stateViews.add(44, R.id.contactsMainRecyclerView)
        stateViews.add(44, R.id.contactsMainBriledorScrollBar)
        stateViews.add(43, R.id.errorContactsMainErrorView)
        stateViews.add(43, R.id.contactsMainRecyclerView)
        stateViews.setDefault(42)
        StateHelper.register(stateViews)

        val listView = requireView().findViewById<RecyclerView>(R.id.contactsMainRecyclerView)
        listView.layoutManager = LinearLayoutManager(context)
        listView.addItemDecoration(DividerDecoration(context, DividerItemDecoration.VERTICAL, true))
        listView.adapter = adapter

        // With itself as text provider, the scroll bar asks provideText for the label of each
        // item.
        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.contactsMainBriledorScrollBar).textProvider = this
        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.contactsMainBriledorScrollBar).attachRecyclerView(requireView().findViewById(R.id.contactsMainRecyclerView))

        requireView().findViewById<ErrorView>(R.id.errorContactsMainErrorView).setOnErrorViewClickListener {
            // The error view's own errorId tells the view model which permissions to request
            // again.
            viewModel.requestPermissions(requireView().findViewById<ErrorView>(R.id.errorContactsMainErrorView).errorId)
        }

        // Without a toolbar there is neither a search box nor an add-contact button.
        toolbarView?.let { toolbarView ->
            toolbarView.setSearchView(listener = this, logoSearch = R.drawable.ic_contacts_light_24)

            toolbarView.addEndItem(ToolbarItemView.Item(id = NEW_CONTACT_ITEM_ID,
                    labelRes = R.string.contacts_module_new_contact,
                    iconRes = R.drawable.ic_baseline_contact_add_dark_24,
                    listener = this))
        }
    }

    override fun onKeyboardShown() {
        // With the keyboard up, the scroll bar switches to three-letter labels and returns to one
        // letter when it hides.
        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.contactsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
    }

    override fun onKeyboardHidden() {
        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.contactsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.ONE_LETTER
    }

    override fun onSearchTextChanged(searchView: SearchView, searchText: String) {
        super.onSearchTextChanged(searchView, searchText)
        // Each text change goes straight to the view model, which produces the filtered list.
        viewModel.setSearchQuery(searchText)
    }

    override fun onItemClick(toolbarItemView: ToolbarItemView, item: ToolbarItemView.Item) {
        when (item.id) {
            // Other item ids are ignored.
            NEW_CONTACT_ITEM_ID -> ApplicationLauncher.createContact(requireActivity())
            else -> Unit
        }
    }

    override fun onFocusChanged(searchView: SearchView, hasFocus: Boolean) = super.onFocusChanged(searchView, hasFocus)

    override fun onItemClicked(view: FavoriteContactLineItemView, item: Contact) {
        // Contacts without an id do nothing on tap; the id is widened to Long for the details
        // screen.
        item.id?.let {
            ApplicationLauncher.openContactDetails(context = requireContext(), contactId = it.toLong())
        }
    }

    override fun onContactClicked(favoriteContact: Contact) {
        favoriteContact.id?.let {
            ApplicationLauncher.openContactDetails(context = requireContext(), contactId = it.toLong())
        }
    }

    override fun onFavoriteClicked(view: FavoriteContactLineItemView, item: Contact) {
        // The fragment changes nothing locally; the toggle is left to the view model.
        viewModel.invertFavoriteContact(item)
    }

    /**
     * UpdateContact redraws a single row, while Reset redraws the whole adapter.
     */
    private fun handleAction(action: ViewAction) {
        when (action) {

            is ViewAction.UpdateContact -> adapter.updateItem(action.contact)
            is ViewAction.AskPermissions -> PermissionUtils.requestFragmentPermissions(this, REQUEST_CODE_PERMISSIONS, *action.permissions)

            is ViewAction.Reset -> adapter.notifyDataSetChanged()
            is ViewAction.ShowErrorDialog -> requireContext().let { context ->
                BasicDialog.build(context = context, message = action.error.getText(requireContext()), positiveText = action.error.getButtonText(requireContext()))
            }
        }
    }

    /**
     * The header gets the fixed label "Aa", and any other item is cast to Contact. Its name,
     * chosen by contactNameFormat, is lowercased with the default locale and normalized. A blank
     * result, or one whose first character is not an ASCII letter or digit, becomes "Zzzz". For
     * example, "#work" starts with "#" and gives "Zzzz", while "42nd" is kept.
     */
    override fun provideText(context: Context, listItem: BriledorScrollBar.ListItem): CharSequence {
        if (listItem is FavoriteContactsModel) {
            return "Aa"
        }

        val result = when (contactNameFormat) {
            ContactNameFormat.FirstName -> (listItem as Contact).names?.resolvePrimaryName() ?: ""
            ContactNameFormat.LastName -> (listItem as Contact).names?.resolveAlternativeName() ?: ""
        }
                .lowercase(Locale.getDefault())
                .normalize()

        return if (result.isBlank() || (result.first() !in 'a'..'z' && result.first() !in '0'..'9')) {
            "Zzzz"
        } else {
            result.normalize()
        }
    }

    /**
     * Returns the view model's sort order whenever it differs from the configured format;
     * otherwise it returns the configured format.
     */
    override val contactNameFormat: ContactNameFormat
        get() = if (viewModel.getSortOrder() != additionalConfig.contactNameFormat) viewModel.getSortOrder() else additionalConfig.contactNameFormat

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Blocked permissions are saved only while an activity is attached; the view model is told
        // of the results either way.
        activity?.let { PermissionUtils.saveBlockedPermissions(it, requestCode, permissions, grantResults) }
        viewModel.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds after super.onDestroy, matching the bind made in onCreate.
        viewModel.unbindLifecycle(lifecycle)
    }

}
