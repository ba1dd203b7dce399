/*
 * Draws one pill-shaped filter chip per lazy row item and moves the shared selection when tapped.
 * The list passes each index to invoke, which takes the label from filters. The same MutableState
 * decides the selected styling and is written on click, so every chip reading it recomposes.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.ui.theme.MelodyGlassBorder as melodyGlassBorder
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary

class LibraryFilterChipContent(
    private val filters: List<String>,
    private val selectedFilter: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
                val tab = filters[index]
                // Selection is by string equality, so duplicate labels in filters would all show
                // as selected together.
                val isSelected = selectedFilter.value == tab
                // Modifier order matters: clip comes first so the fill and click ripple follow the
                // 50 percent pill shape, and clickable sits before padding so the padded area is
                // also tappable. A selected chip drops its border to zero width.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(if (isSelected) melodyPrimary else Color(0xFF1A1A22))                        .border(
                            width       = if (isSelected) 0.dp else 0.75.dp,
                            color       = if (isSelected) Color.Transparent else melodyGlassBorder,
                            shape       = RoundedCornerShape(50)
                        )
                        .clickable { selectedFilter.value = tab }
                        .padding(horizontal = 18.dp, vertical = 9.dp)
                ) {
                    Text(
                        text       = tab,
                        color      = if (isSelected) melodyOnPrimary else Color(0xCCFFFFFF),
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
    }
}
