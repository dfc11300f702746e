/*
 * Shows the favorites section in one of three states: a centered grid of favorite contacts, a
 * no-favorites error when the list is empty, or nothing when the section is disabled. This view is
 * the listener of its grid adapter, so each cell's clicks and name-format lookups pass through it
 * to this view's own listener. bind decides what is visible. updateGrid sizes the columns, loads
 * the items and attaches the grid on the first non-empty bind.
 */
package app.contacts.favorites.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contact.model.Contact
import app.contacts.favorites.model.FavoriteContactsModel
import app.contacts.list.view.ContactNameFormat
import app.resources2.AppColors
import app.resources2.AppDimens
import app.resources2.AppIds
import app.resources2.AppLayouts
import app.resources2.AppStrings
import app.ui.recycler.headerfooter.BaseItemView
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.util.UiUtils
import com.briledor.android.library.ui.views.ErrorView
import f.e.a.b.n.ui.isPhone

class FavoriteContactsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<FavoriteContactsModel, FavoriteContactsView.Listener>(context, attrs, defStyleAttr), FavoriteContactGridItemView.Listener {

    interface Listener: BaseItemView.ItemListener {
        fun onContactClicked(contact: Contact)
        val contactNameFormat: ContactNameFormat
    }

    override var listener: Listener? = null

    private val recycler: RecyclerView
    private var contentLayout: ConstraintLayout? = null
    private val adapter: HeaderFooterAdapter<Contact, FavoriteContactGridItemView.Listener, FavoriteContactGridItemView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView>

    init {
        inflate(context, AppLayouts.contacts_module_view_favorite_contacts_line_item, this)

        setBackgroundColor(ContextCompat.getColor(context, AppColors.veryLittleGrey))

        // Only in that package does the view get a start padding as wide as the scroll bar, which
        // keeps the content clear of the bar.
        if(context.packageName == "com.example.android.launcher") {
            setPadding(context.resources.getDimensionPixelSize(AppDimens.lib_briledor_scroll_bar_width), 0, 0, 0)
        }

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The error message is set once here; bind only toggles its visibility.
        findViewById<ErrorView>(AppIds.errorLineFavoriteContactsItemTextView).showError(0, AppStrings.contacts_module_no_favorite_contacts, null, null, null, false)

        // Passing this view as the listener routes every cell's clicks and name-format lookups
        // through it.
        adapter = HeaderFooterAdapter<Contact, FavoriteContactGridItemView.Listener, FavoriteContactGridItemView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView, SimpleItem, EmptyItemView.EmptyItemListener, EmptyItemView>(FavoriteContactGridItemView::class.java, EmptyItemView::class.java, EmptyItemView::class.java, this)
        recycler = RecyclerView(context).apply {
            this.adapter = this@FavoriteContactsView.adapter
            // The grid has one column until updateGrid sets the real span count.
            this.layoutManager = GridLayoutManager(context, 1)
            // The grid wraps its content and takes no part in nested scrolling.
            this.isNestedScrollingEnabled = false
        }
    }

    private fun updateGrid(model: FavoriteContactsModel) {

        recycler.layoutManager.let {
            if (it is GridLayoutManager) {
                // Phones use 3 columns; other devices use 6 in landscape and 4 otherwise.
                val nbColumns = if(isPhone) 3 else if(UiUtils.isLandscape(context)) 6 else 4
                // Fewer contacts than columns shrink the span. For example, 2 favorites on a phone
                // give a span of 2 instead of 3, so the wrap-content grid stays narrow and
                // centered.
                it.spanCount = if (model.contacts.size < nbColumns) model.contacts.size else nbColumns

            }
        }
        adapter.setItems(model.contacts, null, null, true)

        // The grid is attached lazily, centered in the parent
        if(recycler.parent == null) {
            // The grid is constrained to all four parent edges. updateGrid runs only for a
            // non-empty list, so an empty list never attaches it.
            val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            addView(recycler, params)
        }
    }

    override fun bind(model: FavoriteContactsModel) {
        // A disabled section hides the error, the grid and this view itself, and returns before
        // the contacts are read.
        if (!model.enabled) {
            findViewById<ErrorView>(AppIds.errorLineFavoriteContactsItemTextView).visibility = View.GONE
            contentLayout?.visibility = View.GONE
            recycler.visibility = View.GONE
            visibility = View.GONE
            return
        }
        else {
            findViewById<ErrorView>(AppIds.errorLineFavoriteContactsItemTextView).visibility = View.VISIBLE
            contentLayout?.visibility = View.VISIBLE
            recycler.visibility = View.VISIBLE
            visibility = View.VISIBLE
        }

        // An empty list hides the grid and shows the no-favorites error; the adapter keeps
        // whatever items it held before.
        if (model.contacts.isEmpty()) {
            contentLayout?.visibility = View.GONE
            recycler.visibility = View.GONE
            findViewById<ErrorView>(AppIds.errorLineFavoriteContactsItemTextView).visibility = View.VISIBLE
        } else {
            updateGrid(model)

            contentLayout?.visibility = View.VISIBLE
            recycler.visibility = View.VISIBLE
            findViewById<ErrorView>(AppIds.errorLineFavoriteContactsItemTextView).visibility = View.GONE
        }
    }

    override fun onFavoriteContactClick(favoriteContactGridItemView: FavoriteContactGridItemView, contact: Contact) {
        listener?.onContactClicked(contact)
    }

    /**
     * Cells ask this view for the name format, which defaults to FirstName when there is no
     * listener.
     */
    override val contactNameFormat: ContactNameFormat
        get() = listener?.contactNameFormat ?: ContactNameFormat.FirstName
}
