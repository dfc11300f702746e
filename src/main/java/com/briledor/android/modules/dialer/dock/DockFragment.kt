/*
 * Builds the dialer dock: one clickable item for each DockItem value, each with its icon and
 * label, and passes taps to the hosting DialerActivity as a DialerTab. The highlighted item is
 * kept in selectedItem, which setFragmentType sets and refreshSelection draws. refreshSelection
 * does nothing until the view exists and the fragment is attached, so onViewCreated calls it once
 * to draw any selection chosen earlier. A tap does not change selectedItem by itself; the
 * highlight moves only when setFragmentType is called.
 */
package com.briledor.android.modules.dialer.dock

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import app.util.DensityUtils
import app.dialer.tabs.LayoutIds
import app.dialer.tabs.ViewIds
import dialer.dock.DockItem

import com.briledor.android.modules.dialer.DialerActivity
import com.briledor.android.modules.dialer.common.AbstractDialerFragment.DialerTab

//=============================================================================================
//  Fragment of the Dock
//=============================================================================================

class DockFragment : Fragment(), View.OnClickListener {

    /**
     * Null while the fragment is detached; a host of another activity type makes the cast throw.
     */
    val dialerActivity: DialerActivity?
        get() = activity as DialerActivity?

    var selectedItem: DockItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(LayoutIds.dialer_mod_fragment_dock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //.................................................................
        //  Now prepare the UI
        //.................................................................
        DockItem.values().forEach {
            // Each DockItem names its container by viewRes, and icon and label are found inside
            // it, so all items share the same child ids.
            val itemView = view.findViewById<ViewGroup>(it.viewRes)
            val iconView = itemView.findViewById<ImageView>(ViewIds.dialer_dock_fragment_item_icon)
            val labelView = itemView.findViewById<TextView>(ViewIds.dialer_dock_fragment_item_label)

            iconView.setImageResource(it.iconRes)
            labelView.setText(it.titleRes)

            // One listener serves every item; onClick tells them apart by the container id.
            itemView.setOnClickListener(this)
        }

        // Draws a selection that setFragmentType stored before the view existed, since
        // refreshSelection skipped it then.
        refreshSelection()
    }


    //=============================================================================================
    //  Behaviour
    //=============================================================================================

    override fun onClick(view: View) {
        // Unknown ids fall back to COMPOSE, so a tap always asks for some tab; while detached
        // dialerActivity is null and the tap does nothing.
        dialerActivity?.showFragment(when(view.id) {
            ViewIds.dialer_dock_fragment_item_favorite_contacts -> DialerTab.FAVORITE_CONTACTS
            ViewIds.dialer_dock_fragment_item_compose -> DialerTab.COMPOSE
            ViewIds.dialer_dock_fragment_item_contacts -> DialerTab.CONTACTS
            ViewIds.dialer_dock_fragment_item_call_logs -> DialerTab.CALL_LOGS

            else -> DialerTab.COMPOSE
        })
    }

    /**
     * Example: passing CONTACTS stores the DockItem that DockItem.findByFragmentType returns for
     * it and repaints now if the view is up, else when onViewCreated runs.
     */
    fun setFragmentType(fragmentType: DialerTab) {
        selectedItem = DockItem.findByFragmentType(fragmentType)
        refreshSelection()
    }

    fun refreshSelection() {
        //.................................................................
        //  Prepare the context
        //.................................................................
        if (view==null || isAdded==false) {
            // With no view there is nothing to paint; selectedItem is kept for the next call.
            return
        }

        //.................................................................
        //  Reset separators
        //.................................................................
        requireView().findViewById<View>(ViewIds.dialer_dock_fragment_item_separator_1).setBackgroundColor(Color.WHITE)
        // All three separators go back to white first, so separators cleared for an earlier
        // selection do not stay transparent.
        requireView().findViewById<View>(ViewIds.dialer_dock_fragment_item_separator_2).setBackgroundColor(Color.WHITE)
        requireView().findViewById<View>(ViewIds.dialer_dock_fragment_item_separator_3).setBackgroundColor(Color.WHITE)
        // The theme color is read once and reused for the selected card and overlay.
        val themeColor = DensityUtils.themeColor(requireContext())

        // Unlike onViewCreated, items here are looked up through the activity's view tree rather
        // than the fragment view.
        DockItem.values().forEach {
            //.................................................................
            //  Prepare the item
            //.................................................................
            val itemView = requireActivity().findViewById<ViewGroup>(it.viewRes)
            val cardView = itemView.findViewById<CardView>(ViewIds.dialer_dock_fragment_item_card)
            val overlayView = itemView.findViewById<View>(ViewIds.dialer_dock_fragment_item_card_overlay)
            val labelView = itemView.findViewById<TextView>(ViewIds.dialer_dock_fragment_item_label)

            // selectedItem holds one value, so at most one item takes this branch.
            if (it == selectedItem) {
                //.................................................................
                //  Selected item
                //.................................................................
                labelView.typeface = Typeface.DEFAULT_BOLD
                overlayView.setBackgroundColor(themeColor)
                cardView.setCardBackgroundColor(themeColor)

                // Clears the separators on both sides of the selected item so no line cuts into
                // its highlight; a null id means there is none on that side.
                it.leftSeparatorRes?.let { separatorRes -> requireActivity().findViewById<View>(separatorRes).setBackgroundColor(Color.TRANSPARENT) }
                it.rightSeparatorRes?.let { separatorRes -> requireActivity().findViewById<View>(separatorRes).setBackgroundColor(Color.TRANSPARENT) }

            } else {
                //.................................................................
                //  Not selected
                //.................................................................
                labelView.typeface = Typeface.DEFAULT
                // Unselected items are reset in full, so moving the selection removes the old
                // highlight.
                overlayView.setBackgroundColor(Color.TRANSPARENT)
                cardView.setCardBackgroundColor(Color.TRANSPARENT)
            }
        }
    }


    //=============================================================================================
    //  Life
    //=============================================================================================

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
