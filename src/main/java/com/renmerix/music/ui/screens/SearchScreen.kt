/*
 * The Search tab. With an empty query it shows a grid of browse categories whose tap fills the
 * query; with a query it shows the top result (played with every result as the queue), the
 * matching artists and the matching songs. The screen's fixed pieces are the four lambdas of
 * SearchScreenSingletons.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renmerix.music.data.model.Song
import com.renmerix.music.data.model.isArtistMatch
import com.renmerix.music.ui.theme.GenreBollywood
import com.renmerix.music.ui.theme.GenreChill
import com.renmerix.music.ui.theme.GenreDance
import com.renmerix.music.ui.theme.GenreHipHop
import com.renmerix.music.ui.theme.GenreIndie
import com.renmerix.music.ui.theme.GenrePop
import com.renmerix.music.ui.theme.GenreRnb
import com.renmerix.music.ui.theme.GenreRock
import com.renmerix.music.ui.theme.MelodyBg
import com.renmerix.music.ui.theme.MelodyBorder
import com.renmerix.music.ui.theme.MelodyCard
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyTextMuted
import com.renmerix.music.ui.theme.MelodyTextSecondary

/**
 * A top-level value so SearchScreenSingletons can wrap this one instance; a null
 * contentDescription marks the icon as decorative, so accessibility services skip it.
 */
internal val SearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = null, tint = MelodyTextSecondary)
}
/**
 * OutlinedTextField shows the placeholder only while the field's value is empty, so it disappears
 * with the first typed character.
 */
internal val SearchPlaceholder: @Composable () -> Unit = {
    Text("Songs, artists or albums", color = MelodyTextMuted)
}
/**
 * The "Clear search" description is the label that accessibility services, and any test looking up
 * that description, use to find the button; this icon appears only inside the trailing IconButton.
 */
internal val ClearSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Clear search", tint = Color.White)
}
/**
 * The LazyItemScope receiver lets this block act as a lazy-list item's content; SearchScreen
 * reaches it only through SongsHeaderItem and SearchScreenSingletons.songsHeader.
 */
private val SongsHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Songs",
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)
    )
}

/**
 * A lazy-list item's block in its compiled form, as composableLambdaInstance takes it: a plain
 * three-argument function (a composable lambda object would fail its arity check).
 */
internal val SongsHeaderItem: (LazyItemScope, Composer, Int) -> Unit = { scope, composer, changed ->
    (SongsHeader as ComposableLambda).invoke(scope, composer, changed)
}

/**
 * The cards show the first value as the title, the third as the subtitle and the fourth as the
 * background colour; list order is grid order, two per row, so these eight entries fill four rows.
 */
private val BROWSE_CATEGORIES = listOf(
    BrowseCategory("Bollywood", "Hindi", "Hindi hits", GenreBollywood, "https://covers.example/Melody-Logo-512.png"),
    BrowseCategory("South Melodies", "Telugu", "Telugu favourites", GenreIndie, "https://covers.example/Melody-Logo-512.png"),
    BrowseCategory("Punjabi", "Punjabi", "Desi anthems", GenreHipHop, "https://covers.example/covers/desi-295-mvs26s80.jpg"),
    BrowseCategory("Phonk", "Phonk", "Drift and bass", GenreRock, "https://covers.example/Melody-Logo-512.png"),
    BrowseCategory("Slowed + Reverb", "Slowed", "Late night", GenreChill, "https://covers.example/covers/weeknd-song-7.jpg"),
    BrowseCategory("Workout", "Motivation", "High energy", GenreDance, "https://covers.example/Melody-Logo-512.png"),
    BrowseCategory("Pop", "Ariana", "Pop royalty", GenrePop, "https://covers.example/covers/ariana-7-rings-mvrzjch5.jpg"),
    BrowseCategory("R&B", "Weeknd", "After hours", GenreRnb, "https://covers.example/covers/the-weeknd-avatar.jpg"),
)

