/*
 * Shows the launcher's actions as a list with a letter scroll bar, a search box and an updates
 * toolbar item. ActionListViewModel loads and filters the actions. It publishes a state number,
 * error data, the list and single-action updates through LiveData. The fragment maps each state
 * number to its views with StateHelper and hands every new list to both the adapter and the scroll
 * bar. Row clicks open a shared folder dialog or launch the action, heart clicks toggle
 * favourites, and search text goes into the view model's filter, which reloads the list. The view
 * model is created in onCreate, so it exists before onViewCreated observes it.
 */
package com.briledor.android.modules.launcher.actionlist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.action.dispatch.ActionStartDispatcher
import app.ui.dialog.BasicDialog
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.search.view.SearchView
import app.state.helper.StateBuilder
import app.state.helper.StateHelper
import app.util.ApplicationLauncher
import app.contacts.details.base.DividerDecoration
import com.briledor.android.launcher.R
import app.launcher.action.LineActionItemView
import app.launcher.apps.Action
import app.shared.android.modules.launcher.folder.FolderDialog
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.components.recycler_view.NpaLinearLayoutManager
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.components.scrollbar.BriledorScrollBarNewStyle
import com.briledor.android.library.components.toolbar.ToolbarItemView
import com.briledor.android.library.ui.views.ErrorView

