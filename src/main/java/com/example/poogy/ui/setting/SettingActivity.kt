/*
 * Shows a settings screen with three rows, for language, result view and delay, each displaying
 * its saved choice. Tapping a row opens a dialog whose options save a string to preferences and
 * copy the same string into that row. onCreate sets the layout, fills the rows from preferences,
 * then sends every tappable row to one shared click listener. That listener opens one of the three
 * dialogs or closes the screen. Each saved value is the exact label text shown, so the preferences
 * and the on-screen rows always hold the same string.
 */
package com.example.poogy.ui.setting

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.example.poogy.base.BaseActivity
import com.example.poogy.data.pref.AppPreferencesHelper
import com.poogy.R

class SettingActivity : BaseActivity() {

    companion object {
        /**
         * The value can be read from outside the class, but only code inside this class can
         * reassign it, because of the private setter below.
         */
        var ARG_REQ_CODE = 101
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init and initListeners, because both look up views in it
        // with findViewById.
        setContentView(com.example.poogy.R.layout.activity_setting)
        init()
        initListeners()
    }

    private fun initListeners() {
        // All five rows share one listener, which decides what to do from the clicked view's id.
        // The click property is set when the activity is constructed, so it already exists when
        // onCreate reaches this line, even though it is declared further down.
        findViewById<LinearLayout>(com.example.poogy.R.id.lwrapback).setOnClickListener(click)
        findViewById<LinearLayout>(com.example.poogy.R.id.lwraplanguage).setOnClickListener(click)
        findViewById<LinearLayout>(com.example.poogy.R.id.lwrapresult).setOnClickListener(click)
        findViewById<LinearLayout>(com.example.poogy.R.id.lwrapspeed).setOnClickListener(click)
        findViewById<LinearLayout>(com.example.poogy.R.id.llExit).setOnClickListener(click)
    }

    /**
     * Each row shows the saved preference string for its key. The string passed as the second
     * argument is a resource label used as the fallback: English for language, the view-count
     * label for results, and the time_3 label for delay.
     */
    private fun init() {
        findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
            pref.getString(AppPreferencesHelper.KEY_SETTING_LANGUAGE, getString(com.example.poogy.R.string.lang_english))
        findViewById<TextView>(com.example.poogy.R.id.tvSelectedView).text =
            pref.getString(AppPreferencesHelper.KEY_SETTING_VIEW, getString(com.example.poogy.R.string.result_view_count))
        findViewById<TextView>(com.example.poogy.R.id.tvSelectedDelay).text =
            pref.getString(AppPreferencesHelper.KEY_SETTING_DELAY, getString(com.example.poogy.R.string.time_3))
    }

