// The start command (not a test): Robolectric stands in for the phone. Starts the ball's stand-in, puts the phone
// on the ball's Wi-Fi, opens MainActivity through MyApp and prints what the main screen shows.
// mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.valtavel.holoball.host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtavel.holoball.BallTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart : BallTest() {
    @Test
    fun start() {
        val main = connectedMain()
        println("== main screen ==")
        show(main.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
