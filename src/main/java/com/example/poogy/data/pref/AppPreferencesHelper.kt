package com.example.poogy.data.pref

import android.content.Context
import android.content.SharedPreferences

class AppPreferencesHelper(context: Context, prefFileName: String) {

    protected var prefs: SharedPreferences

    init {

        prefs = context.getSharedPreferences(
            prefFileName,
            Context.MODE_PRIVATE
        )
    }

    fun clearPreferences() {
        // apply() updates memory at once and writes to disk asynchronously.
        prefs.edit().clear().apply()
    }

    // Example of a generic way to set a key/values
    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String {
        // With a non-null default and setString storing only non-null values, the !! holds; a
        // non-String value under this key throws instead.
        return prefs.getString(key, defaultValue)!!
    }

    companion object {
        /**
         * Keys for default settings
         */
        //App Language setting
        const val KEY_SETTING_LANGUAGE = "KEY_SETTING_LANGUAGE"

        // App view setting
        const val KEY_SETTING_VIEW = "KEY_SETTING_VIEW"

        // App delay setting
        const val KEY_SETTING_DELAY = "KEY_SETTING_DELAY"
    }
}
