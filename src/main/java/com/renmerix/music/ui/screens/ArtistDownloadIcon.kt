/*
 * Draws the face of the artist's download-all button from two flags fixed at construction, so a
 * new instance is needed whenever the download state changes.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renmerix.music.ui.theme.MelodyOffline as melodyOffline
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary

class ArtistDownloadIcon(private val anyArtistDownloading: Boolean, private val allArtistDownloaded: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Downloading takes precedence, so a 20dp spinner shows even if allArtistDownloaded is
        // also true.
        if (anyArtistDownloading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = melodyPrimary, strokeWidth = 2.dp)
        } else {
            // Otherwise one flag picks both icon and tint: a done mark in the offline colour, or a
            // download arrow in the secondary text colour.
            Icon(if (allArtistDownloaded) Icons.Default.DownloadDone else Icons.Default.FileDownload, "Download All Offline", Modifier.size(24.dp), tint = if (allArtistDownloaded) melodyOffline else melodyTextSecondary)
        }
    }
}
