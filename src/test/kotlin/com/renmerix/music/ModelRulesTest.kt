/*
 * Runs without Robolectric or the app: each test feeds hand-built Song and Playlist values to
 * top-level model functions and compares the results with expected lists, indices and strings.
 */
package com.renmerix.music

import com.renmerix.music.data.model.LyricLine
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.data.model.findActiveLyricIndex
import com.renmerix.music.data.model.getPlaylistSongsFallback
import com.renmerix.music.data.model.isArtistMatch
import com.renmerix.music.data.model.parseLrc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The catalog rules the screens rest on: artist matching, playlist rules, lyrics and covers. */
class ModelRulesTest {
    /**
     * Every test song has 185 as its duration, which getFormattedDuration renders as 3:05 (185 s
     * is 3 min 5 s).
     */
    private fun song(id: Long, title: String, artist: String, album: String? = null, language: String? = null, cover: String? = null) =
        Song(id, title, artist, album, language, 185, cover, null)

    @Test
    fun artistMatchingUsesAliasFamiliesAndSplitCredits() {
        // A real name matches the stage name, and a credit joined by & or ft. is split so that
        // each part can match.
        assertTrue(isArtistMatch("Abel Tesfaye & Friends", "The Weeknd"))
        assertTrue(isArtistMatch("The Weeknd", "weeknd"))
        // A partial name does not match: Ari is not Ariana.
        assertFalse(isArtistMatch("Ari", "Ariana"))
        assertFalse(isArtistMatch("Drake", "The Weeknd"))
        // The expectations show that case, a hyphen and a leading The do not prevent a match.
        assertTrue(isArtistMatch("DJ Nova ft. Kai", "dj-nova"))
        assertTrue(isArtistMatch("AB & CD", "ab"))
        // A null or blank credit never matches.
        assertFalse(isArtistMatch(null, "2Pac"))
        assertFalse(isArtistMatch("  ", "2Pac"))
    }

    @Test
    fun playlistRulesTakeTheFirstMatchingBranch() {
        val songs = listOf(
            song(1, "Blinding Lights", "The Weeknd", "After Hours"),
            song(2, "Angreji Wali Chal", "Kulwinder Billa"),
            song(3, "Montagem Batida", "DJ Drift BR", "Brazil Phonk", "Phonk"),
            song(4, "Sahara", "Hensonn", "TikTok Phonk", "Phonk"),
            song(5, "Lose Yourself", "Eminem", "Motivation Vol. 1"),
            song(6, "Trophies", "Drake", "Motivation Vol. 2"),
            song(7, "Midnight Reverb", "Lofi Hours", "Night Drive"),
            song(8, "Road Song", "Anyone", "road trip"),
        )
        // Each playlist is built from an id and a name only, so the id and name alone pick the
        // rule that selects songs from the list above.
        fun titles(id: Long, name: String) = getPlaylistSongsFallback(Playlist(id, name), songs).map { it.title }
        assertEquals(listOf("Blinding Lights", "Angreji Wali Chal"), titles(13, "Top The Weeknd Songs"))
        assertEquals(listOf("Blinding Lights"), titles(6, "The Weeknd Master Collection"))
        // Id 10 returns Lose Yourself whatever the name, so this id is decided before any name
        // rule.
        assertEquals(listOf("Lose Yourself"), titles(10, "anything"))
        // An unknown id such as 99 falls back on the name: Motivation Mix picks both Motivation
        // albums.
        assertEquals(listOf("Lose Yourself", "Trophies"), titles(99, "Motivation Mix"))
        assertEquals(listOf("Montagem Batida", "Sahara"), titles(12, "Brazil Phonk Essentials"))
        assertEquals(listOf("Midnight Reverb"), titles(3, "Slowed + Reverb Essentials"))
        // Id 500 with Road Trip matches the lower-case album road trip, so name matching ignores
        // case.
        assertEquals(listOf("Road Song"), titles(500, "Road Trip"))
    }

    @Test
    fun lrcParsingAndTheActiveLineFollowThePosition() {
        // [00:10][00:40]Chorus gives one line per tag, 01:02.5 becomes 62,500 ms, lines come back
        // sorted by time, and both the tag with no text and the text with no tag are dropped.
        val lines = parseLrc("[00:10][00:40]Chorus\r\n[01:02.5]Late\n[00:05.25]Early\n[00:07]\nno tag")
        assertEquals(
            listOf(LyricLine(5_250, "Early"), LyricLine(10_000, "Chorus"), LyricLine(40_000, "Chorus"), LyricLine(62_500, "Late")),
            lines
        )
        assertEquals(emptyList<LyricLine>(), parseLrc(" "))
        // A line becomes active a little before its timestamp: 5,000 already selects the line at
        // 5,250 and 9,800 selects the line at 10,000, 4,000 is before any line (-1), and past the
        // end the last index stays active.
        assertEquals(-1, findActiveLyricIndex(lines, 4_000))
        assertEquals(0, findActiveLyricIndex(lines, 5_000))
        assertEquals(1, findActiveLyricIndex(lines, 9_800))
        assertEquals(3, findActiveLyricIndex(lines, 600_000))
        assertEquals(-1, findActiveLyricIndex(emptyList(), 1_000))
    }

    @Test
    fun coversFallBackByAlbumTitleThenArtistAndDurationsPad() {
        assertEquals("file:///cover.jpg", song(1, "x", "y", cover = "file:///cover.jpg").getFullCoverUrl())
        val phonk = song(2, "Slowed Night", "Lana Del Rey", "Phonk Slowed").getFullCoverUrl()
        // With no cover, the album decides before the artist: this Phonk album gets the fixed
        // image named here, not the Lana Del Rey one.
        assertTrue(phonk.contains("ab67706c0000d72c469ab8293c7d2056b6c9df23"))
        // A logo URL counts as no cover, so the artist's collection image is used instead.
        assertTrue(song(3, "Summer", "Lana Del Rey", cover = "https://x/Melody-Logo-512.png").getFullCoverUrl().endsWith("lana-collection.jpg"))
        // A relative path is joined to the cover host, and its space is percent-encoded.
        assertEquals("https://covers.example/covers/my%20song.jpg", song(4, "a", "b", cover = "/covers/my song.jpg").getFullCoverUrl())
        assertEquals("https://img.example/a.jpg", song(5, "a", "b", cover = "https://img.example/a.jpg").getFullCoverUrl())
        assertEquals("3:05", song(6, "a", "b").getFormattedDuration())
    }
}
