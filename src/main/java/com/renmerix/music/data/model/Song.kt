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

/*
 * Holds a fixed list of built-in playlists, plus helpers that decide which songs belong to each
 * one and which synced lyric line is showing. getPlaylistSongsFallback picks one rule by playlist
 * id or lowercased name, then filters the given songs by album, title, language or artist. For
 * artist-based rules it calls isArtistMatch, which tries alias families, substring, alphanumeric
 * and split-credit checks in a fixed order. parseLrc turns timed lyric text into LyricLine entries
 * sorted by time. findActiveLyricIndex needs that ascending order for its binary search.
 */
/**
 * Entries are not in id order, and each id is distinct. songCount is a stored number, not counted
 * from any song list here.
 */
val PUBLIC_PLAYLISTS = listOf(
    Playlist(
        id = 15,
        name = "A Hindi",
        totalSongs = 10,
        coverUrl = "https://mosaic.scdn.co/640/ab67616d00001e0209da21afe2776c8de40a80c5ab67616d00001e027037561f1e7a2c5ff3cd0a38ab67616d00001e028cc367c22cb50f8e2d0f9777ab67616d00001e02d54393280e88a142bf31265f",
        description = "Jhume Re Gori, Afghan Jalebi, Chikni Chameli, Dholida, Pinga, Ghoomar, Nagada Sang Dhol & Bollywood hits."
    ),
    Playlist(
        id = 14,
        name = "A Telugu",
        totalSongs = 34,
        coverUrl = "https://mosaic.scdn.co/640/ab67616d00001e02455b426149833ff977f81656ab67616d00001e027e23cd1ca5abcf039d176f08ab67616d00001e027fe12eefb56610912fa8f9b4ab67616d00001e0284351604b643064b97982db5",
        description = "Vennelave Vennelave, Maate Vinadhuga, Inthandham, Othaiyadi Pathayila, Vazhithunaiye, Katchi Sera & South melodies."
    ),
    Playlist(
        id = 13,
        name = "Top The Weeknd Songs",
        totalSongs = 28,
        coverUrl = "https://covers-host.example/covers/the-weeknd-avatar.jpg",
        description = "Blinding Lights, Starboy, Save Your Tears, Die For You, Timeless, São Paulo & hits."
    ),
    Playlist(
        id = 10,
        name = "Motivation Vol. 1",
        totalSongs = 92,
        coverUrl = "https://images.unsplash.com/photo-1517838277536-f5f99be501cd?w=600&auto=format&fit=crop&q=80",
        description = "Drake, Lil Wayne, 50 Cent, Eminem & high-energy workout bangers."
    ),
    Playlist(
        id = 11,
        name = "Motivation Vol. 2",
        totalSongs = 91,
        coverUrl = "https://images.unsplash.com/photo-1534438327276-14e5300c3a48?w=600&auto=format&fit=crop&q=80",
        description = "Trophies, Steady Mobbin, We Dem Boyz, Black and Yellow workout power."
    ),
    Playlist(
        id = 12,
        name = "Brazil Phonk Essentials",
        totalSongs = 327,
        coverUrl = "https://image-cdn-ak.spotifycdn.com/image/ab67706c0000d72c469ab8293c7d2056b6c9df23",
        description = "Montagem, Automotivo, Brazilian drift phonk, funk pesado & bass boosts."
    ),
    Playlist(
        id = 9,
        name = "TikTok Phonk",
        totalSongs = 323,
        coverUrl = "https://image-cdn-ak.spotifycdn.com/image/ab67706c0000d72c469ab8293c7d2056b6c9df23",
        description = "Kordhell, DVRST, Hensonn, phonk drift and bass heavy tracks."
    ),
    Playlist(
        id = 3,
        name = "Slowed + Reverb Essentials",
        totalSongs = 137,
        coverUrl = "https://covers-host.example/covers/weeknd-song-7.jpg",
        description = "Late night slowed and reverbed vibes, lofi & atmospheric chill."
    ),
    Playlist(
        id = 4,
        name = "Sidhu Moose Wala Legends",
        totalSongs = 9,
        coverUrl = "https://covers-host.example/covers/desi-295-mvs26s80.jpg",
        description = "295, The Last Ride, Legend, Levels, So High & all iconic anthems."
    ),
    Playlist(
        id = 5,
        name = "Yo Yo Honey Singh Blockbusters",
        totalSongs = 10,
        coverUrl = "https://covers-host.example/covers/desi-dope-shope-mvs2dv2r.jpg",
        description = "Dope Shope, Blue Eyes, Desi Kalakaar, Love Dose & legendary Punjabi hits."
    ),
    Playlist(
        id = 6,
        name = "The Weeknd Master Collection",
        totalSongs = 54,
        coverUrl = "https://covers-host.example/covers/the-weeknd-avatar.jpg",
        description = "Blinding Lights, Starboy, After Hours, Die For You & Abel classics."
    ),
    Playlist(
        id = 7,
        name = "Lana Del Rey Aesthetics",
        totalSongs = 31,
        coverUrl = "https://covers-host.example/covers/lana-collection.jpg",
        description = "Summertime Sadness, Video Games, Young and Beautiful, Born to Die."
    ),
    Playlist(
        id = 8,
        name = "Ariana Grande Top Hits",
        totalSongs = 60,
        coverUrl = "https://covers-host.example/covers/ariana-7-rings-mvrzjch5.jpg",
        description = "7 rings, thank u next, Dangerous Woman, positions & pop royalty."
    )
)

