/*
 * Helpers shared by the activity tests, all on Robolectric's main looper. A spoken phrase goes
 * through a microphone tap, an optional permission answer and the shadow recognizer's results.
 * Each step ends by running pending main-thread work, so the screens are current before a test
 * reads them.
 */
package com.example.poogy

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView

import com.example.poogy.base.BaseActivity
import com.example.poogy.ui.player.YoutubePlayVideoActivity

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

import java.time.Duration

/**
 * Test support: plays the microphone as a person and the system would, runs the main looper and
 * reads what the screens show and start.
 */
fun tapMicrophone(activity: Activity, grant: Boolean = true) {
    activity.findViewById<View>(R.id.ivSearch).performClick()
    // Plays the permission dialog only when it is not yet held; once granted, later taps skip it.
    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        val request = shadowOf(activity).lastRequestedPermission
        // Granting on the shadow application first makes later checkSelfPermission calls agree
        // with the answer passed below.
        if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Called directly because Robolectric shows no permission dialog; every requested
        // permission gets the same answer.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { answer })
    }
    idle()
}

fun speak(activity: Activity, phrase: String) {
    tapMicrophone(activity)
    // Gives the latest recognizer's listener a result list holding only the phrase.
    recognizer().triggerOnResults(Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase))
    })
    idle()
}

/**
 * The most recently created recognizer, so it follows the activity's current one.
 */
fun recognizer(): ShadowSpeechRecognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

/**
 * With zero it runs tasks due now; a longer duration advances the clock and runs delayed tasks,
 * which the countdown tests rely on.
 */
fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** Runs the main looper until the search that the activity started has its answer. */
fun awaitSearch(activity: BaseActivity) {
    // The call answers off the main thread, so this loop sleeps in real time and pumps the looper
    // until disposable is disposed. It fails after 10 s, and a null disposable keeps it waiting.
    val end = System.currentTimeMillis() + 10_000
    while (activity.disposable?.isDisposed != true) {
        check(System.currentTimeMillis() < end) { "the search got no answer" }
        Thread.sleep(10)
        idle()
    }
}

/** The intent of the player that the activity has started since last asked, if any. */
fun startedPlayer(activity: Activity) =
    generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
        .firstOrNull { it.component?.className == YoutubePlayVideoActivity::class.java.name }

/**
 * Also reads the player view, since YouTubePlayerView here is a TextView.
 */
fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
