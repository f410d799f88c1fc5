/*
 * Hosts a BaseFragment subclass in a Robolectric FragmentActivity and checks base-class behaviour.
 * Three things are checked: callApi returns null with no network, a 401 failure clears stored
 * preferences, and flagging an EditText starts an animation and puts the cursor at the end.
 */
package com.example.poogy

import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

import com.example.poogy.data.pref.AppPreferencesHelper

import io.reactivex.Observable

import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    /** A screen part as the app would write one, hosted by a fragment activity. */
    class ResultsFragment : BaseFragment() {
        override fun layoutId() = R.layout.list_item_search_result
        /**
         * Expose callApi and onResponseFailure to the tests, with a fixed Observable and true as
         * the flag.
         */
        fun search() = callApi(Observable.just("jazz"), true)
        fun fail(throwable: Throwable) = onResponseFailure(throwable, true)
    }

    private val app get() = RuntimeEnvironment.getApplication() as AndroidApplication

    /**
     * commitNow attaches the fragment synchronously, so it has its activity before the test calls
     * into it.
     */
    private fun attach() = ResultsFragment().also {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(it, "results").commitNow()
    }

    @Test
    fun offlineCallSendsNothingAndUnauthorizedClearsPreferences() {
        val fragment = attach()
        // With no active network, NetworkUtil reports offline, and callApi is expected to send
        // nothing and return null.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertNull(fragment.search())
        // A value is stored first so that the empty read afterwards shows a clear, not a key that
        // was never set.
        app.appPreferencesHelper.setString(AppPreferencesHelper.KEY_SETTING_DELAY, app.getString(R.string.time_5))
        // Response.error builds a 401 with an empty body; HttpException carries that code into
        // onResponseFailure.
        fragment.fail(HttpException(Response.error<String>(401, ResponseBody.create(null, ""))))
        assertEquals("", app.appPreferencesHelper.getString(AppPreferencesHelper.KEY_SETTING_DELAY, ""))
    }

    @Test
    fun flaggedFieldShakesWithCursorAtEnd() {
        val field = EditText(app).apply { setText("jazz") }
        attach().setErrorWithToRequestEditText(field)
        assertNotNull(field.animation)
        // 4 is the length of "jazz", so the cursor is expected after the last character.
        assertEquals(4, field.selectionStart)
    }
}
