/*
 * Keeps totalResults as a String but resultsPerPage as an Int, and both fields can be reassigned.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class PageInfo(
    var totalResults: String,
    var resultsPerPage: Int
) : Serializable
