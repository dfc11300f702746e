/*
 * Shows a folder's actions as a full-screen popup grid and closes it when the user taps anywhere
 * on it. The companion `show` builds the view, binds the folder's title and actions into the
 * header/footer adapter, then wraps the view in a focusable, MATCH_PARENT `PopupWindow` anchored
 * below `parent`. Clicks on the background, on the return button or on an action all clear the
 * adapter and post `dismissFolder`. That call closes the popup, hides the view and tells the
 * listener whether the popup was still open.
 */
package com.briledor.android.modules.launcher.folder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.apps.Action
import app.launcher.folder.item.FolderActionItemView
import com.briledor.android.launcher.R
import app.ui.recycler.headerfooter.EmptyItemView
import app.ui.recycler.headerfooter.HeaderFooterAdapter
import app.ui.recycler.headerfooter.SimpleItem
import app.util.DeviceUtils2
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.isLandscape
import f.e.a.b.n.ui.isPhone
import f.e.a.b.n.ui.isPortrait
import f.e.a.b.n.ui.isTablet

class FolderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), FolderActionItemView.Listener, View.OnClickListener {

    /**
     * Receives the folder view being closed, and whether its popup was still showing just before
     * the close.
     */
    interface FolderDismissListener {
        fun onDismiss(folderView: FolderView, wasShowing: Boolean)
    }

    private var popupWindow: PopupWindow? = null

    var listener: FolderDismissListener? = null

    /**
     * The adapter renders each `Action` as a `FolderActionItemView` with this view as its click
     * listener, and uses `EmptyItemView` for both the header and the footer.
     */
    private val folderAdapter = HeaderFooterAdapter<Action,
            FolderActionItemView.Listener,
            FolderActionItemView,
            SimpleItem, // header
            EmptyItemView.EmptyItemListener,
            EmptyItemView,
            SimpleItem,
            EmptyItemView.EmptyItemListener,
            EmptyItemView


            >(
            FolderActionItemView::class.java,

            EmptyItemView::class.java, // header

            EmptyItemView::class.java, // footer

            this)



    init {
        inflate(context, R.layout.launcher_mod_view_folder, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.launcher_background_color))
        setOnClickListener(this)
        findViewById<Button>(R.id.folderReturnButton).setOnClickListener(this)

        // The grid's column count depends on device type and orientation: 2 for a phone in
        // portrait, 3 for a phone in landscape or a tablet in portrait, and 4 for a tablet in
        // landscape.
        findViewById<RecyclerView>(R.id.folderActionsRecyclerView).layoutManager =
                GridLayoutManager(
                context,
                when {
                    isPhone && isPortrait -> 2
                    isPhone && isLandscape || isTablet && isPortrait  -> 3
                    isPhone && isLandscape -> 4
                    // for isTablet && isLandscape:
                    else -> 4
                }
        )
        findViewById<RecyclerView>(R.id.folderActionsRecyclerView).adapter = folderAdapter
    }

    fun dismissFolder() {
        // This is read before `dismiss()`, because the popup reports not showing once it has been
        // dismissed.
        val wasShowing = popupWindow?.isShowing == true
        popupWindow?.dismiss()
        // The view is hidden even when there is no popup, so a view shown without `show()` still
        // disappears.
        hide(View.GONE)
        listener?.onDismiss(this, wasShowing)
    }

    fun bindFolder(folder: Action.Folder) {
        findViewById<TextView>(R.id.folderTitleTextView).text = folder.resolveLabel(context)
        folderAdapter.setItems(folder.actions, force = true)
    }

    /**
     * The background and the return button both route here. The grid is emptied at once, and the
     * dismissal is posted so that it runs on a later pass of the message loop, after the current
     * click has been handled.
     */
    override fun onClick(view: View) {
        folderAdapter.clear()
        findViewById<RecyclerView>(R.id.folderActionsRecyclerView).post {
            dismissFolder()
        }
    }

    /**
     * The action is launched with this view's context, and the folder then closes through the same
     * clear-then-post path as `onClick`.
     */
    override fun onActionClicked(folderItemView: FolderActionItemView, action: Action) {
        context?.let(action::launch)
        folderAdapter.clear()
        findViewById<RecyclerView>(R.id.folderActionsRecyclerView).post {
            dismissFolder()
        }
    }

    companion object {
        /**
         * Each call creates a new `FolderView`, so a fresh popup is built every time. The returned
         * view lets the caller close it later through `dismissFolder`.
         */
        fun show(
                context: Context,
                parent: View,
                folder: Action.Folder,
                dismissListener: FolderDismissListener? = null
        ): FolderView {
            val folderView = FolderView(context)
            folderView.listener = dismissListener
            folderView.bindFolder(folder)
            folderView.popupWindow?.let {
                if (it.isShowing) it.dismiss()
            }
            folderView.popupWindow = PopupWindow(
                    folderView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true
            )

            // On tablets the immersive flags and focus are applied after the popup is already
            // showing. `update()` is what makes the window pick up these changes.
            folderView.popupWindow?.apply {
                showAsDropDown(parent)
                if (DeviceUtils2.isTablet(context)) {
                    this@Companion.setImmersive(this.contentView)
                    isFocusable = true
                    update()
                }
            }

            return folderView
        }

        /**
         * Hides the status and navigation bars and lays the content out behind them. With sticky
         * immersive mode, a swipe only reveals the bars for a moment.
         */
        private fun setImmersive(view: View) {
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
