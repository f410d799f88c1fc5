// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// registry here serves: why a YouTubePlayerView did not initialize.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult(val isUserRecoverableError: Boolean) {
    /** The developer key handed to initialize was blank. */
    INVALID_DEVELOPER_KEY(false);

    /**
     * Shows only the name and ignores requestCode, unlike the library.
     */
    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage(name).create()
}