/**
 * Returns true only when the id equals one in PUBLIC_PLAYLISTS, found by a linear scan; an id that
 * is absent, such as 1 or 2, gives false.
 */
fun isSystemPlaylist(playlistId: Long): Boolean {
    return PUBLIC_PLAYLISTS.any { it.id == playlistId }
}

/**
 * Artist matching that resolves known aliases and compound artist strings.
 */
fun isArtistMatch(songArtist: String?, targetArtist: String?): Boolean {
    // Null, empty or whitespace-only input on either side never matches. Both sides are lowercased
    // and trimmed, so case and surrounding spaces are ignored.
    if (songArtist.isNullOrBlank() || targetArtist.isNullOrBlank()) return false
    val songArt = songArtist.lowercase().trim()
    val targetArt = targetArtist.lowercase().trim()

    // Direct match
    if (songArt == targetArt) return true

    // Aliases / Variations
    val variations = mapOf(
        "the weeknd" to listOf("weeknd", "abel tesfaye", "the weekend"),
        "yo yo honey singh" to listOf("honey singh", "honeysingh", "yo yo honey"),
        "sidhu moose wala" to listOf("sidhu moose", "moose wala", "moosewala"),
        "lana del rey" to listOf("lana del rey", "elizabeth grant"),
        "ariana grande" to listOf("ariana grande", "ariana"),
        "2pac" to listOf("2pac", "tupac", "makaveli"),
        "50 cent" to listOf("50 cent", "50cent", "curtis jackson"),
        "eminem" to listOf("eminem", "slim shady", "marshall mathers"),
        "kulwinder billa" to listOf("kulwinder billa")
    )

    // The target joins an alias family when it equals the key, equals an alias, or contains an
    // alias of at least five letters. For example, target "the weeknd remix" contains "weeknd" and
    // so picks that family.
    for ((key, aliases) in variations) {
        if (targetArt == key || aliases.any { it == targetArt || (it.length >= 5 && targetArt.contains(it)) }) {
            // Check if songArt matches this family to prevent false positives
            if (songArt.contains(key) || aliases.any { songArt.contains(it) }) {
                // Song "abel tesfaye & friends" against target "The Weeknd" returns true here,
                // because the song string contains an alias of that family.
                return true
            }
            // Once the target belongs to a family, this result is final. A song artist outside the
            // family returns false without reaching the looser checks below, so target "ariana"
            // against song "Ari" gives false.
            return false
        }
    }

    // Substring match for sufficiently long targets
    if (targetArt.length >= 4 && songArt.contains(targetArt)) return true

    // Alphanumeric cleaning for compound artist strings
    val cleanSong = songArt.replace(Regex("[^a-z0-9]"), "")
    // Keeping only a-z and 0-9 lets punctuation and spacing differences match. Target "dj-nova"
    // becomes "djnova" and is found in song "DJ Nova ft. Kai", which cleans to "djnovaftkai" and
    // which the plain substring test missed.
    val cleanTarget = targetArt.replace(Regex("[^a-z0-9]"), "")
    if (cleanTarget.length >= 5 && cleanSong.contains(cleanTarget)) return true

    // Split tags and match components
    val tags = songArtist.split(Regex("[,/&|;]|(?:\\s+ft\\.?\\s+)|\\s+feat\\.?\\s+", RegexOption.IGNORE_CASE))
        .map { it.trim().lowercase() }
        .filter { it.length >= 2 }

    // Credits are split from the original string on , / & | ; or a spaced ft./feat., and pieces
    // under two characters are dropped. A tag equal to the target matches even below the earlier
    // length limits, so "AB & CD" matches target "ab". A tag of five or more letters inside the
    // target also matches, e.g. tag "gamma" for target "gamma ray".
    return tags.any { tag ->
        tag == targetArt || (targetArt.length >= 5 && tag.contains(targetArt)) || (tag.length >= 5 && targetArt.contains(tag))
    }
}

