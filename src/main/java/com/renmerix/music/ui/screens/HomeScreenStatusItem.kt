/*
 * Draws the centered placeholder row of a lazy list when no tracks are listed, and picks one of
 * three states in a fixed order: a filter that matched nothing, a load error, or loading. The
 * songs list, error text, loading flag and retry callback are fixed when the instance is built.
 * The language filter is a shared MutableState instead, so the "Show all" button can write to it
 * and whatever reads that state recomposes with the filter reset.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.data.model.Song
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary

// List item shown when no tracks are listed: filter miss, load error or loading indicator.
internal class HomeScreenStatusItem(
    private val songs: List<Song>,
    private val errorMessage: String?,
    private val isLoading: Boolean,
    private val onRefresh: (() -> Unit)?,
    private val selectedLanguage: MutableState<String>,
) {

    /**
     * The operator lets an instance be called like a composable function from inside a lazy list
     * item block.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope) {
        // The row fills the list width, with 24dp side and 44dp vertical padding, and centers its
        // content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 44.dp),
            contentAlignment = Alignment.Center
        ) {
            // The children are stacked in a centered column with 12dp between them.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Order matters: a non-empty songs list wins even when an error or loading flag is
                // set, and an error shows only while not loading. For example, empty songs,
                // errorMessage "Timeout" and isLoading true fall through to the spinner, as does a
                // blank error while idle.
                when {
                    // Songs exist but none are listed, so the current language filter excluded all
                    // of them.
                    songs.isNotEmpty() -> {
                        // The active filter value is quoted in the message, so a filter of Hindi
                        // reads: No tracks matched "Hindi".
                        Text(
                            text = "No tracks matched \"${selectedLanguage.value}\".",
                            color = melodyTextSecondary,
                            fontSize = 13.sp
                        )
                        // Writing "All" into the shared state is how this item clears the filter;
                        // a 50 percent corner radius gives the button a pill shape.
                        Button(
                            onClick = { selectedLanguage.value = "All" },
                            shape = RoundedCornerShape(50),
                            colors = 
                            androidx.compose.material3.ButtonDefaults.buttonColors(
                                containerColor = melodyPrimary,
                                contentColor = melodyOnPrimary
                            )
                        ,
                            content = { Text("Show all") },
                        )
                    }

                    // Once isNullOrBlank is false, errorMessage is smart-cast to a non-null
                    // String, so the Text below can take it directly.
                    !errorMessage.isNullOrBlank() && !isLoading -> {
                        Text(
                            text = errorMessage,
                            color = Color(0xFFFCA5A5),
                            fontSize = 13.sp
                        )
                        // With no refresh callback the error text appears without a retry action.
                        if (onRefresh != null) {
                            Button(
                                onClick = onRefresh,
                                shape = RoundedCornerShape(50),
                                colors = 
                                androidx.compose.material3.ButtonDefaults.buttonColors(
                                    containerColor = melodyPrimary,
                                    contentColor = melodyOnPrimary
                                )
                            ,
                                content = { Text("Retry") },
                            )
                        }
                    }

                    else -> {
                        // This fallback covers loading and any state the earlier branches did not
                        // catch.
                        CircularProgressIndicator(
                            modifier = Modifier.size(34.dp),
                            color = melodyPrimary
                        )
                        Text(
                            text = "Loading Melody Studio...",
                            color = melodyTextSecondary,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }
    }
}
