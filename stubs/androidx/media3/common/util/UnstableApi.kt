// Plain stand-in of media3 (not served here) with only what VideoPlayerController calls.
package androidx.media3.common.util

@RequiresOptIn
annotation class UnstableApi
