/*
 * Sorts downloaded songs newest first by comparing second's downloadedAt against first's.
 */
package com.renmerix.music.data.download

class DownloadedAtDescendingComparator : java.util.Comparator<DownloadedSong> {
    override fun compare(first: DownloadedSong, second: DownloadedSong): Int =
        compareValues(second.downloadedAt, first.downloadedAt)
}
