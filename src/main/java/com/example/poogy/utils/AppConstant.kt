/*
 * Each key's value is its own name; sender and receiver must share these constants.
 */
package com.example.poogy.utils

/**
 * Intent extras between MainActivity and YoutubePlayVideoActivity.
 */
object AppConstant {
    const val EXTRA_VIDEO_KEY = "EXTRA_VIDEO_KEY"
    const val EXTRA_VIDEO_TITLE = "EXTRA_VIDEO_TITLE"
    const val EXTRA_QUERY_STRING = "EXTRA_QUERY_STRING"
}
