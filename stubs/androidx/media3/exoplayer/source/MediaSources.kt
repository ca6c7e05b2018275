// Plain stand-in of media3 (not served here) with only what VideoPlayerController calls.
package androidx.media3.exoplayer.source

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource

class MediaSource internal constructor(
    val mediaItem: MediaItem,
    val dataSourceFactory: DefaultHttpDataSource.Factory?
)

class DefaultMediaSourceFactory(context: Context) {
    private var dataSourceFactory: DefaultHttpDataSource.Factory? = null

    fun setDataSourceFactory(factory: DefaultHttpDataSource.Factory) =
        apply { dataSourceFactory = factory }
    /**
     * media3 picks the source type by URI; this only pairs item and factory.
     */
    fun createMediaSource(mediaItem: MediaItem) = MediaSource(mediaItem, dataSourceFactory)
}
