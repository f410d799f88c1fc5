/*
 * Bundles kind, etag, an Id and a Snippet into one mutable Serializable record.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class Items(
    var kind: String,
    var etag: String,
    var id: Id,
    var snippet: Snippet
) : Serializable
