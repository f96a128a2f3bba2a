package com.valtavel.holoball

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtavel.holoball.host.Ball
import com.valtavel.holoball.utils.NewSendSocket
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

/** Starts the ball's stand-in on a loopback port, points the app at it and puts the phone on its network. */
abstract class BallTest {
    lateinit var ball: Ball
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startBall() {
        ball = Ball(0).start()
        System.setProperty("holoball.device", "127.0.0.1:${ball.port()}")
        setWifiIp("192.168.20.5")
    }

    @After
    fun stopBall() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        NewSendSocket.getInstance().close(NewSendSocket.getInstance().socket)
        ball.stop()
    }

    fun setWifiIp(ip: String) {
        val wifiManager = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()

    /** Opens the activity that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == cls.name) { "started ${intent.component}" }
        return start(cls, intent)
    }

    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    fun click(root: View, text: String) {
        checkNotNull(find(root, text)) { "no \"$text\" in ${texts(root)}" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
