/*
 * Body of a search answer as Gson reads it: page info plus items.
 */
package com.example.poogy.data.service

import java.io.Serializable

data class YoutubeResp(
    var pageInfo: PageInfo,
    var items: ArrayList<Items>
) : Serializable
