/* Stand-in for Anko (not served): startActivity<T>(pairs) and toast. */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.Toast
import java.io.Serializable

/** Starts activity [T] with the pairs as extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        if (value is Parcelable) intent.putExtra(key, value) else intent.putExtra(key, value as Serializable?)
    }
    // Unlike Anko, which adds no flags, this stub adds NEW_TASK for non-activity contexts.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** A short toast. */
fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
