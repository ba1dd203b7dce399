/*
 * Loads the opening catalog page, limit 100 at offset zero, through the resilient fetch.
 */
package com.renmerix.music

import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.SongResponse

internal suspend fun melodyAppLoadCatalogFirstPage(): SongResponse? = ApiClient.getSongsResilient(limit = 100, offset = 0)