class ActionListNewDesignFragment : BriledorFragment(), LineActionItemView.ActionListener,
    BriledorScrollBar.ItemTextProvider, SearchView.Listener, ToolbarItemView.ItemClickListener {

    override val config = BriledorFragment.Config(
        layoutRes = R.layout.launcher_mod_fragment_action_list_new_design, toolbar = true
    )

    private lateinit var viewModel: ActionListViewModel

    /**
     * Built with the fragment rather than the view, so the same adapter and its items outlive a
     * recreated view. The fragment is passed as the LineActionItemView.ActionListener that
     * receives row and heart clicks.
     */
    private val adapter: HeaderFooterAdapter<Action, LineActionItemView.ActionListener, LineActionItemView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView> =
        HeaderFooterAdapter(
            LineActionItemView::class.java,
            EmptyItemView::class.java,
            EmptyItemView::class.java,
            this
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created directly, so each fragment instance gets its own view model. It is bound to the
        // fragment's lifecycle, to which its resume and pause handlers respond.
        viewModel = ActionListViewModel(requireActivity().application).apply {
            bindLifecycle(this@ActionListNewDesignFragment.lifecycle)

            // Observed against the fragment rather than its view. An UpdateAction replaces just
            // that one item in the adapter instead of reloading the whole list, and other event
            // types are ignored.
            events.observe(this@ActionListNewDesignFragment) {
                when (it) {
                    is ActionListViewModel.UiEvent.UpdateAction -> adapter.updateItem(it.action)
                    else -> Unit
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.recyclable = true

        // The state numbers come from the view model. The content state shows both the list and
        // the scroll bar. The progress state is shown until the first progress value arrives.
        StateHelper.register(StateBuilder.from(this@ActionListNewDesignFragment).apply {
            add(ActionListViewModel.RECYCLER_VIEW_PROGRESS, R.id.progressAppsMainProgressBar)
            add(ActionListViewModel.RECYCLER_VIEW_CONTENT, R.id.appsMainRecyclerView)
            add(ActionListViewModel.RECYCLER_VIEW_CONTENT, R.id.appsMainBriledorScrollBar)
            add(ActionListViewModel.RECYCLER_VIEW_ERROR, R.id.errorAppsMainErrorView)
            setDefault(ActionListViewModel.RECYCLER_VIEW_PROGRESS)
        })

        requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView).also {
            it.layoutManager = NpaLinearLayoutManager(requireContext())
            it.adapter = adapter
            it.addItemDecoration(DividerDecoration(context))
        }

        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar).also {
            it.textProvider = this@ActionListNewDesignFragment
            // The scroll bar follows the same RecyclerView and gets each row's index text from
            // provideText.
            it.attachRecyclerView(requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView))
        }

        toolbarView?.also { toolbar ->
            toolbar.addEndItem(
                ToolbarItemView.Item(
                    id = ACTION_UPDATES_ITEM_ID,
                    labelRes = R.string.launcher_action_updates,
                    iconRes = R.drawable.ic_update_light_24,
                    listener = this
                )
            )
            // The search view reports focus and text changes back to this fragment through
            // SearchView.Listener.
            toolbar.setSearchView(this, R.drawable.ic_android_light_24)
        }

        // Observed for this view only, so a view made again (back from the back stack) gets the
        // latest values too.
        viewModel.apply {
            progress.observe(viewLifecycleOwner) { StateHelper.setState(this@ActionListNewDesignFragment, it) }

            errors.observe(viewLifecycleOwner) { data ->
                requireView().findViewById<ErrorView>(R.id.errorAppsMainErrorView).showErrorData(data)
            }

            // The same list goes to the adapter and the scroll bar, so the scroll bar's letters
            // line up with the rows.
            apps.observe(viewLifecycleOwner) { apps ->
                adapter.setItems(apps)
                requireView().findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar)
                    .setItems(apps)
            }
        }
    }

    override fun onKeyboardShown() {
        // With the keyboard up, the scroll bar uses three-letter labels.
        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar).configuration =
            BriledorScrollBar.LetterMode.THREE_LETTERS
    }

    override fun onKeyboardHidden() {
        // With the keyboard down, it goes back to one letter.
        requireView().findViewById<BriledorScrollBarNewStyle>(R.id.appsMainBriledorScrollBar).configuration =
            BriledorScrollBar.LetterMode.ONE_LETTER
    }

    /**
     * Does nothing when detached from a context. Folders open in one dialog created on first use
     * and reused afterwards. Any other action launches through the dispatcher, as on the apps page.
     */
    override fun onItemClick(lineActionItemView: LineActionItemView, action: Action) {
        context?.also {
            if (action is Action.Folder) {
                if (folderDialog == null) {
                    // Only the first folder click creates the dialog. Later clicks show the same
                    // dialog with the newly clicked folder.
                    folderDialog = context?.let { ctx -> FolderDialog(ctx) }
                }
                folderDialog?.show()
                folderDialog?.setFolder(action)
            } else {
                // A new dispatcher is made for each click and is given the context before launch.
                ActionStartDispatcher().apply { setContext(it) }.launch(action)
            }
        }
    }

    override fun provideText(context: Context, listItem: BriledorScrollBar.ListItem): CharSequence {
        // The cast holds because the scroll bar only receives the apps list, whose items are
        // Actions.
        return (listItem as Action).getLowerCaseLabel(context)
    }

    override fun onHeartClick(lineActionItemView: LineActionItemView, action: Action) {
        // Fixed actions cannot become favourites, so a dialog is built to say so instead of
        // toggling.
        if (action.isFixed) {
            BasicDialog.build(
                requireContext(),
                titleRes = R.string.launcher_dialog_cannot_add_fixed_app_as_favorite_title,
                messageRes = R.string.launcher_dialog_cannot_add_fixed_app_as_favorite_message,
                positiveRes = R.string.common_return
            )
        } else {
            // The view model adds or removes the favourite depending on the action's current
            // state.
            viewModel.toggleFavorite(action)
        }
    }

    override fun onFocusChanged(searchView: SearchView, hasFocus: Boolean) =
        super<SearchView.Listener>.onFocusChanged(searchView, hasFocus)

    override fun onSearchTextChanged(searchView: SearchView, searchText: String) {
        super<SearchView.Listener>.onSearchTextChanged(searchView, searchText)
        // Every change, even to the same text, reloads the list and cancels any load still
        // running.
        viewModel.filter = searchText
    }

    /**
     * Lazily created by onItemClick and kept for the fragment's lifetime.
     */
    private var folderDialog: FolderDialog? = null

    companion object {
        // Id of the toolbar item that opens the updates
        private const val ACTION_UPDATES_ITEM_ID = 729
    }

    override fun onItemClick(toolbarItemView: ToolbarItemView, item: ToolbarItemView.Item) {
        // Only the updates item is handled here. It opens the store from the host activity.
        when (item.id) {
            ACTION_UPDATES_ITEM_ID -> {
                requireActivity().also { activity ->
                    ApplicationLauncher.openStore(activity)
                }
            }
            else -> Unit
        }
    }
}
