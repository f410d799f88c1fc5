/*
 * Clears stored preferences; the context's application must be AndroidApplication, or the cast
 * throws.
 */
package com.example.poogy.utils

import android.content.Context

import com.example.poogy.AndroidApplication

object AppGlobal {

    fun clearPreference(context: Context) {
        (context.applicationContext as AndroidApplication).appPreferencesHelper.clearPreferences()
    }
}
