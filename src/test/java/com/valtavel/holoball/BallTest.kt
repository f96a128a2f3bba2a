/*
 * Base for the app's screen tests. Before each test it starts a Ball server on loopback, points
 * NewSendSocket at it through the holoball.device property and fakes the phone's Wi-Fi address.
 * After the test it tears down every started activity, closes the shared socket and stops the
 * server. start, follow and pause build and hand over screens through Robolectric controllers.
 * waitUntil pumps the main looper while background work runs, and the remaining helpers walk view
 * trees to find, read and click views by their text.
 */
package com.valtavel.holoball

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.valtavel.holoball.host.Ball
import com.valtavel.holoball.ui.activity.MainActivity
import com.valtavel.holoball.ui.activity.SendDataActivity
import kotlinx.android.synthetic.main.activity_main.*
import com.valtavel.holoball.utils.NewSendSocket
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress
import java.time.Duration

/** Starts the ball's stand-in on a loopback port, points the app at it and puts the phone on its network. */
abstract class BallTest {
    lateinit var ball: Ball
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startBall() {
        ball = Ball(0).start()
        // This property makes NewSendSocket.connect reach this server whatever ip and port the app
        // passes.
        System.setProperty("holoball.device", "127.0.0.1:${ball.port()}")
        setWifiIp("192.168.20.5")
    }

    @After
    fun stopBall() {
        // The newest screens end first, and screens already destroyed are skipped.
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // The socket singleton outlives each test, so it is closed before the server stops.
        NewSendSocket.getInstance().close(NewSendSocket.getInstance().socket)
        ball.stop()
    }

    fun setWifiIp(ip: String) {
        val wifiManager = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    /**
     * setup takes the activity through create, start, resume and visible; the controller is kept
     * for pause and teardown.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()

    /** Opens the main screen on the ball's network and waits for its device info and list. */
    fun connectedMain(): MainActivity = start(MainActivity::class.java).also { main ->
        waitUntil { main.llDeviceInfo.visibility == View.VISIBLE && main.recyclerView.childCount > 0 }
    }

    /** Picks an item of the main screen's settings popup (device name, Wi-Fi, angle). */
    fun settings(main: MainActivity, item: Int) {
        main.ivSetting.performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup's first ListView holds the items, and item is a zero-based position.
        first<ListView>(menu)!!.performItemClick(null, item, 0)
    }

    /** One picture's bytes on the stand-in: LEDs x lines x 3. */
    val one = 64 * 200 * 3

    /** Opens the upload screen from the connected main screen, as a tap on Upload does. */
    fun uploadScreen(): SendDataActivity {
        val main = connectedMain()
        main.rlUpload.performClick()
        return follow(main, SendDataActivity::class.java)
    }

    /** The upload screen's folder. */
    fun temp(activity: Activity) = File(activity.getExternalFilesDir(null), "temp")

    /** Leaves the screen (its 3-second poll stops) and lets a poll in flight end, so one exchange runs alone. */
    fun pause(activity: Activity) {
        controllers.first { it.get() === activity }.pause()
        Thread.sleep(700)
    }

    /** Opens the activity that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // A finishing screen is not paused, since it is already leaving.
        if (!from.isFinishing) pause(from)
        // Drains started intents until one names the wanted class, dropping the earlier ones;
        // NoSuchElementException is thrown when none does.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }
        return start(cls, intent)
    }

    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // Runs main-thread tasks due within 50 ms of fake time, so callbacks posted from
            // background threads are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            // Throws IllegalStateException "timed out" once the given seconds of real time have
            // passed; the default is 10.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    inline fun <reified T : View> first(root: View): T? = views(root).filterIsInstance<T>().firstOrNull()

    fun find(root: View, text: String): View? = views(root).firstOrNull { it is TextView && it.text.toString() == text }

    fun click(root: View, text: String) {
        var view = checkNotNull(find(root, text)) { "no \"$text\" in ${texts(root)}" }
        // Climbs to the nearest clickable ancestor, since the text view itself is often not the
        // click target.
        while (!view.hasOnClickListeners() && !view.isClickable) view = view.parent as View
        view.performClick()
        // Idles the main looper so work posted by the click runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The decor view of the newest dialog, searched by find and click.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
