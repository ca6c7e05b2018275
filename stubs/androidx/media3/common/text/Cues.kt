// Plain stand-in of media3 (not served here) with only what VideoPlayerController calls.
package androidx.media3.common.text

class Cue(val text: CharSequence?)

class CueGroup(val cues: List<Cue>)