/**
 * The first matching branch wins, so order matters: "top the weeknd" precedes plain "weeknd", the
 * numbered motivation volumes precede the general one, and "brazil" precedes "phonk". A matching
 * id takes its branch whatever the name is.
 */
fun getPlaylistSongsFallback(playlist: Playlist, allSongs: List<Song>): List<Song> {
    val nameLower = playlist.name.lowercase()
    val id = playlist.id

    return when {
        id == 15L || nameLower == "a hindi" -> {
            allSongs.filter { it.album?.equals("A Hindi", ignoreCase = true) == true || it.title.contains("chikni chameli", ignoreCase = true) }
        }
        id == 14L || nameLower == "a telugu" || nameLower == "adithi" -> {
            // Album "Adithi" counts as part of this playlist, and a playlist named "adithi" also
            // reaches this branch.
            allSongs.filter { it.album?.equals("A Telugu", ignoreCase = true) == true || it.album?.equals("Adithi", ignoreCase = true) == true }
        }
        id == 13L || nameLower.contains("top the weeknd") -> {
            allSongs.filter {
                // Besides the album test, any song credited to either artist family joins, using
                // the alias-aware isArtistMatch.
                it.album?.contains("top the weeknd", ignoreCase = true) == true || isArtistMatch(it.artist, "The Weeknd") || isArtistMatch(it.artist, "Kulwinder Billa")
            }
        }
        id == 10L || nameLower.contains("motivation vol. 1") || nameLower == "motivation 1" -> {
            allSongs.filter { it.album?.equals("Motivation Vol. 1", ignoreCase = true) == true }
        }
        id == 11L || nameLower.contains("motivation vol. 2") || nameLower == "motivation 2" -> {
            allSongs.filter { it.album?.equals("Motivation Vol. 2", ignoreCase = true) == true }
        }
        // This branch is reached only when neither volume matched. A playlist named "Motivation
        // Mix" therefore collects every song whose album contains "motivation", songs from both
        // volumes included.
        nameLower.contains("motivation") -> {
            allSongs.filter { it.album?.contains("motivation", ignoreCase = true) == true }
        }
        id == 12L || nameLower.contains("brazil") -> {
            allSongs.filter {
                // This test nearly mirrors the phonk branch below, so the two playlists can return
                // largely the same songs. A playlist named "brazil phonk" is handled here.
                it.album?.contains("brazil", ignoreCase = true) == true || it.title.contains("montagem", ignoreCase = true) || it.title.contains("automotivo", ignoreCase = true) || it.album?.contains("phonk", ignoreCase = true) == true || it.language?.equals("phonk", ignoreCase = true) == true || it.title.contains("phonk", ignoreCase = true)
            }
        }
        id == 9L || nameLower.contains("phonk") -> {
            allSongs.filter {
                it.album?.contains("phonk", ignoreCase = true) == true || it.language?.equals("phonk", ignoreCase = true) == true || it.title.contains("phonk", ignoreCase = true) || it.title.contains("montagem", ignoreCase = true) || it.album?.contains("brazil", ignoreCase = true) == true
            }
        }
        id == 3L || nameLower.contains("slowed") || nameLower.contains("reverb") -> {
            allSongs.filter {
                // Only title and album are checked, and the album is tested for "slowed" alone. A
                // song whose album says reverb but whose title does not is left out.
                it.title.contains("slowed", ignoreCase = true) || it.title.contains("reverb", ignoreCase = true) || it.album?.contains("slowed", ignoreCase = true) == true
            }
        }
        id == 4L || nameLower.contains("sidhu") || nameLower.contains("moose") -> {
            allSongs.filter { isArtistMatch(it.artist, "Sidhu Moose Wala") }
        }
        id == 5L || nameLower.contains("honey") || nameLower.contains("yo yo") -> {
            allSongs.filter { isArtistMatch(it.artist, "Yo Yo Honey Singh") }
        }
        id == 6L || nameLower.contains("weeknd") -> {
            allSongs.filter { isArtistMatch(it.artist, "The Weeknd") }
        }
        id == 7L || nameLower.contains("lana") -> {
            allSongs.filter { isArtistMatch(it.artist, "Lana Del Rey") }
        }
        id == 8L || nameLower.contains("ariana") -> {
            allSongs.filter { isArtistMatch(it.artist, "Ariana Grande") }
        }
        else -> {
            // Unknown playlists match songs whose album equals the playlist name, ignoring case.
            // Songs with no album are never included.
            allSongs.filter { it.album?.equals(nameLower, ignoreCase = true) == true }
        }
    }
}

