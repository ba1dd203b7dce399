/*
 * Fetches 100 songs starting at the given offset, so offset 200 returns the third page.
 */
package com.renmerix.music

import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.SongResponse

internal suspend fun melodyAppLoadCatalogPage(offset: Int): SongResponse? = ApiClient.getSongsResilient(limit = 100, offset = offset)
