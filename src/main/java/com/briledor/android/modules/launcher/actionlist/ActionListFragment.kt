/*
 * Shows a searchable list of launcher actions fed by ActionListViewModel. onCreate builds the view
 * model and listens for single-item updates. onViewCreated registers progress, content and error
 * states with StateHelper, wires the RecyclerView, scroll bar and search bar, and observes the
 * view model's progress, errors and apps. Data flows from the view model's LiveData into the
 * adapter and scroll bar, while row clicks, heart taps and search text flow back to the view
 * model. onCreate must run before onViewCreated, since the observers there read viewModel.
 */
package com.briledor.android.modules.launcher.actionlist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import f.e.a.b.n.ui.isKeyboardDownMeasured
import f.e.a.b.n.ui.isKeyboardUpMeasured
import f.e.a.b.n.ui.isPhone
import f.e.a.b.n.ui.normalize
import app.ui.dialog.BasicDialog
import app.contacts.details.base.DividerDecoration
import app.res.ids.AppStrings
import app.res.ids.DrawableIds
import app.core.common.modules.launcher.Ids
import app.core.common.modules.launcher.Layouts
import app.launcher.action.LineActionItemView
import app.launcher.apps.Action
import app.state.helper.StateBuilder
import app.state.helper.StateHelper
import com.briledor.android.launcher.R
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.components.recycler_view.NpaLinearLayoutManager
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.ui.ContactSearchBarView
import com.briledor.android.library.ui.views.ErrorView
import com.briledor.android.modules.launcher.folder.FolderView
import java.util.Locale

/**
 * Displays a list of application of this device.
 */
