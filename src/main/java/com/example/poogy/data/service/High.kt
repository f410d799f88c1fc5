/*
 * Has the same three fields as Default (url, width, height) and is also Java-serializable.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class High(
    var url: String,
    var width: Int,
    var height: Int
) : Serializable
