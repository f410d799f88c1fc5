/*
 * Drives SettingActivity under Robolectric. Each settings row opens a dialog; picking a choice
 * closes it, shows the chosen label and stores it under its preference key. The back row and the
 * exit row both finish the screen, but only exit makes the MainActivity that opened it finish too.
 */
package com.example.poogy

import android.view.View

import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.ui.main.MainActivity
import com.example.poogy.ui.setting.SettingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as AndroidApplication

    @Test
    fun eachDialogStoresAndShowsItsChoice() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Each entry holds the row to tap, the choice in its dialog, the string expected and the
        // view showing it; destructuring a List uses component1 to component4.
        for ((row, choice, key, label) in listOf(
            listOf(R.id.lwraplanguage, R.id.tvSpanish, R.string.lang_spanish, R.id.tvSelectedLanguage),
            listOf(R.id.lwrapresult, R.id.tvVideoCount, R.string.result_video_count, R.id.tvSelectedView),
            listOf(R.id.lwrapspeed, R.id.tvTimeNone, R.string.time_1, R.id.tvSelectedDelay)
        )) {
            settings.findViewById<View>(row).performClick()
            // The dialog that the row click just showed.
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(choice).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(app.getString(key), text(settings, label))
        }
        // Read after all three dialogs, so each choice must survive the later ones.
        val pref = app.appPreferencesHelper
        assertEquals(app.getString(R.string.lang_spanish), pref.getString(AppPreferencesHelper.KEY_SETTING_LANGUAGE, ""))
        assertEquals(app.getString(R.string.result_video_count), pref.getString(AppPreferencesHelper.KEY_SETTING_VIEW, ""))
        assertEquals(app.getString(R.string.time_1), pref.getString(AppPreferencesHelper.KEY_SETTING_DELAY, ""))
    }

    @Test
    fun exitClosesTheOpenerAndBackDoesNot() {
        // Pairs of a row and whether home should finish; a fresh home each round keeps the rounds
        // apart.
        for ((row, closes) in listOf(R.id.lwrapback to false, R.id.llExit to true)) {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<View>(R.id.ivSetting).performClick()
            // Settings is started for a result, so home reacts to it in onActivityResult.
            val started = shadowOf(main).nextStartedActivityForResult.intent
            val settings = Robolectric.buildActivity(SettingActivity::class.java, started).setup().get()
            settings.findViewById<View>(row).performClick()
            assertTrue(settings.isFinishing)
            // Only the result code matters here; no data intent is passed.
            shadowOf(main).receiveResult(started, shadowOf(settings).resultCode, null)
            assertEquals(closes, main.isFinishing)
        }
    }
}
