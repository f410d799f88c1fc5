// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// registry here serves: the calls that the app makes on a player.
package com.google.android.youtube.player

interface YouTubePlayer {

    val isPlaying: Boolean

    fun cueVideo(videoId: String)

    fun play()

    fun setPlayerStyle(style: PlayerStyle)

    fun setShowFullscreenButton(show: Boolean)

    enum class PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)

        fun onInitializationFailure(provider: Provider?, error: YouTubeInitializationResult?)
    }
}
