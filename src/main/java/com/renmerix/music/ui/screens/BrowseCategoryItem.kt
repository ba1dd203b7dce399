/*
 * Renders the category at index as a card whose click copies its query into searchQuery.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun BrowseCategoryItem(items: List<Any?>, searchQuery: MutableState<String>, scope: LazyGridItemScope, index: Int) {
    val category = items[index] as BrowseCategory
    // Keyed on category, so recompositions reuse the lambda until it changes.
    val onClick: () -> Unit = remember(category) { { searchQuery.value = category.query } }
    BrowseCategoryCard(category, onClick)
}
