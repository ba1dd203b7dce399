/*
 * Adapts a per-item span function to an index-based one by looking up the item at that index and
 * passing the grid scope through unchanged.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemSpanAt(private val span: (LazyGridItemSpanScope.(Any?) -> GridItemSpan), private val items: List<Any?>) :
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        val item = items[index]
        return span(scope, item)
    }

}
