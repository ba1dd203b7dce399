/*
 * Shows a 32dp pause icon while this artist is playing and a play arrow otherwise, matching the
 * branch ArtistPlayAction takes on the same flag.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ArtistPlayIcon(private val isCurrentArtistPlaying: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description stays "Play Artist" in both states.
        Icon(if (isCurrentArtistPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, "Play Artist", Modifier.size(32.dp))
    }
}
