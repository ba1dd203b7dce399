/*
 * TypeToken subclass that keeps the erased List<Song> type, so Gson can deserialize a JSON array
 * into songs.
 */
package com.renmerix.music

import com.google.gson.reflect.TypeToken
import com.renmerix.music.data.model.Song

class MelodyAppLoadCatalogListType : TypeToken<List<Song>>()
