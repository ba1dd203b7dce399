/*
 * Renders one lyric row in a lazy list and styles it by where it sits relative to
 * activeLyricIndex. Tapping the row passes the line's timeMs to onSeekTo. The active line is
 * white, bold and larger. Lines before it have a lower alpha than lines after it, so lines already
 * sung look dimmest.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.data.model.LyricLine

internal class LyricsItemContent(
    private val items: List<LyricLine>,
    private val activeLyricIndex: Int,
    private val onSeekTo: (Long) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val line = items[i]
        // When activeLyricIndex is -1, no row is active or passed, so every row gets the upcoming
        // style.
        val active = i == activeLyricIndex
        val passed = i < activeLyricIndex
        // clip comes before clickable, so the ripple stays inside the rounded corners. padding
        // comes after clickable, so the tap area includes the padding.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = SeekToLyricLine(onSeekTo, line))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            text = line.text,
            color = if (active) Color.White else if (passed) Color(0x55FFFFFF) else Color(0x88FFFFFF),
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
            fontSize = if (active) 20.sp else 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 26.sp
        )
    }
}
