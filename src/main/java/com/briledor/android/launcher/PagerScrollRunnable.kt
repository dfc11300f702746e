/*
 * Deferred task that moves a ViewPager to a given page, animated or not, when run.
 */
package com.briledor.android.launcher

import androidx.viewpager.widget.ViewPager

class PagerScrollRunnable(
    private val pager: ViewPager,
    private val position: Int,
    private val smooth: Boolean
) : Runnable {
    override fun run() {
        pager.setCurrentItem(position, smooth)
    }
}
