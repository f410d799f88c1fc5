/*
 * Opens YoutubePlayVideoActivity with a video key and title and reads the YouTubePlayerView, which
 * shows its state as text. It checks title decoding, the cued-then-playing state and surviving a
 * rotation. It also checks that a new voice search is handed back to home, and the toast shown
 * when the player fails to start.
 */
package com.example.poogy

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration

import com.example.poogy.ui.main.MainActivity
import com.example.poogy.ui.player.YoutubePlayVideoActivity
import com.example.poogy.utils.AppConstant
import com.example.poogy.utils.baseUrl
import com.example.poogy.utils.youtubeApiKey
import com.example.poogy.utils.youtubeVideoKey

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubs.SearchServer

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent) = Robolectric.buildActivity(YoutubePlayVideoActivity::class.java, intent).setup().get()

    /**
     * Builds the intent as home would, with the key and title extras.
     */
    private fun playerIntent(key: String, title: String) = Intent(app, YoutubePlayVideoActivity::class.java)
        .putExtra(AppConstant.EXTRA_VIDEO_KEY, key).putExtra(AppConstant.EXTRA_VIDEO_TITLE, title)

    @Test
    fun playsTheGivenVideoAndShowsItsTitle() {
        val player = open(playerIntent("jzGt7bQ4d8E", "Jazz Guitar Lesson: Blues &amp; Swing"))
        // The &amp; in the extra is shown as &.
        assertEquals("Jazz Guitar Lesson: Blues & Swing", text(player, R.id.tvTitle))
        // The activity stores the key in the global youtubeVideoKey.
        assertEquals("jzGt7bQ4d8E", youtubeVideoKey)
        // Right after setup the video is only cued; the 200 ms idle lets the play step run.
        assertEquals("Video jzGt7bQ4d8E: cued", text(player, R.id.youtubePlayerView))
        idle(Duration.ofMillis(200))
        assertEquals("Video jzGt7bQ4d8E: playing", text(player, R.id.youtubePlayerView))
    }

    @Test
    fun turningToLandscapeKeepsThePlayer() {
        val controller = Robolectric.buildActivity(YoutubePlayVideoActivity::class.java, playerIntent("jzGt7bQ4d8E", "Jazz")).setup()
        val player = controller.get()
        // Robolectric recreates the activity unless it declares that it handles the change, so
        // assertSame checks that declaration.
        controller.configurationChange(Configuration(player.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        assertSame(player, controller.get())
        assertEquals("Video jzGt7bQ4d8E: cued", text(player, R.id.youtubePlayerView))
    }

    @Test
    fun voiceSearchGoesBackToHomeWhichSearchesIt() {
        SearchServer().use { server ->
            baseUrl = server.url
            // baseUrl is set before home is built; no launch intent is needed here.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            speak(main, "jazz")
            awaitSearch(main)
            main.findViewById<android.view.View>(R.id.rlFirst).performClick()
            val started = startedPlayer(main)!!

            val player = open(started)
            // Speaking on the player finishes it with RESULT_OK, and home searches the phrase once
            // the result is delivered.
            speak(player, "funny cats")
            assertTrue(player.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
            // Hands the player's result to home, as Robolectric does not do it by itself.
            shadowOf(main).receiveResult(started, shadowOf(player).resultCode, shadowOf(player).resultIntent)
            assertEquals("funny cats", text(main, R.id.tvLabel))
            awaitSearch(main)
            // last() because home's earlier jazz search is also recorded.
            assertEquals("funny cats", server.requests.last()["q"])
        }
    }

    @Test
    fun failureToInitializeToasts() {
        // A blank key makes the player view fail with INVALID_DEVELOPER_KEY, whose name is
        // expected in the error toast.
        youtubeApiKey = ""
        open(playerIntent("jzGt7bQ4d8E", "Jazz"))
        assertEquals(app.getString(R.string.error_player, "INVALID_DEVELOPER_KEY"), ShadowToast.getTextOfLatestToast())
    }
}
