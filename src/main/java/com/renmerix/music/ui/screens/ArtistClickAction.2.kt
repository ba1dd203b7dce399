/*
 * Click callback that reports this artist's name to onArtistClick.
 */
package com.renmerix.music.ui.screens

private class ArtistClickAction(
    private val onArtistClick: (String) -> Unit,
    private val artist: ArtistProfile
) : () -> Unit {
    override fun invoke() {
        onArtistClick(artist.name)
    }

}
