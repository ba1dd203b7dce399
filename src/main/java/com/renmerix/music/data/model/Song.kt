/*
 * Holds one song read from JSON and derives display values from it. getFullCoverUrl tries, in
 * order, a downloaded local cover, a stored file URI, a keyword-picked fallback for missing or
 * placeholder covers, an absolute web URL, and last a relative path joined to the cover host.
 * getFormattedDuration renders the seconds as minutes and seconds.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName
import com.renmerix.music.data.download.MelodyDownloadManager

data class Song(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("artist") val artist: String,
    @SerializedName("album") val album: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("duration_seconds") val durationSeconds: Int,
    @SerializedName("cover_url") val coverUrl: String?,
    @SerializedName("created_at") val createdAt: String?
) {
    // Build full URL for cover art or return the local file path if the cover was downloaded
    fun getFullCoverUrl(): String {
        // The download manager is asked first, so a saved cover beats any server value; the file
        // must still exist on disk, or the code falls through to the remote choices.
        val localFile = MelodyDownloadManager.getLocalCoverFile(id)
        if (localFile != null && localFile.exists()) {
            return "file://${localFile.absolutePath}"
        }

        // A coverUrl that is already a file URI is returned untouched, before the placeholder
        // check below can replace it.
        if (coverUrl != null && coverUrl.startsWith("file://")) {
            return coverUrl
        }

        // Missing, blank or placeholder-logo covers fall back to a cover picked from album, title or artist
        if (coverUrl.isNullOrBlank() || coverUrl.contains("Melody-Logo")) {
            // Lowercasing makes every keyword match below case-insensitive; a null album becomes
            // empty and so matches no album rule.
            val lowerAlbum = album?.lowercase() ?: ""
            val lowerArtist = artist.lowercase()
            val lowerTitle = title.lowercase()

            // Rules run top to bottom and the first match wins, so album rules beat title rules,
            // which beat artist rules; e.g. album "Phonk Slowed" returns the phonk cover, never
            // the slowed one.
            if (lowerAlbum.contains("motivation vol. 1") || lowerAlbum == "motivation 1") {
                return "https://images.unsplash.com/photo-1517838277536-f5f99be501cd?w=600&auto=format&fit=crop&q=80"
            }
            if (lowerAlbum.contains("motivation vol. 2") || lowerAlbum == "motivation 2") {
                return "https://images.unsplash.com/photo-1534438327276-14e5300c3a48?w=600&auto=format&fit=crop&q=80"
            }
            if (lowerAlbum.contains("phonk") || lowerAlbum.contains("brazil")) {
                return "https://image-cdn-ak.spotifycdn.com/image/ab67706c0000d72c469ab8293c7d2056b6c9df23"
            }
            if (lowerTitle.contains("phonk") || lowerTitle.contains("montagem") || lowerTitle.contains("automotivo")) {
                return "https://image-cdn-ak.spotifycdn.com/image/ab67706c0000d72c469ab8293c7d2056b6c9df23"
            }
            if (lowerArtist.contains("weeknd")) return "https://covers.example/covers/the-weeknd-avatar.jpg"
            if (lowerArtist.contains("moose wala")) return "https://covers.example/covers/desi-295-mvs26s80.jpg"
            if (lowerArtist.contains("honey singh")) return "https://covers.example/covers/desi-dope-shope-mvs2dv2r.jpg"
            if (lowerArtist.contains("lana")) return "https://covers.example/covers/lana-collection.jpg"
            if (lowerArtist.contains("ariana")) return "https://covers.example/covers/ariana-7-rings-mvrzjch5.jpg"
            
            if (lowerAlbum.contains("slowed") || lowerTitle.contains("slowed") || lowerTitle.contains("reverb")) {
                return "https://covers.example/covers/weeknd-song-7.jpg"
            }

            // Reached when no keyword matches, giving the default logo image.
            return "https://covers.example/Melody-Logo-512.png"
        }
        // If it's already a full URL, return as is
        if (coverUrl.startsWith("http://") || coverUrl.startsWith("https://")) {
            return coverUrl
        }
        // If it's a relative path, resolve it against the cover host
        return "https://covers.example/" + coverUrl.removePrefix("/").replace(" ", "%20")
    }

    fun getFormattedDuration(): String {
        // Integer division and remainder split the total; e.g. 245 seconds gives 4 and 5, shown as
        // "4:05" because %02d pads seconds to two digits.
        val minutes = durationSeconds / 60
        val seconds = durationSeconds % 60
        return String.format("%d:%02d", minutes, seconds)
    }
}
