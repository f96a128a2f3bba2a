// Stand-in for Anko's intent helpers (the library is not served): starts an activity with the pairs as extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(createIntent<T>(this, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(createIntent<T>(this, params), requestCode)

inline fun <reified T : Activity> createIntent(context: Context, params: Array<out Pair<String, Any?>>) =
    Intent(context, T::class.java).apply { params.forEach { putExtra(it.first, it.second as Serializable?) } }
