/*
 * Writes the message to Android's log at error level under the tag.
 */
package com.example.poogy.utils

import android.util.Log

object AppLogger {

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
