/*
 * True only for a connected active network; no active network gives null, which is not true. Needs
 * BaseUtils.init first.
 */
package com.example.poogy.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    fun isNetworkAvailable(): Boolean {
        val manager =
            BaseUtils.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
