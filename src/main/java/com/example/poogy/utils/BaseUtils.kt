/*
 * init must run before context is read, or lateinit throws; it keeps applicationContext, never the
 * given context.
 */
package com.example.poogy.utils

import android.content.Context

/**
 * Keeps the application context for the utils that take none.
 */
object BaseUtils {

    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
