/*
 * Calling it passes the stored artist name to onArtistClick.
 */
package com.renmerix.music.ui.screens

internal class ArtistClickAction(private val onArtistClick: (String) -> Unit, private val artistName: String) : Function0<Unit> {
    override fun invoke() {
        onArtistClick(artistName)
    }
}
