/*
 * Builds the toolbar view from an attribute set carrying a title and a subtitle, as layout
 * inflation would pass them. It then checks that the constructor copies both into its text views
 * and makes the subtitle visible.
 */
package com.briledor.android.library.components.toolbar

import android.view.View
import android.widget.TextView
import com.briledor.android.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BriledorToolbarViewTest {

    @Test
    fun aTitleAndSubtitleDeclaredInTheLayoutShowInTheToolbarViews() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Contacts").addAttribute(R.attr.subtitle, "All accounts").build()
        val toolbar = BriledorToolbarView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals("Contacts", toolbar.findViewById<TextView>(R.id.titleTextView).text.toString())
        val subtitle = toolbar.findViewById<TextView>(R.id.subtitleTextView)
        assertEquals("All accounts", subtitle.text.toString())
        // The subtitle's view is shown because a subtitle was given.
        assertEquals(View.VISIBLE, subtitle.visibility)
    }
}
