package com.renmerix.music.ui.components

import com.renmerix.music.data.model.Song

/** Stable LazyColumn key function for queue items: song id plus position. */
internal val SongKey: (Int, Song) -> Any = { index, song -> "${song.id}_$index" }
