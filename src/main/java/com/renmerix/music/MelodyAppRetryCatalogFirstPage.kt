/*
 * Fetches the first catalog page: up to 100 songs starting at offset zero.
 */
package com.renmerix.music

import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.SongResponse

internal suspend fun melodyAppRetryCatalogFirstPage(): SongResponse? = ApiClient.getSongsResilient(limit = 100, offset = 0)
