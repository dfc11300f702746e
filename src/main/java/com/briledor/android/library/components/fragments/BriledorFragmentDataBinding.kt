/*
 * Inflates the subclass layout through data binding and hands the binding to the subclass before
 * returning the view. It always uses the menu_end frame and sets only the menu's visibility. The
 * base onCreateView is not called, so its orientation choice and its toolbar and fake status bar
 * handling do not run here.
 */
package com.briledor.android.library.components.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import com.briledor.android.library.components.menu.BriledorMenuView

abstract class BriledorFragmentDataBinding<BINDING : ViewDataBinding> : BriledorFragment() {
    /**
     * Called once per onCreateView with the newly inflated binding, before the view is returned.
     */
    abstract fun setBinding(binding: BINDING)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val parentView =
            inflater.inflate(
                DialogLayoutIds.common_fragment_menu_end,
                container,
                false,
            )
        parentView.findViewById<BriledorMenuView>(DialogViewIds.fragMenuBriledorMenuView).visibility = if (config.menu) View.VISIBLE else View.GONE

        // The binding is inflated against the fragment's container for layout params, then
        // attached to the frame's content container below.
        val binding: BINDING =
            DataBindingUtil.inflate(
                inflater,
                config.layoutRes,
                container,
                false,
            )
        val view = binding.root
        parentView.findViewById<FrameLayout>(DialogViewIds.fragMenuContainerFrameLayout).addView(view)
        setBinding(binding)
        return parentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
