/*
 * Calling it passes the stored artist name to onArtistClick. Built from a name, or from an
 * ArtistProfile, whose name it reports.
 */
package com.renmerix.music.ui.screens

internal class ArtistClickAction(private val onArtistClick: (String) -> Unit, private val artistName: String) : () -> Unit {
    constructor(onArtistClick: (String) -> Unit, artist: ArtistProfile) : this(onArtistClick, artist.name)

    override fun invoke() {
        onArtistClick(artistName)
    }
}
