// Stand-in for Anko's startActivityForResult (org.jetbrains.anko), which no registry here
// serves: starts activity T for a result, with the given pairs as intent extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Intent
import java.io.Serializable

inline fun <reified T : Activity> Activity.startActivityForResult(
    requestCode: Int,
    vararg params: Pair<String, Any?>
) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // Only String or Serializable extras pass; Anko also takes Parcelable and Bundle.
        when (value) {
            is String -> intent.putExtra(key, value)
            is Serializable? -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key is neither a String nor Serializable")
        }
    }
    startActivityForResult(intent, requestCode)
}
