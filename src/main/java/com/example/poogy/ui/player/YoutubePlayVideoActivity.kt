/*
 * Plays one YouTube video named by intent extras and lets the user speak a new search. onCreate
 * reads the video key and title, starts the player view's initialization, builds the speech
 * recognizer and then its listener, and maps the saved delay setting to iTime. When the player
 * reports success it cues the shared youtubeVideoKey and starts playback 200 ms later. Tapping the
 * search icon asks for the record-audio permission; once it is granted, listening starts, and the
 * first recognized phrase is returned to the caller before the activity finishes. getYoutubeData
 * fetches feeds for a query and swaps the first item's video into the player.
 */
package com.example.poogy.ui.player

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Html
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import android.content.Intent

import com.example.poogy.AndroidApplication
import com.example.poogy.R
import com.example.poogy.base.BaseActivity
import com.example.poogy.data.pref.AppPreferencesHelper
import com.example.poogy.data.service.YoutubeResp
import com.example.poogy.ui.setting.SettingActivity
import com.example.poogy.utils.AppConstant
import com.example.poogy.utils.AppLogger
import com.example.poogy.utils.PermissionUtils
import com.example.poogy.utils.youtubeApiKey
import com.example.poogy.utils.youtubeVideoKey
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

import kotlinx.android.synthetic.main.activity_youtube_play_video.*

import org.jetbrains.anko.startActivityForResult

