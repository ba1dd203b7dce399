/*
 * Draws one lazy-list item: a large greeting, then a horizontal row of language chips, then bottom
 * spacing. All chips read and write the one MutableState passed in, so a tap updates the state,
 * which recomposes the row and moves the highlight. An empty string in that state means "All". The
 * content is an extension on LazyItemScope, so it can only be called from inside a lazy list's
 * item block.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.ui.theme.MelodyGlassBorder
import com.renmerix.music.ui.theme.MelodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary

internal class HomeGreetingItem(
    private val greeting: String,
    private val languages: List<String>,
    private val selectedLanguage: MutableState<String>
) {
    /**
     * Emits the greeting column, the chip row and the trailing spacer as siblings, in that order,
     * into the calling lazy item.
     */
    @Composable
    fun LazyItemScope.invoke() {
        Column(modifier = Modifier.padding(horizontal = 18.dp)) {
            Text(
                text = greeting,
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.6).sp
            )
            // Inside the column, so this gap sits between the greeting and the chip row.
            Spacer(Modifier.height(14.dp))
        }
        // The 18dp content padding matches the greeting column's padding, so the first chip lines
        // up with the greeting text.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Chips are placed by position with no key, so two equal names in languages would both
            // highlight together.
            items(languages.size) { index ->
                val lang = languages[index]
                // An empty selection stands for "All"
                val isSelected = (selectedLanguage.value.isEmpty() && lang == "All") || selectedLanguage.value == lang
                // Selected chips get a solid primary fill and no border; others get a dark fill
                // and a thin glass border. Tapping "All" stores "" rather than "All", which is why
                // both values count as selected for it.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(if (isSelected) MelodyPrimary else Color(0xFF1A1A22))
                        .border(
                            if (isSelected) 0.dp else 0.75.dp,
                            if (isSelected) Color.Transparent else MelodyGlassBorder,
                            RoundedCornerShape(50)
                        )
                        .clickable { selectedLanguage.value = if (lang == "All") "" else lang }
                        .padding(horizontal = 18.dp, vertical = 9.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = lang,
                        color = if (isSelected) MelodyOnPrimary else Color(0xCCFFFFFF),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        // Space between this item and whatever the list shows next.
        Spacer(Modifier.height(22.dp))
    }
}
