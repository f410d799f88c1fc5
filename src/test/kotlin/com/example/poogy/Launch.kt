/*
 * Drives the app end to end against SearchServer. It starts the launcher activity, then for each
 * phrase waits for the search and prints the label and three card titles. It then lets the longest
 * countdown run and, if a player opened, builds it and prints its title and state. A phrase spoken
 * while the player shows goes back to home through an activity result, and home is restarted
 * before the next search.
 */
package com.example.poogy

import android.content.Intent

import com.example.poogy.ui.main.MainActivity
import com.example.poogy.ui.player.YoutubePlayVideoActivity
import com.example.poogy.utils.baseUrl

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.SearchServer

import java.time.Duration

/**
 * The start, run by the README's start command and not by the tests: does the host's part, and for
 * each phrase of -Dsay (separated by |) plays the microphone and prints what the screens show.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun run() = SearchServer().use { server ->
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val home = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val main = home.get()
        // Set after home is built, so searches reach the server only if the service reads baseUrl
        // after this point.
        baseUrl = server.url
        println("Home: " + text(main, R.id.tvLabel))
        var player: YoutubePlayVideoActivity? = null
        var playerIntent: Intent? = null
        // Split on |, with blank pieces dropped and each phrase trimmed: "jazz | | cats" gives two
        // searches.
        for (phrase in System.getProperty("say", "").split('|').filter { it.isNotBlank() }) {
            val shown = player
            if (shown == null) {
                speak(main, phrase.trim())
            } else {
                // spoken on the player, which hands the phrase back to the home screen
                speak(shown, phrase.trim())
                // Robolectric delivers no results itself; receiveResult hands the player's code
                // and intent to home as onActivityResult would.
                shadowOf(main).receiveResult(playerIntent, shadowOf(shown).resultCode, shadowOf(shown).resultIntent)
                // Brings home back to the foreground after the pause and stop done when the player
                // opened.
                home.restart().resume()
                player = null
            }
            awaitSearch(main)
            println("Home: " + text(main, R.id.tvLabel))
            for (card in listOf(R.id.tvFirstTitle, R.id.tvSecondTitle, R.id.tvThirdTitle))
                println("  card: " + text(main, card))
            // the longest countdown of the delay setting
            idle(Duration.ofSeconds(10))
            playerIntent = startedPlayer(main)
            // null when home started no player intent during the wait.
            if (playerIntent == null) {
                println("  (no player opens)")
                continue
            }
            // Home is paused and stopped to match it going behind the player.
            home.pause().stop()
            player = Robolectric.buildActivity(YoutubePlayVideoActivity::class.java, playerIntent).setup().get()
            // 200 ms lets the player go from cued to playing, as PlayerActivityTest expects in
            // that time.
            idle(Duration.ofMillis(200))
            println("Player: " + text(player, R.id.tvTitle))
            println("  " + text(player, R.id.youtubePlayerView))
        }
    }
}
