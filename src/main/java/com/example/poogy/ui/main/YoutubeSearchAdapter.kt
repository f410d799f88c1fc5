/*
 * Binds search result items to list rows: each row's container gets the shared click listener,
 * tagged with its position, and Glide loads the medium thumbnail.
 */
package com.example.poogy.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.poogy.R
import com.example.poogy.base.BaseAdapter
import com.example.poogy.data.service.Items

class YoutubeSearchAdapter (layout: Int, val clickListener: View.OnClickListener) : BaseAdapter<Items>(layout), BaseAdapter.OnBind<Items> {

    init {
        // Registers this adapter as its own bind callback, so onBind runs for each row.
        setOnBinding(this)
    }

    override fun onBind(view: View, position: Int, item: Items) {
        view.findViewById<RelativeLayout>(R.id.llItem).setOnClickListener(clickListener)
        // The tag lets the shared clickListener read which row was tapped.
        view.findViewById<RelativeLayout>(R.id.llItem).tag = position

        // splash_logo shows until the thumbnail loads.
        Glide.with(view)
                .load(item.snippet.thumbnails.medium.url)
                .apply(RequestOptions().placeholder(R.drawable.splash_logo))
                .into(view.findViewById<ImageView>(R.id.ivThumb))
    }

    private fun timerStart() {

    }
}