fun parseLrc(lrc: String?): List<LyricLine> {
    // Null or blank text gives an empty list.
    if (lrc.isNullOrBlank()) return emptyList()
    // Matches tags like [mm:ss] with an optional fraction of one to three digits. Minutes take one
    // or two digits and seconds exactly two; a missing fraction yields an empty group.
    val regex = Regex("\\[(\\d{1,2}):(\\d{2})(?:\\.(\\d{1,3}))?]")
    val lines = mutableListOf<LyricLine>()
    // Splitting on LF or CRLF leaves no stray carriage return in the lyric text.
    val rawLines = lrc.split(Regex("\\r?\\n"))
    for (line in rawLines) {
        val matches = regex.findAll(line).toList()
        if (matches.isEmpty()) continue

        // All tags are removed to leave the lyric text. Lines that carry tags but no text are
        // skipped, and so are lines with no tag at all.
        val text = line.replace(regex, "").trim()
        if (text.isEmpty()) continue

        // A line with several tags, e.g. "[00:10][00:40]Chorus", yields one entry per tag, all
        // sharing the same text.
        for (match in matches) {
            val minutesStr = match.groupValues[1]
            val secondsStr = match.groupValues[2]
            val fractionStr = match.groupValues[3]

            val minutes = minutesStr.toLongOrNull() ?: 0L
            val seconds = secondsStr.toLongOrNull() ?: 0L

            // The fraction is scaled by its digit count so it always means milliseconds: "5", "50"
            // and "500" all give 500, and no digits gives 0.
            val fractionMs = when (fractionStr.length) {
                1 -> (fractionStr.toLongOrNull() ?: 0L) * 100L
                2 -> (fractionStr.toLongOrNull() ?: 0L) * 10L
                3 -> fractionStr.take(3).toLongOrNull() ?: 0L
                0 -> 0L
                else -> fractionStr.take(3).toLongOrNull() ?: 0L
            }

            // For "[01:02.5]" the total is 60000 + 2000 + 500 = 62500 ms.
            val totalMs = minutes * 60_000L + seconds * 1_000L + fractionMs
            lines.add(LyricLine(totalMs, text))
        }
    }
    // Sorting restores time order across repeated tags. sortedBy is stable, so equal timestamps
    // keep their input order.
    return lines.sortedBy { it.timeMs }
}

/**
 * Performs a Binary Search to find the current synced lyric line index.
 */
fun findActiveLyricIndex(lines: List<LyricLine>, positionMs: Long): Int {
    // Expects lines ascending by timeMs, as parseLrc returns them; empty input returns -1.
    if (lines.isEmpty()) return -1
    var low = 0
    var high = lines.size - 1
    var result = -1

    // 250ms lead-in so a line becomes active slightly before its timestamp
    val leniency = 250L
    val target = positionMs + leniency

    // Finds the last line whose time is at or before target: each hit is recorded and the search
    // moves right. With times 0, 5000 and 10000 and positionMs 4800, target is 5050 and the result
    // is 1. If every line starts after target, -1 remains.
    while (low <= high) {
        // ushr halves the sum as unsigned, so a sum past Int.MAX_VALUE still gives a correct
        // midpoint.
        val mid = (low + high) ushr 1
        if (lines[mid].timeMs <= target) {
            result = mid
            low = mid + 1
        } else {
            high = mid - 1
        }
    }
    return result
}