open class ActionListFragment : BriledorFragment(),
    LineActionItemView.ActionListener,
    ContactSearchBarView.SearchBarListener,
    BriledorScrollBar.ItemTextProvider {
    override val config: Config = Config(Layouts.launcher_mod_fragment_action_list)

    /**
     * Created once per fragment and kept across view rebuilds. This fragment is passed as the row
     * listener, so row taps come back to onHeartClick and onItemClick.
     */
    private val adapter = HeaderFooterAdapter<
            Action,
            LineActionItemView.ActionListener,
            LineActionItemView,
            SimpleItem,
            EmptyItemView.EmptyItemListener,
            EmptyItemView,
            SimpleItem,
            EmptyItemView.EmptyItemListener,
            EmptyItemView>(LineActionItemView::class.java, EmptyItemView::class.java, EmptyItemView::class.java, this)

    /**
     * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ActionListViewModel

    /*
        Life cycle overrides.
    */

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so the scroll bar's letter mode follows the keyboard state
        // measured while the fragment was away.
        updateScrollBarConfiguration()
    }

    /*
        Interface LineActionItemView.ActionListener overrides.
    */

    /**
     * Called when the user clicked on an action's favorite button.
     */
    override fun onHeartClick(view: LineActionItemView, action: Action) {
        // Fixed actions cannot become favorites, so a dialog explains this instead of calling
        // toggleFavorite.
        if (action.isFixed && context != null) {
            BasicDialog.build(requireContext(), titleRes = AppStrings.launcher_dialog_cannot_add_fixed_app_as_favorite_title, messageRes = AppStrings.launcher_dialog_cannot_add_fixed_app_as_favorite_message,
                positiveRes = AppStrings.common_return)
        } else {
            viewModel.toggleFavorite(action)
        }
    }

    /**
     * Called when the user clicked on an action line.
     */
    override fun onItemClick(view: LineActionItemView, action: Action) {
        // A click can arrive while the fragment is detached or has no view, and requireContext or
        // requireView would then throw.
        if (context != null && getView() != null) {
            when (action) {
                is Action.Folder -> {
                    // Folders open as a FolderView over this fragment's view; every other action
                    // kind is handed to the view model.
                    FolderView.show(requireContext(), requireView(), action)
                }
                else -> viewModel.notifyActionClicked(action)
            }
        }
    }


    /*
        Fragment life cycle overrides.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built directly rather than through a ViewModelProvider, so each fragment instance gets
        // its own view model.
        viewModel = ActionListViewModel(requireActivity().application).also {
            it.bindLifecycle(lifecycle)

            // The fragment is the lifecycle owner here, not viewLifecycleOwner, because no view
            // exists yet in onCreate. UpdateAction refreshes one row in place instead of resetting
            // the whole list.
            it.events.observe(this, { event ->
                when (event) {
                    is ActionListViewModel.UiEvent.UpdateAction -> {
                        adapter.updateItem(event.action)
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.setHasStableIds(true)
        // States: 22 shows the progress bar, 24 the content, 23 the error view
        val stateBuilder = StateBuilder.from(this)
        stateBuilder.add(ActionListViewModel.RECYCLER_VIEW_PROGRESS, Ids.progressAppsMainProgressBar)
        // The RecyclerView and the scroll bar share the content state, so they appear and hide
        // together.
        stateBuilder.add(ActionListViewModel.RECYCLER_VIEW_CONTENT, Ids.appsMainRecyclerView)
        stateBuilder.add(ActionListViewModel.RECYCLER_VIEW_CONTENT, Ids.appsMainBriledorScrollBar)
        stateBuilder.add(ActionListViewModel.RECYCLER_VIEW_ERROR, Ids.errorAppsMainErrorView)
        // Progress is shown until the view model reports a state.
        stateBuilder.setDefault(ActionListViewModel.RECYCLER_VIEW_PROGRESS)
        StateHelper.register(stateBuilder)
        requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView).layoutManager = NpaLinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView).addItemDecoration(DividerDecoration(context))
        requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).textProvider = this
        // textProvider is set first, so the attached scroll bar already asks provideText for its
        // labels.
        requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).attachRecyclerView(requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView))
        // On phones the search button is hidden and a generic hint is set; other devices keep the
        // layout's values.
        if (isPhone) {
            requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).searchButtonVisible = false
            requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).searchHint = getString(AppStrings.common_search)
        }
        requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).listener = this

        // Observed for this view only, so a view made again (back from the back stack) gets the
        // latest values too.
        viewModel.also {
            it.progress.observe(viewLifecycleOwner, { progress ->
                // 23 is the error state
                if (progress != null && progress == ActionListViewModel.RECYCLER_VIEW_ERROR) {
                    requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).resetToCancelState()
                }
                StateHelper.setState(this, progress)
            })

            it.errors.observe(viewLifecycleOwner, { errorData ->
                requireView().findViewById<ErrorView>(R.id.errorAppsMainErrorView).showErrorData(errorData)
            })

            // The adapter and the scroll bar receive the same list, so the scroll bar letters line
            // up with the rows.
            it.apps.observe(viewLifecycleOwner, { apps ->
                adapter.setItems(apps)
                requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).setItems(apps)
            })
        }
    }

    override fun onDestroyView() {
        // Unregistered before the view goes away, so StateHelper stops switching views that no
        // longer exist.
        StateHelper.unregister(this)
        // The adapter outlives the view. Clearing it removes the RecyclerView's observer from the
        // adapter, so the adapter holds no reference to the destroyed view.
        requireView().findViewById<RecyclerView>(R.id.appsMainRecyclerView).adapter = null
        super.onDestroyView()
    }

    /*
        Private tools.
    */

    /**
     * Update the scrollbar's configuration; how many letters
     * to display according to wether the keyboard is shown or not.
     */
    private fun updateScrollBarConfiguration() {
        // Both values are nullable, and null means the keyboard has not been measured yet; then
        // neither branch runs. With the keyboard down and THREE_LETTERS, the bar switches to
        // ONE_LETTER. With the keyboard up and TWO_LETTERS, it switches to THREE_LETTERS. Any
        // other combination leaves the mode unchanged.
        val isDown = isKeyboardDownMeasured
        val isUp = isKeyboardUpMeasured
        if (isDown != null && isDown && requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration == BriledorScrollBar.LetterMode.THREE_LETTERS) {
            requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.ONE_LETTER
        } else if (isUp != null && isUp && requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration == BriledorScrollBar.LetterMode.TWO_LETTERS) {
            requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
        }
    }

    /*
        Public tools.
    */

    /**
     * Forwards the given launcher action to the view model.
     */
    fun dispatchItemAction(launcher: Action.Launcher) {
        viewModel.setListener(launcher)
    }

    /*
        ItemTextProvider overrides.
    */

    /**
     * Mechanism to provide a text to one given item object.
     * Used by the scroll bar to display the letters.
     */
    override fun provideText(context: Context, item: BriledorScrollBar.ListItem): CharSequence {
        return (item as Action).resolveLabel(context).toString().lowercase(Locale.getDefault()).normalize()
    }

    /*
        SearchBarListener overrides.
    */

    override fun onAdditionalButtonClick(contactSearchBarView: ContactSearchBarView) {
        // The additional button works as a clear button: it empties the search text and hides
        // itself.
        super.onAdditionalButtonClick(contactSearchBarView)
        requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).clearSearchText()
        requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).additionalButtonVisible = false
    }

    override fun onFocusChanged(contactSearchBarView: ContactSearchBarView, hasFocus: Boolean) {
        super.onFocusChanged(contactSearchBarView, hasFocus)
    }

    override fun onKeyboardHidden() {
        // Unlike updateScrollBarConfiguration, these keyboard callbacks set the mode whatever the
        // current one is.
        requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.ONE_LETTER
    }

    override fun onKeyboardShown() {
        requireView().findViewById<BriledorScrollBar>(R.id.appsMainBriledorScrollBar).configuration = BriledorScrollBar.LetterMode.THREE_LETTERS
    }

    override fun onSearchTextChanged(contactSearchBarView: ContactSearchBarView, text: String) {
        super.onSearchTextChanged(contactSearchBarView, text)
        // The close icon is shown only while there is text to clear.
        if (text.isNotEmpty()) {
            requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).additionalButtonIcon = DrawableIds.ic_close_blue_48dp
            requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).additionalButtonVisible = true
        } else {
            requireView().findViewById<ContactSearchBarView>(R.id.searchMainAppsContactSearchBarView).additionalButtonVisible = false
        }
        // Every change, including an empty string, becomes the view model's filter.
        viewModel.filter = text
    }

    // 24 is the content state
    override fun shouldShowCancelButton(contactSearchBarView: ContactSearchBarView): Boolean = StateHelper.currentState(this) != ActionListViewModel.RECYCLER_VIEW_CONTENT
}