class YoutubePlayVideoActivity : BaseActivity(), YouTubePlayer.OnInitializedListener,
    PermissionUtils.OnPermissionResponse {

    val TAG = YoutubePlayVideoActivity::class.java.simpleName
    private var title = ""
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry player
     * initialization.
     */
    private val RECOVERY_DIALOG_REQUEST = 1
    private lateinit var mSpeechRecognizer: SpeechRecognizer
    private lateinit var mSpeechRecognizerIntent: Intent
    /**
     * Countdown length in milliseconds for timerStart, set in onCreate from the delay setting; for
     * example, the time_5 setting gives 5000.
     */
    var iTime = 0L

    private lateinit var permissionUtils: PermissionUtils

    /**
     * PermissionUtils is created on the first tap and reused on later taps; the outcome arrives in
     * onPermissionGranted or onPermissionDenied.
     */
    val click = View.OnClickListener { view ->
        when (view.id) {
            com.poogy.R.id.ivSearch -> {
                if (!::permissionUtils.isInitialized) {
                    permissionUtils = PermissionUtils(this)
                }
                permissionUtils.requestPermissions(
                    PermissionUtils.REQUEST_RECORD_AUDIO, PermissionUtils.REQUEST_CODE_RECORD_AUDIO
                )
            }
        }
    }

    /**
     * Listening starts only for the record-audio request code; mSpeechRecognizer is already built
     * because onCreate runs init before any tap can arrive.
     */
    override fun onPermissionGranted(requestCode: Int) {
        if (requestCode == PermissionUtils.REQUEST_CODE_RECORD_AUDIO) {
            mSpeechRecognizer.startListening(mSpeechRecognizerIntent)
        }
    }

    override fun onPermissionDenied(requestCode: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_youtube_play_video)

        // The player is initialized only when the video-key extra is present; without it
        // youTubePlayer stays null and every later youTubePlayer?. call does nothing.
        if (intent.hasExtra(AppConstant.EXTRA_VIDEO_KEY)) {
            // youtubeVideoKey is shared state outside this class. If the extra holds no value, the
            // current key is kept.
            youtubeVideoKey = intent.extras!!.getString(AppConstant.EXTRA_VIDEO_KEY, youtubeVideoKey)
            title = intent.extras!!.getString(AppConstant.EXTRA_VIDEO_TITLE, "")

            val youtubePlayerView = findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
            // Initialization is asynchronous and reports back through onInitializationSuccess or
            // onInitializationFailure.
            youtubePlayerView.initialize(youtubeApiKey, this)
        }

        // init must run before initListener, because initListener attaches to the recognizer that
        // init creates.
        init()
        initListener()

        // The default is time_3. A stored value that matches none of the four strings leaves iTime
        // at 0.
        val time = AndroidApplication.getInstance().appPreferencesHelper
            .getString(AppPreferencesHelper.KEY_SETTING_DELAY, getString(R.string.time_3))

        if (time == getString(R.string.time_1))
            iTime = 0
        else if (time == getString(R.string.time_3))
            iTime = 3000
        else if (time == getString(R.string.time_5))
            iTime = 5000
        else if (time == getString(R.string.time_10))
            iTime = 10000

    }

    /**
     * The timer ignores ticks and, on finish, posts play() another 200 ms later, so with iTime
     * 3000 playback starts about 3.2 s after the call.
     */
    private fun timerStart() {
        object : CountDownTimer(iTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                Handler().postDelayed({
                    youTubePlayer?.play()
                }, 200)
            }
        }.start()
    }

    private fun init() {
        // The title is rendered as HTML so that entities in it show as characters.
        tvTitle.text = Html.fromHtml(title)
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        mSpeechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        mSpeechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)

        // The settings result is handled in onActivityResult, where RESULT_OK closes this screen.
        ivSetting.setOnClickListener { startActivityForResult<SettingActivity>(SettingActivity.ARG_REQ_CODE) }
    }

    private fun initListener() {
        mSpeechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onPartialResults(partialResults: Bundle?) = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
            override fun onBeginningOfSpeech() = Unit
            override fun onEndOfSpeech() = Unit

            // While listening, the mic button is swapped for the running animation and the label
            // reads "listening".
            override fun onReadyForSpeech(params: Bundle?) {
                ivSearch.visibility = View.GONE
                lavRecognition.visibility = View.VISIBLE
                lavRecognition.playAnimation()
                tvLabel.text = resources.getString(R.string.listening)
            }

            // Every error restores the mic button, but only ERROR_NO_MATCH changes the label; any
            // other error leaves the listening text in place.
            override fun onError(error: Int) {
                AppLogger.e(TAG, "onError=>$error")
                if (error == SpeechRecognizer.ERROR_NO_MATCH)
                    tvLabel.text = resources.getString(R.string.no_match_error)

                lavRecognition.visibility = View.GONE
                ivSearch.visibility = View.VISIBLE
                ivSearch.setImageResource(R.drawable.voice_btn_large)
            }

            override fun onResults(results: Bundle?) {
                lavRecognition.visibility = View.GONE
                ivSearch.visibility = View.VISIBLE
                ivSearch.setImageResource(R.drawable.voice_btn_large)

                // Only the first recognition candidate is used. A null bundle or a missing list
                // gives a null query, so the screen stays open.
                val query = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.get(
                    0
                );
                query?.let {
                    tvLabel.text = it
                    // The spoken query goes back to the caller under EXTRA_QUERY_STRING.
                    setResult(Activity.RESULT_OK, Intent().putExtra(AppConstant.EXTRA_QUERY_STRING, query))
                    finish()
                }
            }
        })

        ivSearch.setOnClickListener(click)
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean
    ) {
          // The player is stored and the video is cued only on a fresh initialization; a restored
          // player keeps its own state.
          if (!wasRestored) {
            youTubePlayer = player
            youTubePlayer?.cueVideo(youtubeVideoKey)
            youTubePlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
            youTubePlayer?.setShowFullscreenButton(true)
            // cueVideo loads the video without playing it, so play() is posted 200 ms later.
            if (!youTubePlayer?.isPlaying!!) {
                Handler().postDelayed({
                    youTubePlayer?.play()
                }, 200)
            }
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?, error: YouTubeInitializationResult?
    ) {
        // User-recoverable errors show a dialog whose result returns with RECOVERY_DIALOG_REQUEST;
        // other errors only show a toast naming the error.
        if (error != null) {
            if (error.isUserRecoverableError) {
                error.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
            } else {
                val errorMessage = String.format(getString(R.string.error_player), error.toString())
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Any result other than RESULT_OK is ignored for both request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK)
            return

        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            val youtubePlayerView = findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
            youtubePlayerView.initialize(youtubeApiKey, this)
        } else if (SettingActivity.ARG_REQ_CODE == requestCode) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the recognizer created in init.
        mSpeechRecognizer.destroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The fullscreen flag is reapplied only on a switch to landscape; portrait keeps whatever
        // flags are already set.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    /**
     * The stored sort setting result_view_count maps to "viewCount", and any other value maps to
     * "videoCount"; the request asks for the "snippet" part of "video" results for queryString.
     */
    fun getYoutubeData(doShowLoader: Boolean, queryString: String) {

        var resultOrder: String? = pref.getString(
            AppPreferencesHelper.KEY_SETTING_VIEW, getString(R.string.result_view_count)
        )

        resultOrder = when (resultOrder) {
            getString(R.string.result_view_count) -> "viewCount"
            else -> "videoCount"
        }

        val call = requestInterface.getYoutubeFeeds(
            "snippet", "video", youtubeApiKey, queryString, resultOrder
        )
        // Both callbacks receive doShowLoader, so the success and failure paths can handle the
        // loader in the same way.
        disposable =
            callApi(call)?.subscribe(
                { onSuccess(it, doShowLoader) }, { onFailure(it, doShowLoader) })
    }

    private fun onSuccess(resp: YoutubeResp, doShowLoader: Boolean) {

        // onSuccess stops here when onStatusFalse reports the response as unsuccessful.
        if (onStatusFalse(resp, doShowLoader)) return

        // The video is replaced by the first item whenever one comes back. An empty response
        // leaves the current video playing.
        if (resp.items.size > 0) {
            title = resp.items[0].snippet.title
            tvTitle.text = Html.fromHtml(title)
            youtubeVideoKey = resp.items[0].id.videoId
            // Unlike the initial load, the new video is cued and played at once, with no 200 ms
            // delay.
            youTubePlayer?.cueVideo(youtubeVideoKey)
            youTubePlayer?.play()
        }
    }

    private fun onFailure(throwable: Throwable?, doShowLoader: Boolean) {
        // Hands the error and the loader flag to the shared onResponseFailure handler.
        onResponseFailure(throwable!!, doShowLoader)
    }
}
