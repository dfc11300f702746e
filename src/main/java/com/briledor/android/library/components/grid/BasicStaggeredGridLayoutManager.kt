/*
 * Subclasses StaggeredGridLayoutManager through its four-argument constructor, passing null for
 * both objects and zero for both ints.
 */
package com.briledor.android.library.components.grid

import androidx.recyclerview.widget.StaggeredGridLayoutManager

internal class BasicStaggeredGridLayoutManager protected constructor() : StaggeredGridLayoutManager(null, null, 0, 0)
