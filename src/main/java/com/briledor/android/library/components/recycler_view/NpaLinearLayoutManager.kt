/*
 * A LinearLayoutManager that turns off predictive item animations by reporting that it does not
 * support them.
 */
package com.briledor.android.library.components.recycler_view

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

internal class NpaLinearLayoutManager constructor(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): kotlin.Boolean = false
}
