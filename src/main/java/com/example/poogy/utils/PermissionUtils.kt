/*
 * Narrows a permission list to the ones not yet granted and asks the system only for those. Both
 * paths end in respond: at once when nothing is missing, or later through
 * onRequestPermissionsResult, which the activity must forward itself. respond then calls the
 * activity's grant or deny callback with the same request code.
 */
package com.example.poogy.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for permissions on behalf of an activity that implements OnPermissionResponse, and tells
 * it the answer: at once when every permission is already held, else when the system answers.
 */
class PermissionUtils(private val activity: Activity) {

    interface OnPermissionResponse {
        fun onPermissionGranted(requestCode: Int)

        fun onPermissionDenied(requestCode: Int)
    }

    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        // Example: with RECORD_AUDIO already granted, missing is empty, so
        // onPermissionGranted(201) runs before requestPermissions returns.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty())
            respond(requestCode, true)
        else
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    /**
     * The system's answer, handed on from Activity.onRequestPermissionsResult. An empty result
     * means the request was cancelled, which counts as denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // One denied entry among several makes the whole request count as denied.
        respond(
            requestCode,
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        )
    }

    private fun respond(requestCode: Int, granted: Boolean) {
        // An activity that does not implement OnPermissionResponse gets no callback at all,
        // whichever the answer.
        val listener = activity as? OnPermissionResponse ?: return
        if (granted) listener.onPermissionGranted(requestCode) else listener.onPermissionDenied(requestCode)
    }

    companion object {
        val REQUEST_RECORD_AUDIO = arrayOf(Manifest.permission.RECORD_AUDIO)
        /**
         * Passed to requestPermissions and echoed back through both callbacks.
         */
        const val REQUEST_CODE_RECORD_AUDIO = 201
    }
}
