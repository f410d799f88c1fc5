// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// registry here serves. The player is a renderer and is not rebuilt: this view shows as text
// which video it holds and whether it plays.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class YouTubePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs), YouTubePlayer.Provider {

    /**
     * Answers synchronously, unlike the library's view, which answers after connecting to the
     * YouTube app.
     */
    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        if (developerKey.isBlank())
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY)
        else
            listener.onInitializationSuccess(this, Player(), false)
    }

    private inner class Player : YouTubePlayer {
        private var videoId = ""
        override var isPlaying = false
            private set

        override fun cueVideo(videoId: String) {
            this.videoId = videoId
            isPlaying = false
            show()
        }

        override fun play() {
            isPlaying = videoId.isNotEmpty()
            show()
        }

        /**
         * Ignored here, unlike the library's player.
         */
        override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {
        }

        override fun setShowFullscreenButton(show: Boolean) {
        }

        private fun show() {
            text = "Video $videoId: " + if (isPlaying) "playing" else "cued"
        }
    }
}
