// Plain stand-in of media3 (not served here) with only what VideoPlayerController calls.
package androidx.media3.datasource

class DefaultHttpDataSource private constructor() {
    /**
     * media3's Factory has setters only; this one lets set values be read back.
     */
    class Factory {
        var userAgent: String? = null
            private set
        var defaultRequestProperties: Map<String, String> = emptyMap()
            private set
        var allowCrossProtocolRedirects = false
            private set

        fun setUserAgent(userAgent: String?) = apply { this.userAgent = userAgent }
        fun setDefaultRequestProperties(properties: Map<String, String>) =
            apply { defaultRequestProperties = properties.toMap() }
        fun setAllowCrossProtocolRedirects(allow: Boolean) =
            apply { allowCrossProtocolRedirects = allow }
    }
}
