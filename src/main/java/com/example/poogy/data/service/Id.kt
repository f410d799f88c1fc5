/*
 * Pairs a kind string with a videoId and is Serializable, which lets an Items that holds it be
 * serialized too.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class Id(
    var kind: String,
    var videoId: String
) : Serializable
