/*
 * Base for fragments that inflates the subclass's layoutId, loads shared animations, reports
 * attach and detach to a BaseActivity host and runs Rx network calls. callApi checks connectivity,
 * moves work to the io scheduler and results to the main thread, and counts calls made with the
 * loader flag so one indicator covers overlapping requests. onResponseFailure and onStatusFalse
 * lower that count and hide the indicator at zero. HTTP failures go to the OnFailure listener, and
 * a 401 also clears disposables and stored preferences. Subclasses should call setLoader or
 * setSwipeRefresh before callApi so the indicator calls have a target.
 */
package com.example.poogy

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.poogy.base.BaseActivity
import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.data.service.RequestInterface
import com.example.poogy.utils.AppGlobal
import com.example.poogy.utils.AppLogger
import com.example.poogy.utils.NetworkUtil
import com.google.gson.Gson
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

abstract class BaseFragment:Fragment(){

    private val logTag: String? = this.javaClass.canonicalName

    var handler: Handler
    var mCompositeDisposable: CompositeDisposable
    var gson: Gson? = null
    lateinit var savedInstanceState: Bundle

    /**
     * Number of in-flight calls started with the loader flag; only the first shows the indicator
     * and only the drop to zero hides it.
     */
    private var noOfApiCall: Int = 0
    /**
     * The application context lets onCreate load animations without depending on the host
     * activity.
     */
    private var mContext: Context = AndroidApplication.getInstance()
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var aviLoader: AVLoadingIndicatorView? = null
    private var onFailure: OnFailure? = null

    /**
     * Reads the Application singleton on first access, so it is first usable after the
     * application's onCreate.
     */
    val pref: AppPreferencesHelper by lazy {
        AndroidApplication.getInstance().appPreferencesHelper
    }
    val requestInterface: RequestInterface by lazy {
        RequestInterface.create()
    }

    var disposable: Disposable? = null
    private lateinit var mActivity: BaseActivity

    private lateinit var leftToRight: Animation
    private lateinit var rightToLeft: Animation

    private var fabOpen: Animation? = null
    private var fabClose: Animation? = null
    var rotate: Animation? =null
    private var shake: Animation? =null

    interface Callback {
        fun onFragmentAttached(tag: String,fragment: Fragment)

        fun onFragmentDetached()
    }

    abstract fun layoutId() : Int

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    init {
        handler = Handler()
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId(), container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        leftToRight = AnimationUtils.loadAnimation(mContext, R.anim.left_to_right)
        rightToLeft = AnimationUtils.loadAnimation(mContext, R.anim.right_to_left)
        shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)

    }


    /**
     * Only the single disposable field is disposed here; mCompositeDisposable is cleared only on a
     * 401.
     */
    override fun onPause() {
        super.onPause()

        if (disposable != null) {
            disposable?.dispose()
        }
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only a BaseActivity host is told of the attach; callApi and onAuthFail use whichever
        // activity hosts this fragment.
        if (context is BaseActivity) {
            this.mActivity = context
            context.onFragmentAttached(logTag!!,this)

        }
        gson = Gson()
    }

    override fun onDetach() {
        super.onDetach()
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            this.mActivity = activity
            activity.onFragmentDetached()
        }
    }

    /**
     * shake is loaded in onCreate, so this should be called after the fragment is created.
     */
    fun setErrorWithToRequestEditText(view: EditText){
        view.startAnimation(shake)
        view.requestFocus()
        view.setSelection(view.text.length)
    }

    /**
     * A passed indicator takes precedence; callApi and onResponse pass none, so they always use
     * the one set by setLoader.
     */
    private fun showLoader(vararg avi: AVLoadingIndicatorView) {
        if (avi.isNotEmpty()) {
            avi[0].visibility = View.VISIBLE
            avi[0].show()
        } else {
            aviLoader?.setVisibility(View.VISIBLE)
            aviLoader?.show()
        }
    }

    /**
     * Only the default branch also stops the swipe-refresh spinner.
     */
    private fun hideLoader(vararg avi: AVLoadingIndicatorView) {
        if (avi.isNotEmpty()) {
            avi[0].hide()
            avi[0].visibility = View.INVISIBLE
        } else {
            aviLoader?.hide()
            aviLoader?.setVisibility(View.INVISIBLE)
            swipeRefresh?.setRefreshing(false)
        }
    }

    protected fun setLoader(avi: AVLoadingIndicatorView?) {
        this.aviLoader = avi
    }

    protected fun setSwipeRefresh(swipe: SwipeRefreshLayout) {
        this.swipeRefresh = swipe
    }

    /**
     * Returns null when offline, after the no-internet message, so callers must handle a missing
     * observable. Example: two calls with true raise the count to 1, showing the loader, then to 2
     * with no change.
     */
    protected fun <T> callApi(observable: Observable<T>, vararg doShowLoader: Boolean): Observable<T>? {

        if (!NetworkUtil.isNetworkAvailable()) {
            sneakerError(requireActivity(), resources.getString(R.string.msg_no_internet))
            return null
        }

        if (doShowLoader.isNotEmpty() && doShowLoader[0]) {
            ++noOfApiCall
            if (noOfApiCall == 1)
                showLoader()
        }


        // subscribeOn runs the upstream request on io, while observeOn delivers results on the
        // main thread for view updates.
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }
    private fun onResponse() {
        --noOfApiCall
        // Clamping at zero keeps extra decrements from going negative, so the next flagged call
        // reaches 1 and shows the loader again.
        if (noOfApiCall <= 0) {
            noOfApiCall = 0
            hideLoader()
        }
    }


    protected fun onResponseFailure(throwable: Throwable, vararg doHideLoader: Boolean) {

        // The spinner stops whether or not the count is lowered.
        swipeRefresh?.setRefreshing(false)
        if (doHideLoader.isNotEmpty() && doHideLoader[0]) {
            onResponse()
        }

        throwable.message?.let {
            AppLogger.e("onResponseFailure",it) }

        // Non-HTTP failures are only logged. A 401 clears subscriptions and preferences before
        // notifying the listener, 402 and 403 do nothing more, and any other code goes straight to
        // the listener.
        if(throwable is HttpException){
            AppLogger.e("response code", throwable.code().toString())
            when(throwable.code()){
                401 -> {
                    onAuthFail()
                    onFailure?.onFailure(throwable.code())
                }
                402 -> {

                }
                403 -> {

                }
                else -> onFailure?.onFailure(throwable.code())
            }
        }

    }

    fun setOnFail(onFailure: OnFailure) {
        this.onFailure = onFailure
    }


    interface OnFailure {
        fun onFailure(responseCode: Int)
    }


    private fun onAuthFail() {
        mCompositeDisposable.clear()
        AppGlobal.clearPreference(requireContext())
    }

    /**
     * Applies the same decrement-and-clamp as onResponse and always returns false.
     */
    protected fun <T> onStatusFalse(t: T, vararg doShowLoader: Boolean): Boolean {

        swipeRefresh?.setRefreshing(false)
        if (doShowLoader.isNotEmpty() && doShowLoader[0]) {
            --noOfApiCall
            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
        return false
    }

    fun sneakerError(activity: Activity, message: String) {
    }



}
