/*
 * Holds a mutable url with an integer width and height, and implements Serializable so instances
 * can go through Java serialization.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class Default(
    var url: String,
    var width: Int,
    var height: Int
) : Serializable
