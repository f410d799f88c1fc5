/*
 * Declares one Retrofit GET search call whose query parameters are all passed in as strings, and
 * builds the service in create(). Gson turns the response body into YoutubeResp, and the RxJava2
 * adapter returns the call as an Observable that sends the request when subscribed.
 */
package com.example.poogy.data.service

import com.example.poogy.utils.baseUrl

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface RequestInterface {

    /**
     * The YouTube Data API v3 search.
     */
    @GET("youtube/v3/search")
    fun getYoutubeFeeds(
        @Query("part") part: String,
        @Query("type") type: String,
        @Query("key") key: String,
        @Query("q") q: String,
        @Query("order") order: String
    ): Observable<YoutubeResp>

    companion object {
        fun create(): RequestInterface {
            // baseUrl is read only when create() runs, so it must be set before; a service built
            // earlier keeps the URL it had then.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RequestInterface::class.java)
        }
    }
}
