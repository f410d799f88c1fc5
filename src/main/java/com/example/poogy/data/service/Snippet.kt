/*
 * Title and thumbnail set of one item; Serializable for Java serialization.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class Snippet(
    var title: String,
    var thumbnails: Thumbnails
) : Serializable
