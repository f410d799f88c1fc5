/*
 * Runs MainActivity under Robolectric against SearchServer and checks voice search from start to
 * end. The checks cover the start screen, the label and request after a phrase, the three cards
 * and the result rows, and the countdown that opens the first or a chosen result. They also cover
 * how stored settings change language, order and delay, recognizer errors, the permission flow, no
 * network, HTTP failures and short result lists. Each test builds a fresh activity.
 */
package com.example.poogy

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.example.poogy.base.BaseActivity
import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.ui.main.MainActivity
import com.example.poogy.utils.AppConstant
import com.example.poogy.utils.baseUrl
import com.example.poogy.utils.youtubeApiKey

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubs.SearchServer

import java.net.SocketTimeoutException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = SearchServer()
    private val app get() = RuntimeEnvironment.getApplication() as AndroidApplication

    @After
    fun closeServer() = server.close()

    /** Starts the launcher activity as the host does, with the search pointed at the stand-in. */
    private fun start(): MainActivity {
        // Set before the activity is built, so a service created during setup already points at
        // the server.
        baseUrl = server.url
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    /**
     * Starts home, speaks the phrase and pumps the looper until the search has answered.
     */
    private fun search(phrase: String) = start().also {
        speak(it, phrase)
        awaitSearch(it)
    }

    private fun titles(main: MainActivity) =
        listOf(R.id.tvFirstTitle, R.id.tvSecondTitle, R.id.tvThirdTitle).map { text(main, it) }

    /** The video and title of the player that main has opened since last asked, if any. */
    private fun openedVideo(main: MainActivity) =
        startedPlayer(main)?.let { it.getStringExtra(AppConstant.EXTRA_VIDEO_KEY) to it.getStringExtra(AppConstant.EXTRA_VIDEO_TITLE) }

    /** The countdown opens nothing before millis have passed, and then the player with video. */
    private fun assertCountdownOpens(main: MainActivity, millis: Long, video: Pair<String, String>) {
        // Example: for 3000, idling 2900 ms must open nothing and the next 100 ms must open the
        // player, pinning the delay to within 100 ms.
        idle(Duration.ofMillis(millis - 100))
        assertNull(openedVideo(main))
        idle(Duration.ofMillis(100))
        assertEquals(video, openedVideo(main))
    }

    @Test
    fun startOpensOnTapToSpeak() {
        // Checks what the application set up before any activity: the singleton, the search base
        // URL, and no view setting stored.
        assertSame(app, AndroidApplication.getInstance())
        assertEquals("https://www.googleapis.com", baseUrl)
        // Getting the default back means the key was never stored.
        assertEquals("fallback", app.appPreferencesHelper.getString(AppPreferencesHelper.KEY_SETTING_VIEW, "fallback"))
        val main = start()
        assertEquals(app.getString(R.string.tap_to_speak), text(main, R.id.tvLabel))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llDefault).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.llResult).visibility)
    }

    @Test
    fun voiceSearchFillsCardsAndRows() {
        val main = search("jazz")
        assertEquals("jazz", text(main, R.id.tvLabel))
        // single() also checks that exactly one request went out.
        assertEquals("jazz", server.requests.single()["q"])
        assertEquals(
            listOf("Smooth Jazz Piano for Study", "Live Jazz Night at the Blue Room", "Jazz Guitar Lesson: Blues & Swing"),
            titles(main))
        // Lets the list lay out; the jazz answer is expected to give four rows.
        idle(Duration.ofMillis(100))
        assertEquals(4, main.findViewById<RecyclerView>(R.id.rvSearchResult).childCount)
    }

    @Test
    fun countdownOpensFirstResult() {
        // With no stored delay, the countdown is expected to take 3 s and open the first card's
        // video.
        assertCountdownOpens(search("jazz"), 3000, "jzPn0aX1c2A" to "Smooth Jazz Piano for Study")
    }

    @Test
    fun chosenResultCancelsCountdownAndOpens() {
        val main = search("jazz")
        main.findViewById<View>(R.id.rlSecond).performClick()
        // Clicking a card opens that card's video at once, without waiting for the countdown.
        assertEquals("jzLv3cR9e1F" to "Live Jazz Night at the Blue Room", openedVideo(main))
        main.findViewById<View>(R.id.rlThird).performClick()
        // The intent carries the title with &amp; still escaped, while the card text shows it
        // decoded.
        assertEquals("jzGt7bQ4d8E" to "Jazz Guitar Lesson: Blues &amp; Swing", openedVideo(main))
        idle(Duration.ofMillis(100))
        // The fourth list row opens its own video.
        main.findViewById<RecyclerView>(R.id.rvSearchResult).getChildAt(3).performClick()
        assertEquals("jzKd5dS2f6G" to "Jazz for Kids: Learn the Rhythm", openedVideo(main))
        // Five seconds outlast the 3 s countdown, so null shows that the first click cancelled it.
        idle(Duration.ofSeconds(5))
        assertNull(openedVideo(main))
    }

    @Test
    fun openingSettingsCancelsCountdown() {
        val main = search("jazz")
        main.findViewById<View>(R.id.ivSetting).performClick()
        // Five seconds outlast the default countdown, so null shows that opening settings
        // cancelled it.
        idle(Duration.ofSeconds(5))
        assertNull(openedVideo(main))
    }

    @Test
    fun settingsSetLanguageOrderAndDelay() {
        // Stored before the activity starts, so the settings must be read when listening and
        // searching.
        app.appPreferencesHelper.setString(AppPreferencesHelper.KEY_SETTING_LANGUAGE, app.getString(R.string.lang_german))
        app.appPreferencesHelper.setString(AppPreferencesHelper.KEY_SETTING_VIEW, app.getString(R.string.result_video_count))
        app.appPreferencesHelper.setString(AppPreferencesHelper.KEY_SETTING_DELAY, app.getString(R.string.time_5))
        val main = search("jazz")
        // German is expected to reach the recognizer as the de-DE language tag.
        assertEquals("de-DE", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // The video-count view is expected to send order=rating.
        assertEquals("rating", server.requests.single()["order"])
        // The first card's progress bar is expected to count in seconds: max 5 for the 5 s delay.
        assertEquals(5, main.findViewById<ProgressBar>(R.id.btnFirst).max)
        // With rating order, the first card is the guitar lesson, so the countdown opens that
        // video after 5000 ms.
        assertCountdownOpens(main, 5000, "jzGt7bQ4d8E" to "Jazz Guitar Lesson: Blues &amp; Swing")
    }

    @Test
    fun onlyTimeoutAndNoMatchResetTheLabel() {
        val main = start()
        tapMicrophone(main)
        val listening = app.getString(R.string.listening)
        // A network error keeps the listening label; only speech timeout and no match restore the
        // tap prompt. The search icon is visible again after each error.
        for ((error, label) in listOf(
            SpeechRecognizer.ERROR_NETWORK to listening,
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT to app.getString(R.string.tap_to_speak),
            SpeechRecognizer.ERROR_NO_MATCH to app.getString(R.string.tap_to_speak)
        )) {
            // Triggered again each round, so every round starts from the listening label.
            recognizer().triggerOnReadyForSpeech(Bundle())
            assertEquals(listening, text(main, R.id.tvLabel))
            recognizer().triggerOnError(error)
            assertEquals(label, text(main, R.id.tvLabel))
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivSearch).visibility)
        }
    }

    @Test
    fun deniedPermissionStartsNoListening() {
        val main = start()
        // When denied, no recognizer intent was sent; granting on the second tap starts listening
        // with the app's package as caller.
        tapMicrophone(main, grant = false)
        assertNull(recognizer().lastRecognizerIntent)
        tapMicrophone(main)
        assertEquals(main.packageName, recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE))
    }

    @Test
    fun noNetworkToastsAndSendsNothing() {
        val main = start()
        // No active network makes the app report offline before any request.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        speak(main, "jazz")
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        // disposable stays null, showing that no call was subscribed.
        assertNull(main.disposable)
        assertEquals(0, server.requests.size)
    }

    @Test
    fun httpErrorToastsAndUnauthorizedClearsPreferences() {
        val pref = app.appPreferencesHelper
        val main = start()
        // Two rounds. A blank key makes the server answer 401, which clears the stored delay. A
        // real key with the server closed fails without a 401 and keeps the delay.
        for ((key, kept) in listOf("" to "", "key" to app.getString(R.string.time_5))) {
            // Reset so the toast checked is from this round only.
            ShadowToast.reset()
            pref.setString(AppPreferencesHelper.KEY_SETTING_DELAY, app.getString(R.string.time_5))
            youtubeApiKey = key
            // a blank key gets a 401 from the server; with a key, the closed server fails the call
            if (key.isNotEmpty()) server.close()
            speak(main, "jazz")
            awaitSearch(main)
            assertEquals(app.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast())
            assertEquals(kept, pref.getString(AppPreferencesHelper.KEY_SETTING_DELAY, ""))
        }
    }

    @Test
    fun failureWithoutMessageToastsAndTellsListener() {
        val main = start()
        var code = 0
        main.setOnFail(object : BaseActivity.OnFailure {
            override fun onFailure(responseCode: Int, message: String) { code = responseCode }
        })
        // A timeout carries no HTTP code; the listener is expected to get 404 for it, along with
        // the generic toast.
        main.onResponseFailure(SocketTimeoutException(), true)
        assertEquals(app.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(404, code)
    }

    @Test
    fun fewerThanThreeResultsFillNoCard() {
        // The guitar answer has fewer than three items, so no card is filled, the first progress
        // bar is gone and nothing opens even after 10 s.
        val main = search("guitar")
        assertEquals(listOf("", "", ""), titles(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnFirst).visibility)
        idle(Duration.ofSeconds(10))
        assertNull(openedVideo(main))
    }
}
