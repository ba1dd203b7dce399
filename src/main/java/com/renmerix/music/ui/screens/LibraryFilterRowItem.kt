/*
 * Emits the filter chip strip as one item of an enclosing lazy list. It is a horizontally
 * scrolling LazyRow whose items come from LibraryFilterRowContent, followed by vertical space,
 * with filters and selection state passed straight through to the chips.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LibraryFilterRowItem(
    private val filters: List<String>,
    private val selectedFilter: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
            // ── Filter Chips ──────────────────────────────────────────────────────────
            LazyRow(
                contentPadding        = PaddingValues(horizontal = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                content               = LibraryFilterRowContent(
                    filters,
                    selectedFilter
                )
            )

            // Adds 16dp of height after the chip row to separate it from whatever follows in the
            // list.
            Spacer(Modifier.height(16.dp))
    }
}