/**
 * The screen works from the full catalog in songs; onSongAction receives a song together with the
 * list to queue, and onArtistOpen receives an artist name exactly as it appears in the artist
 * rows.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun SearchScreen(
    songs: List<Song>,
    onSongAction: (Song, List<Song>) -> Unit,
    onArtistOpen: (String) -> Unit,
) {
    // Holds the text exactly as typed, spaces included; the field shows this raw value, and
    // filtering uses the trimmed copy below.
    val searchQuery = remember { mutableStateOf("") }
    // Trimming means a query of "  " counts as empty: the browse grid shows, while the clear
    // button still appears because the raw text is not empty.
    val query = searchQuery.value.trim()
    // Recomputed only when the catalog or the trimmed query changes; title, artist and album match
    // as case-insensitive substrings, but language must equal the whole query, so "hindi" matches
    // language "Hindi" while "hin" does not; a null album or language never matches.
    val results = remember(songs, query) {
        if (query.isEmpty()) emptyList() else songs.filter {
            it.title.contains(query, true) || it.artist.contains(query, true) ||
                it.album?.contains(query, true) == true || it.language?.equals(query, true) == true
        }
    }
    // Profile names accepted by isArtistMatch come first, then the artists of matching songs whose
    // names contain the query; distinct keeps the first copy, so many songs by "The Weeknd" give
    // one row, and a song matched only by its album adds no artist.
    val artists = remember(results, query) {
        if (query.isEmpty()) emptyList()
        else (ARTIST_PROFILES.keys.filter { isArtistMatch(it, query) } + results.map { it.artist }.filter { it.contains(query, true) }).distinct()
    }

    // statusBarsPadding keeps the heading below the system status bar.
    Column(modifier = Modifier.fillMaxSize().background(MelodyBg).statusBarsPadding()) {
        Text(
            "Search",
            color = Color.White,
            fontSize = 27.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 18.dp, top = 18.dp, bottom = 10.dp)
        )
        // Each keystroke writes searchQuery, which recomposes the screen and recomputes query,
        // results and artists; the trailing clear button exists only while the raw text is
        // non-empty, and ClearSearchAction builds its click handler from that same state holder.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            leadingIcon = SearchScreenSingletons.searchIcon as @Composable () -> Unit,
            placeholder = SearchScreenSingletons.searchPlaceholder as @Composable () -> Unit,
            trailingIcon = if (searchQuery.value.isEmpty()) null else {
                { IconButton(onClick = ClearSearchAction(searchQuery), content = SearchScreenSingletons.clearSearchIcon as @Composable () -> Unit) }
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MelodyPrimary,
                unfocusedBorderColor = MelodyBorder,
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White
            )
        )
        Spacer(Modifier.height(12.dp))

        // The branch uses the trimmed query, so whitespace-only input keeps the browse grid on
        // screen.
        if (query.isEmpty()) {
            // Two fixed columns; the 178dp bottom padding, also used by the result list, leaves
            // scroll room below the last item.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 178.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Spanning maxLineSpan makes the heading take both columns, so the first category
                // starts on a new row.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text("Browse all", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
                // Each category takes one column through ItemSpanAt; BrowseCategoryItem builds
                // each cell from the list, the query state, this grid scope and the index.
                items(
                    count = BROWSE_CATEGORIES.size,
                    span = ItemSpanAt({ GridItemSpan(1) }, BROWSE_CATEGORIES)
                ) { index -> BrowseCategoryItem(BROWSE_CATEGORIES, searchQuery, this, index) }
            }
        } else {
            // Order in the list: either the no-results message or the top result, then artist
            // rows, then the songs header and the songs.
            LazyColumn(contentPadding = PaddingValues(bottom = 178.dp)) {
                // Artist rows can still follow this message, because profile names are matched
                // even when no song matches.
                if (results.isEmpty()) {
                    item {
                        Text("No results for \"$query\"", color = MelodyTextSecondary, modifier = Modifier.padding(18.dp))
                    }
                } else {
                    // The top result is the first match in catalog order, and TopResultPlayAction
                    // pairs it with all results as the queue.
                    item { TopResultCard(results.first(), TopResultPlayAction(onSongAction, results.first(), results)) }
                }
                // Each row's click handler comes from ArtistClickAction, built from onArtistOpen
                // and that row's name.
                items(artists.size) { index ->
                    ArtistSearchRow(artists[index], ArtistClickAction(onArtistOpen, artists[index]))
                }
                // The header is added only when at least one song matched, so artist-only results
                // end without it.
                if (results.isNotEmpty()) {
                    // Calls the shared lambda directly, passing this item scope as its receiver,
                    // the current composer, and 0 as the change flags.
                    item { SearchScreenSingletons.songsHeader.invoke(this, currentComposer, 0) }
                }
                // Keys come from SongIdSelector applied to each result; Compose requires lazy-list
                // keys to be unique, and an item keeps its state when its key moves to another
                // position.
                items(
                    count = results.size,
                    key = SearchScreenItemsKey(SongIdSelector, results),
                    contentType = SearchScreenItemsContentType(SearchScreenItemsDefaultContentType, results)
                ) { index -> SearchScreenItemsContent(results, onSongAction, results)(this, index) }
            }
        }
    }
}

/**
 * The whole card carries onPlay, so a tap anywhere, including on the play circle, which has no
 * click of its own, starts playback.
 */
@Composable
private fun TopResultCard(song: Song, onPlay: () -> Unit) {
    // The 16/6dp padding comes before the clip, so it acts as an outer margin; the 14dp padding
    // comes after clickable, so it lies inside the rounded touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(MelodyCard)
            .clickable(onClick = onPlay)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = song.getFullCoverUrl(),
            contentDescription = song.title,
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(14.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column the width left between the 72dp cover and the 44dp
        // button, so long titles are cut with an ellipsis instead of pushing the button out.
        Column(modifier = Modifier.weight(1f)) {
            Text("Top result", color = MelodyTextSecondary, fontSize = 11.sp)
            Text(song.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = MelodyTextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Its "Play top result" description gives accessibility services a label for the play
        // circle inside the card.
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(MelodyPrimary),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.PlayArrow, contentDescription = "Play top result", tint = Color.White)
        }
    }
}

/**
 * The row's name is used both as the label and as the key into ARTIST_PROFILES.
 */
@Composable
internal fun ArtistSearchRow(name: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A name with no profile passes a null model, so only the MelodyCard-coloured circle
        // behind the image shows.
        AsyncImage(
            model = ARTIST_PROFILES[name]?.imageUrl,
            contentDescription = name,
            modifier = Modifier.size(48.dp).clip(CircleShape).background(MelodyCard),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column {
            Text(name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("Artist", color = MelodyTextSecondary, fontSize = 12.sp)
        }
    }
}

/**
 * Clipping comes before background and clickable, so the colour and the touch ripple both keep the
 * 18dp rounded corners.
 */
@Composable
internal fun BrowseCategoryCard(category: BrowseCategory, onClick: () -> Unit) {
    // The fixed 96dp height and SpaceBetween put the title at the top edge and the subtitle at the
    // bottom of every card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(category.color)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text(category.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(category.subtitle, color = MelodyTextSecondary, fontSize = 12.sp)
    }
}
