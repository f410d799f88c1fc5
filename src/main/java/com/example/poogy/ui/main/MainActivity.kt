/*
 * Runs a voice-search screen that turns a spoken phrase into a video search and auto-plays the top
 * result. Each onResume reloads the delay and language preferences, builds a new SpeechRecognizer
 * and intent, and rewires the listeners. Tapping the search icon asks for audio permission, and
 * onPermissionGranted starts listening. A recognized phrase goes from onResults into
 * getYoutubeData, and onSuccess uses the response to fill three preview slots and the result list,
 * then starts a countdown that opens the player for the first item. The countdown timer is shared
 * state that clicks, settings and finish cancel, and a query returned from the player starts a new
 * search through onActivityResult.
 */
package com.example.poogy.ui.main

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.example.poogy.AndroidApplication
import com.example.poogy.R
import com.example.poogy.base.BaseActivity
import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.data.service.YoutubeResp
import com.example.poogy.ui.player.YoutubePlayVideoActivity
import com.example.poogy.ui.setting.SettingActivity
import com.example.poogy.utils.AppConstant
import com.example.poogy.utils.AppLogger
import com.example.poogy.utils.PermissionUtils
import com.example.poogy.utils.youtubeApiKey

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivityForResult

class MainActivity : BaseActivity(), PermissionUtils.OnPermissionResponse {
    override fun onPermissionDenied(requestCode: Int) {
    }

    val TAG = BaseActivity::class.java.simpleName
    private lateinit var mSpeechRecognizer: SpeechRecognizer
    private lateinit var mSpeechRecognizerIntent: Intent
    private val REQUEST_CODE_SEARCH = 1
    private lateinit var youtubeSearchAdapter : YoutubeSearchAdapter
    private lateinit var handler : Handler
    private lateinit var permissionUtils : PermissionUtils

