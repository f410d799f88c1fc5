/*
 * Mutable top-level values read by the search service and player, and overwritten by tests.
 */
package com.example.poogy.utils

/**
 * Set by AndroidApplication.onCreate: the base URL of the search API, the API key sent with each
 * search, and the video the player holds.
 */
var baseUrl = ""

var youtubeApiKey = ""

var youtubeVideoKey = ""
