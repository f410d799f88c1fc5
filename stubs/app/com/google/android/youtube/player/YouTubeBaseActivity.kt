// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// registry here serves. The player is a renderer and is not rebuilt: the activity that hosts a
// YouTubePlayerView is a plain Activity.
package com.google.android.youtube.player

import android.app.Activity

/**
 * Unlike the library's, this activity manages no player views.
 */
open class YouTubeBaseActivity : Activity()
