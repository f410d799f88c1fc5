/*
 * Shared base for screens built on YouTubeBaseActivity, holding lazily created network and
 * preference helpers, preloaded animations and one default loading indicator. Subclasses pass an
 * Observable to callApi, which checks connectivity, counts loader-bearing calls in noOfApiCall and
 * returns the stream set to subscribe on the io scheduler and deliver on the main thread. The
 * counter is lowered by onStatusFalse, or by onResponseFailure with its first flag set, and the
 * loader hides only when the counter reaches zero. So each call started with the loader flag
 * should be matched by one of those. onResponseFailure also logs the error and passes an HTTP code
 * to the listener registered with setOnFail.
 */
package com.example.poogy.base

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.example.poogy.AndroidApplication
import com.example.poogy.BaseFragment
import com.example.poogy.R
import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.data.service.RequestInterface
import com.example.poogy.utils.AppGlobal
import com.example.poogy.utils.AppLogger
import com.example.poogy.utils.NetworkUtil
import com.example.poogy.utils.PermissionUtils
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.gson.Gson
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

abstract class BaseActivity : YouTubeBaseActivity(), BaseFragment.Callback {
    /**
     * Built on first access, so screens that never call the network never create it.
     */
    val requestInterface: RequestInterface by lazy { RequestInterface.create() }
    val pref: AppPreferencesHelper by lazy { AndroidApplication.getInstance().appPreferencesHelper }
    /**
     * Cleared by onAuthFail when a 401 arrives, which drops every subscription added to it.
     */
    var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Stays null until setOnFail is called; failures are then only logged and shown as a toast.
     */
    private var onFailure: OnFailure? = null

    private lateinit var shake: Animation
    private lateinit var leftToRight: Animation
     var rightToLeft: Animation?=null

    /**
     * Used by showLoader and hideLoader when they get no argument; while it is null those calls do
     * nothing.
     */
    private var aviLoader: AVLoadingIndicatorView? = null
    var gson: Gson? = null

    lateinit var typeface: Typeface

    var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gson = Gson()

        // The lateinit animation fields are ready only after onCreate; reading them earlier
        // throws.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake)
        leftToRight = AnimationUtils.loadAnimation(this, R.anim.left_to_right)
        rightToLeft = AnimationUtils.loadAnimation(this, R.anim.right_to_left)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A new PermissionUtils is made for each result, so it keeps no state between requests.
        PermissionUtils(this).onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onPause() {
        super.onPause()
        // Only this single disposable is disposed on pause; mCompositeDisposable is left running.
        disposable?.dispose()
    }

    /**
     * The vararg lets a caller target a specific indicator; only its first element is used.
     */
    private fun showLoader(vararg avi: AVLoadingIndicatorView) {
        if (avi.isNotEmpty()) {
            avi[0].visibility = View.VISIBLE
            avi[0].show()
        } else {
            if (aviLoader != null) {
                aviLoader!!.visibility = View.VISIBLE
                aviLoader!!.show()
            }
        }
    }

    private fun hideLoader(vararg avi: AVLoadingIndicatorView) {

        if (avi.isNotEmpty()) {
            avi[0].hide()
            avi[0].visibility = View.INVISIBLE
        } else {
            if (aviLoader != null) {
                aviLoader!!.hide()
                aviLoader!!.visibility = View.INVISIBLE
            }
        }
    }

    protected fun setLoader(avi: AVLoadingIndicatorView?) {
        aviLoader = avi
    }


    override fun onFragmentAttached(tag: String, fragment: Fragment) {
    }

    override fun onFragmentDetached() {
    }

    /**
     * Number of in-flight calls that asked for the loader.
     */
    private var noOfApiCall = 0

    protected fun <T> callApi(
        observable: Observable<T>,
        vararg doShowLoader: Boolean
    ): Observable<T>? {
        // Offline, a toast is shown and null is returned, so callers must handle a null stream.
        return if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, resources.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
            null
        } else {
            // With two calls flagged true, the first raises the count to 1 and shows the loader,
            // and the second raises it to 2 without touching the view.
            if (doShowLoader.isNotEmpty() && doShowLoader[0]) {
                noOfApiCall++
                if (noOfApiCall == 1) {
                    showLoader()
                }
            }
            observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
        }

    }

    /**
     * Both callers need two decrements before the loader in that two-call example hides.
     */
    private fun onResponse() {

        noOfApiCall--

        if (noOfApiCall <= 0) {
            // Clamping keeps an extra decrement from leaving a negative count, e.g. 0 drops to -1
            // and is reset to 0.
            noOfApiCall = 0
            hideLoader()
        }
    }


    /**
     * The first flag, when true, counts this failure as a finished loader call.
     */
    fun onResponseFailure(throwable: Throwable, vararg doHideLoader: Boolean) {
        try {

            if (doHideLoader.isNotEmpty() && doHideLoader[0]) {
                onResponse()
            }

            throwable.message?.let { AppLogger.e("onResponseFailure", it) }

            if (doHideLoader.size != 2 || !doHideLoader[1]) {
                Toast.makeText(this, resources.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, resources.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
            }

            // A 401 clears subscriptions and preferences, then reports authentication_failed. 402
            // and 403 stop here, and any other HTTP code is forwarded with its own number.
            if (throwable is HttpException) {
                AppLogger.e("response code", throwable.code().toString())
                if (throwable.code() == 401) {
                    onAuthFail()
                    if (onFailure != null) {
                        onFailure!!.onFailure(
                            throwable.code(),
                            resources.getString(R.string.authentication_failed)
                        )
                    }
                } else if (throwable.code() != 402 && throwable.code() != 403) {
                    // 402 and 403 are not passed on to the failure callback
                    if (onFailure != null) onFailure!!.onFailure(
                        throwable.code(),
                        resources.getString(R.string.something_wrong)
                    )
                }
            } else if (onFailure != null) {
                // Errors that are not HTTP errors reach the listener with the fixed code 404.
                onFailure!!.onFailure(
                    404,
                    resources.getString(R.string.something_wrong)
                )

            }
        } catch (e: Exception) {
        }

    }

    fun setOnFail(
        onFailure: OnFailure
    ) {
        this.onFailure = onFailure
    }

    private fun onAuthFail() {
        mCompositeDisposable.clear()
        AppGlobal.clearPreference(this)
    }


    /**
     * The result is false in every case; the flag lowers the loader count the same way onResponse
     * does.
     */
    protected fun <T> onStatusFalse(t: T, vararg doShowLoader: Boolean): Boolean {
        if (doShowLoader.isNotEmpty() && doShowLoader[0]) {
            noOfApiCall--
            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
        return false
    }

    interface OnFailure {
        fun onFailure(responseCode: Int, message: String)
    }
}