    lateinit var timer:CountDownTimer
    /**
     * Countdown length in milliseconds before the first result auto-plays. onResume overwrites it
     * from the delay preference, and a stored value matching none of the four choices keeps
     * whatever it held before.
     */
    var iTime : Long = 1*1000
    var isRunning = false
    /**
     * Created only once a search returns at least three items, so every use first checks
     * isInitialized.
     */
    private lateinit var countDownAnimation: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be dropped before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_main)

    }

    private fun initListener() {
        handler = Handler()
        // The listener switches the screen between its listening, error and result states. Only
        // onReadyForSpeech, onError and onResults change the UI; the other callbacks just log.
        mSpeechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                AppLogger.e(TAG, "onReadyForSpeech")
                // While listening, the animation replaces the search button and the heading is
                // hidden.
                tvHeading.visibility = View.INVISIBLE
                ivSearch.visibility = View.GONE
                lavRecognition.visibility = View.VISIBLE
                lavRecognition.playAnimation()
                tvLabel.text = resources.getString(R.string.listening)
                handler.postDelayed({

                }, 10000)


            }

            override fun onBeginningOfSpeech() {
                AppLogger.e(TAG, "onBeginningOfSpeech")
            }

            override fun onRmsChanged(rmsdB: Float) {
                AppLogger.e(TAG, "onRmsChanged")
            }

            override fun onBufferReceived(buffer: ByteArray?) {
                AppLogger.e(TAG, "onBufferReceived")
            }

            override fun onEndOfSpeech() {
                AppLogger.e(TAG, "onEndOfSpeech")
            }

            override fun onError(error: Int) {
                AppLogger.e(TAG, "onError=>"+error)
                // Only a timeout or no-match resets the prompt text. Every error code, these
                // included, then restores the default panel and the large voice button below.
                when(error){
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT->{
                        tvLabel.text = resources.getString(R.string.tap_to_speak)
                        tvHeading.visibility = View.INVISIBLE
                    }
                    SpeechRecognizer.ERROR_NO_MATCH->{
                        tvLabel.text = resources.getString(R.string.tap_to_speak)
                        tvHeading.visibility = View.INVISIBLE
                    }
                }
                llResult.visibility = View.GONE
                llDefault.visibility = View.VISIBLE
                lavRecognition.visibility = View.GONE
                ivSearch.visibility = View.VISIBLE
                ivSearch.setImageResource(R.drawable.voice_btn_large)
            }

            override fun onResults(results: Bundle?) {
                AppLogger.e(TAG, "onResults")

                llResult.visibility = View.VISIBLE
                llDefault.visibility = View.GONE
                lavRecognition.visibility = View.GONE
                ivSearch.visibility = View.VISIBLE
                ivSearch.setImageResource(R.drawable.voice_btn_large)
                // The first candidate becomes the query. A null bundle or list leaves the label
                // unchanged and makes no search.
                var matches =
                    results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                var strQuery = matches?.let { it[0] }
                if(strQuery != null) {
                    tvHeading.visibility = View.VISIBLE
                    tvLabel.text = strQuery

                    getYoutubeData(true, strQuery)
                }
            }

            override fun onPartialResults(partialResults: Bundle?) {
                AppLogger.e(TAG, "onPartialResults")
            }

            override fun onEvent(eventType: Int, params: Bundle?) {
                AppLogger.e(TAG, "onEvent")
            }
        })
        // All clickable views share the single click listener, which dispatches on view id.
        ivSearch.setOnClickListener(click)
        ivSetting.setOnClickListener(click)
        btnFirst.setOnClickListener(click)
        rlFirst.setOnClickListener(click)
        rlSecond.setOnClickListener(click)
        rlThird.setOnClickListener(click)
    }

    private fun init() {
        // Maps the language preference to a locale tag for EXTRA_LANGUAGE; for example, the Hebrew
        // entry becomes "he-IL". A preference matching none of the six entries leaves strLanguage
        // at its initial value.
        var strLanguage = ""
        val language =
            pref.getString(AppPreferencesHelper.KEY_SETTING_LANGUAGE, getString(R.string.lang_english))
        when(language){
            getString(R.string.lang_english)->{
                strLanguage="en-US"
            }
            getString(R.string.lang_hebrew)->{
                strLanguage="he-IL"
            }
            getString(R.string.lang_russian)->{
                strLanguage="ru-RU"
            }
            getString(R.string.lang_german)->{
                strLanguage="de-DE"
            }
            getString(R.string.lang_french)->{
                strLanguage="fr-FR"
            }
            getString(R.string.lang_spanish)->{
                strLanguage="es-ES"
            }
        }

        // Runs on every onResume, so each resume builds a new recognizer and intent, and
        // initListener then attaches a new listener to it.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)


        mSpeechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)


        mSpeechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )


        mSpeechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            strLanguage
        )


        mSpeechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_CALLING_PACKAGE,
            this.packageName
        )


        // The adapter is created and attached once per activity instance, so later resumes reuse
        // it.
        if (!::youtubeSearchAdapter.isInitialized) {
            youtubeSearchAdapter = YoutubeSearchAdapter(
                R.layout.list_item_search_result,
                click
            )
            rvSearchResult.adapter = youtubeSearchAdapter
        }
    }


    override fun onResume() {
        super.onResume()
        // Delay choices map to milliseconds; for example, the 5-second entry gives 5000. The
        // time_3 default means 3000 when nothing is stored.
        val delay=AndroidApplication.getInstance().appPreferencesHelper.getString(AppPreferencesHelper.KEY_SETTING_DELAY,getString(R.string.time_3))
        when(delay){
            getString(R.string.time_1)->{
                iTime=1*1000
            }
            getString(R.string.time_3)->{
                iTime=3*1000
            }
            getString(R.string.time_5)->{
                iTime=5*1000
            }
            getString(R.string.time_10)->{
                iTime=10*1000
            }
        }
        Log.e("Tag","Time=>"+iTime)
        // init must run before initListener, because initListener sets the listener on the
        // recognizer that init creates.
        init()
        initListener()
    }

    private fun cancelTimer() {
        // Stops the pending auto-play and hides its progress button. Before any search has
        // succeeded there is no timer, and nothing changes.
        if(::countDownAnimation.isInitialized){
            countDownAnimation.cancel()
            btnFirst.visibility = View.GONE
        }
    }

    /**
     * Starts a video search for queryString. It is called both from recognition results and from
     * queries returned by the player.
     */
    fun getYoutubeData(doShowLoader: Boolean, queryString: String) {
        val order=pref.getString(AppPreferencesHelper.KEY_SETTING_VIEW,getString(R.string.result_view_count))
        // "viewCount" ordering is used only when the preference equals that entry; any other
        // stored value requests "rating".
        val resultOrder=if(order== getString(R.string.result_view_count)) "viewCount" else "rating"
        // The subscription is kept in disposable; if callApi returns null, nothing is subscribed
        // and disposable becomes null. doShowLoader is only passed through to the result handlers.
        disposable = callApi(
            requestInterface.getYoutubeFeeds(
                "snippet", "video", youtubeApiKey, queryString,resultOrder
            )
        )?.subscribe(
            { resp -> onSuccess(resp, doShowLoader) },
            { throwable -> onFailure(throwable, doShowLoader) }
        )
    }

    private fun onSuccess(resp: YoutubeResp, doShowLoader: Boolean) {


        // When onStatusFalse returns true, the handler stops here and the screen stays as it was.
        if (onStatusFalse(resp, doShowLoader)) {
            return
        }
        // Three items are needed to fill the three preview slots, so a response with two or fewer
        // changes nothing on screen.
        if(resp.items.size > 2) {
            youtubeSearchAdapter.addAll(resp.items)

            btnSecond.visibility = View.VISIBLE
            btnThird.visibility = View.VISIBLE

            Glide.with(this)
                .load(resp.items[0].snippet.thumbnails.medium.url)
                .into(ivFirst)
            tvFirstTitle.text = Html.fromHtml(resp.items[0].snippet.title)
            Glide.with(this)
                .load(resp.items[1].snippet.thumbnails.medium.url)
                .into(ivSecond)
            tvSecondTitle.text = Html.fromHtml(resp.items[1].snippet.title)
            Glide.with(this)
                .load(resp.items[2].snippet.thumbnails.medium.url)
                .into(ivThird)
            tvThirdTitle.text = Html.fromHtml(resp.items[2].snippet.title)

            if(iTime!=0L) {
                btnFirst.visibility=View.VISIBLE
            }
            btnFirst.progress=0
            // The progress bar counts whole seconds. With iTime 3000, max is 3, and a tick with
            // 2,400 ms left sets progress to 2 through integer division.
            btnFirst.max=(iTime/1000).toInt()
            countDownAnimation = object : CountDownTimer(iTime, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    btnFirst.progress=(millisUntilFinished.toInt()/1000)
                }

                // When the countdown runs out, the first adapter item plays; this is the same
                // video that the btnFirst and rlFirst clicks open.
                override fun onFinish() {
                    btnFirst.visibility=View.GONE
                    startActivityForResult<YoutubePlayVideoActivity>(
                        REQUEST_CODE_SEARCH,
                        AppConstant.EXTRA_VIDEO_KEY to youtubeSearchAdapter.getItem(0).id.videoId,
                        AppConstant.EXTRA_VIDEO_TITLE to youtubeSearchAdapter.getItem(0).snippet.title
                    )
                }
            }.start()
            isRunning=true
        }

    }

    private fun onFailure(throwable: Throwable?, doShowLoader: Boolean) {
        // The !! makes a null throwable throw NullPointerException here instead of reaching
        // onResponseFailure.
        onResponseFailure(throwable!!, doShowLoader)
    }

    val click= View.OnClickListener { view ->

        when (view.id) {

            com.poogy.R.id.ivSearch->{
                // A new voice search first stops any pending auto-play. PermissionUtils is created
                // on the first tap and reused after that, and a granted permission arrives in
                // onPermissionGranted.
                if(::countDownAnimation.isInitialized)
                    countDownAnimation.cancel()
                if (!::permissionUtils.isInitialized) {
                    permissionUtils = PermissionUtils(this)
                }
                permissionUtils.requestPermissions(
                    PermissionUtils.REQUEST_RECORD_AUDIO,
                    PermissionUtils.REQUEST_CODE_RECORD_AUDIO
                )
            }
            com.poogy.R.id.ivSetting->{
                cancelTimer()
                // Launched for a result, so that a RESULT_OK return from settings closes this
                // screen in onActivityResult.
                startActivityForResult<SettingActivity>(SettingActivity.ARG_REQ_CODE)

            }
            com.poogy.R.id.btnFirst,
            com.poogy.R.id.rlFirst->{
                cancelTimer()
                // Positions 0 to 2 match the three preview slots that onSuccess fills.
                startActivityForResult<YoutubePlayVideoActivity>(
                    REQUEST_CODE_SEARCH,
                    AppConstant.EXTRA_VIDEO_KEY to youtubeSearchAdapter.getItem(0).id.videoId,
                    AppConstant.EXTRA_VIDEO_TITLE to youtubeSearchAdapter.getItem(0).snippet.title
                )
            }
            com.poogy.R.id.rlSecond->{
                cancelTimer()
                startActivityForResult<YoutubePlayVideoActivity>(
                    REQUEST_CODE_SEARCH,
                    AppConstant.EXTRA_VIDEO_KEY to youtubeSearchAdapter.getItem(1).id.videoId,
                    AppConstant.EXTRA_VIDEO_TITLE to youtubeSearchAdapter.getItem(1).snippet.title
                )
            }
            com.poogy.R.id.rlThird->{
                cancelTimer()
                startActivityForResult<YoutubePlayVideoActivity>(
                    REQUEST_CODE_SEARCH,
                    AppConstant.EXTRA_VIDEO_KEY to youtubeSearchAdapter.getItem(2).id.videoId,
                    AppConstant.EXTRA_VIDEO_TITLE to youtubeSearchAdapter.getItem(2).snippet.title
                )
            }
            com.poogy.R.id.llItem->{
                // The row's tag must hold its adapter position as an Int; any other tag throws
                // ClassCastException on the cast.
                val pos = view.tag as Int
                startActivityForResult<YoutubePlayVideoActivity>(
                    REQUEST_CODE_SEARCH,
                    AppConstant.EXTRA_VIDEO_KEY to youtubeSearchAdapter.getItem(pos).id.videoId,
                    AppConstant.EXTRA_VIDEO_TITLE to youtubeSearchAdapter.getItem(pos).snippet.title
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK returns are handled. A query string from the player starts a fresh search
        // shown in the heading, while an OK from settings finishes this activity.
        if (resultCode == Activity.RESULT_OK) {
            if(REQUEST_CODE_SEARCH == requestCode) {

                if (data!= null && data.hasExtra(AppConstant.EXTRA_QUERY_STRING)) {
                    var strQuery: String = data.getStringExtra(AppConstant.EXTRA_QUERY_STRING)
                    tvHeading.visibility = View.VISIBLE
                    tvLabel.text = strQuery
                    getYoutubeData(true, strQuery)
                }
            }
            else if (SettingActivity.ARG_REQ_CODE==requestCode){
                finish()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only landscape re-applies the fullscreen flag; portrait keeps the current window flags.
        when (newConfig?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Configuration.ORIENTATION_PORTRAIT -> {

            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish goes through the override below, so back navigation also cancels the countdown.
        finish()
    }

    override fun finish() {
        super.finish()
        // Cancelling here stops a running countdown from opening the player once the activity is
        // finishing.
        if(::countDownAnimation.isInitialized)
            countDownAnimation.cancel()
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Listening starts only for the audio request code and uses the intent built in init.
        if (requestCode == PermissionUtils.REQUEST_CODE_RECORD_AUDIO)
            mSpeechRecognizer.startListening(mSpeechRecognizerIntent)
    }



}
