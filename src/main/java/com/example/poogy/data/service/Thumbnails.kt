/*
 * The three thumbnail entries of one item: default, medium and high.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class Thumbnails(
    var default: Default,
    var medium: Medium,
    var high: High
) : Serializable
