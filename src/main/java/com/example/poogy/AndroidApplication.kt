/*
 * Holds the process-wide Application: onCreate stores the instance for static access, sets the
 * shared URL and key globals, initializes BaseUtils, then builds the preferences helper named
 * after the app.
 */
package com.example.poogy

import android.app.Application

import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.utils.BaseUtils
import com.example.poogy.utils.baseUrl
import com.example.poogy.utils.youtubeApiKey
import com.example.poogy.utils.youtubeVideoKey

class AndroidApplication : Application() {

    lateinit var appPreferencesHelper: AppPreferencesHelper
        private set


    override fun onCreate() {
        super.onCreate()

        mInstance = this
        baseUrl = "https://www.googleapis.com"

        youtubeApiKey="YOUTUBE_API_KEY_PLACEHOLDER"
        youtubeVideoKey="AQ9ncpOyJc0"

        BaseUtils.init(this)
        appPreferencesHelper = AppPreferencesHelper(this, getString(R.string.app_name))

    }


    companion object{

        /**
         * Assigned only in onCreate, so getInstance throws if called before the application is
         * created.
         */
        private lateinit var mInstance: AndroidApplication

        @Synchronized
        fun getInstance(): AndroidApplication {
            return mInstance
        }
    }

}