    /**
     * Builds a dialog from its own inflated layout with six language options. Each option saves
     * its label under KEY_SETTING_LANGUAGE, shows that label in the settings row, and dismisses
     * the dialog.
     */
    private fun languageDialog() {

        val dialogView =
            LayoutInflater.from(this@SettingActivity).inflate(com.example.poogy.R.layout.dialog_laungage_setting, null)
        val builder = AlertDialog.Builder(this@SettingActivity)
        builder.setView(dialogView)

        val alertDialog = builder.create()

        // The window is fetched after create(). The transparent background lets the inflated
        // layout's own shape show instead of the default dialog frame.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()

        // dialogView is the view the dialog shows, so listeners attached after show() still apply.
        // The same label resource is used for both the saved value and the row text, which keeps
        // them identical.
        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvEnglish).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_LANGUAGE,
                getString(com.example.poogy.R.string.lang_english)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
                getString(com.example.poogy.R.string.lang_english)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvHebrew).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_LANGUAGE,
                getString(com.example.poogy.R.string.lang_hebrew)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
                getString(com.example.poogy.R.string.lang_hebrew)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvRussian).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_LANGUAGE,
                getString(com.example.poogy.R.string.lang_russian)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
                getString(com.example.poogy.R.string.lang_russian)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvGerman).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_LANGUAGE,
                getString(com.example.poogy.R.string.lang_german)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
                getString(com.example.poogy.R.string.lang_german)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvFrench).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_LANGUAGE,
                getString(com.example.poogy.R.string.lang_french)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
                getString(com.example.poogy.R.string.lang_french)
            alertDialog.dismiss()
        }

        // Same pattern as the options above. Adding a language means adding its view in the dialog
        // layout and another block like this one.
        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvSpanish).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_LANGUAGE,
                getString(com.example.poogy.R.string.lang_spanish)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedLanguage).text =
                getString(com.example.poogy.R.string.lang_spanish)
            alertDialog.dismiss()
        }
    }

    /**
     * Offers two result display modes and saves the chosen label under KEY_SETTING_VIEW. The
     * view-count option matches the fallback used in init, so picking it leaves the row text
     * unchanged when nothing was saved before.
     */
    private fun viewResultDialog() {

        val dialogView =
            LayoutInflater.from(this@SettingActivity).inflate(com.example.poogy.R.layout.dialog_view_setting, null)
        val builder = AlertDialog.Builder(this@SettingActivity)
        builder.setView(dialogView)

        val alertDialog = builder.create()

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvViewCount).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_VIEW,
                getString(com.example.poogy.R.string.result_view_count)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedView).text =
                getString(com.example.poogy.R.string.result_view_count)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvVideoCount).setOnClickListener {
            pref.setString(
                AppPreferencesHelper.KEY_SETTING_VIEW,
                getString(com.example.poogy.R.string.result_video_count)
            )
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedView).text =
                getString(com.example.poogy.R.string.result_video_count)
            alertDialog.dismiss()
        }
    }

    /**
     * Offers four delay choices and saves the chosen label under KEY_SETTING_DELAY. Whatever reads
     * this setting receives the label text itself, not a separate numeric value.
     */
    private fun viewDelayDialog() {

        val dialogView =
            LayoutInflater.from(this@SettingActivity).inflate(com.example.poogy.R.layout.dialog_time_setting, null)
        val builder = AlertDialog.Builder(this@SettingActivity)
        builder.setView(dialogView)

        val alertDialog = builder.create()

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()

        // The option with id tvTimeNone saves and shows the time_1 label.
        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvTimeNone).setOnClickListener {
            pref.setString(AppPreferencesHelper.KEY_SETTING_DELAY, getString(com.example.poogy.R.string.time_1))
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedDelay).text = getString(com.example.poogy.R.string.time_1)
            alertDialog.dismiss()
        }

        // time_3 is also the fallback used in init, so a first-time user already sees this choice
        // selected.
        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvTime3).setOnClickListener {
            pref.setString(AppPreferencesHelper.KEY_SETTING_DELAY, getString(com.example.poogy.R.string.time_3))
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedDelay).text =
                getString(com.example.poogy.R.string.time_3)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvTime5).setOnClickListener {
            pref.setString(AppPreferencesHelper.KEY_SETTING_DELAY, getString(com.example.poogy.R.string.time_5))
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedDelay).text =
                getString(com.example.poogy.R.string.time_5)
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(com.example.poogy.R.id.tvTime10).setOnClickListener {
            pref.setString(AppPreferencesHelper.KEY_SETTING_DELAY, getString(com.example.poogy.R.string.time_10))
            findViewById<TextView>(com.example.poogy.R.id.tvSelectedDelay).text =
                getString(com.example.poogy.R.string.time_10)
            alertDialog.dismiss()
        }
    }

    // Clicked view ids are compared against the com.poogy resource ids
    val click = View.OnClickListener {
        // Ids that match none of the branches below do nothing, so a row missing from this
        // when-block is silently ignored.
        when (it.id) {
            // Finishing without calling setResult leaves the caller with the default result,
            // RESULT_CANCELED.
            R.id.lwrapback -> finish()
            R.id.lwraplanguage -> languageDialog()
            R.id.lwrapresult -> viewResultDialog()
            R.id.lwrapspeed -> viewDelayDialog()
            R.id.llExit -> {
                // The result must be set before finish() so that the launching activity receives
                // RESULT_OK for this exit path.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
