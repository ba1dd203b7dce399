/*
 * Fills a lazy row with one item per filter label, sharing a single LibraryFilterChipContent whose
 * invoke receives each item's index.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class LibraryFilterRowContent(
    private val filters: List<String>,
    private val selectedFilter: MutableState<String>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
                        scope.items(filters.size) { index -> LibraryFilterChipContent(filters, selectedFilter)(this, index) }
    }
}
