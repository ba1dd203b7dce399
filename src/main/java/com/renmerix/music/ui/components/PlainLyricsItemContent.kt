/*
 * Renders the plain lyric line at one index as centred, slightly translucent white text in a lazy
 * list. The row has no click handling and no per-item styling.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

internal class PlainLyricsItemContent(
    private val items: List<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // items[i] throws for an index outside the list.
        Text(
            text = items[i],
            color = Color(0xCCFFFFFF),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp
        )
    }
}
