/*
 * Has the same url, width and height fields as Default and High, and is Java-serializable.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class Medium(
    var url: String,
    var width: Int,
    var height: Int
) : Serializable
