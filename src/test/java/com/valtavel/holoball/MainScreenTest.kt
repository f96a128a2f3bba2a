package com.valtavel.holoball

import android.view.View
import android.widget.EditText
import com.valtavel.holoball.ui.activity.MainActivity
import com.valtavel.holoball.ui.adapter.PlayListAdapter
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : BallTest() {
    /**
     * Rows as name to isPlay pairs, so one assertion checks both order and which item is marked
     * playing.
     */
    private fun list(main: MainActivity) = (main.recyclerView.adapter as PlayListAdapter).data.map { it.name to it.isPlay }

    @Test
    fun offTheBallsNetworkShowsNotConnected() {
        setWifiIp("10.0.0.7")
        val main = start(MainActivity::class.java)
        assertEquals(View.VISIBLE, main.llUnConnect.visibility)
        assertEquals(View.GONE, main.llDeviceInfo.visibility)
        assertEquals(View.GONE, main.llControl.visibility)
    }

    @Test
    fun onTheBallsNetworkShowsItsInfoAndList() {
        // Put straight into the map, so freeSpace is not charged; the ball's list reply names it,
        // but the expected list does not.
        ball.files["notes.txt"] = ByteArray(10)
        val main = connectedMain()
        assertEquals(View.GONE, main.llUnConnect.visibility)
        assertEquals("Name: HoloBall", main.tvName.text)
        assertEquals("ID: HB0001", main.tvId.text)
        assertEquals("Version: 1.0.3-2.1", main.tvVersion.text)
        // Used space is the two 38400-byte demo files (64 × 200 × 3), about 0.07 MiB shown as
        // 0.1M, out of 8388608 bytes, 8.0M.
        assertEquals("Space: 0.1M/8.0M", main.tvSpace.text)
        // 76810 × 100 / 8388608 truncates to 0 in Int arithmetic.
        assertEquals((76800 + 10) * 100 / 8388608, main.pbSpace.progress)
        assertEquals(listOf("demo1.jpg" to true, "demo2.mp4" to false), list(main))
        // a ball with more than 21 MB used: used bytes x 100 don't fit an Int
        synchronized(ball) { ball.capacity = 1 shl 30; ball.freeSpace = 1 shl 29 }
        waitUntil { main.pbSpace.progress == 50 }
    }

    @Test
    fun pullToRefreshReloadsTheList() {
        val main = connectedMain()
        pause(main)
        // files keeps insertion order, so new.gif comes last in the ball's reply and in the
        // screen's list.
        synchronized(ball) { ball.files["new.gif"] = ByteArray(3) }
        main.mSmartRefreshLayout.autoRefresh()
        waitUntil { list(main).size == 3 }
        assertEquals("new.gif", list(main)[2].first)
        // the ball gone: "close" replies leave the screen as it is
        ball.stop()
        main.mSmartRefreshLayout.autoRefresh()
        Thread.sleep(1000)
        waitUntil { true }
        assertEquals(3, list(main).size)
        assertEquals("Name: HoloBall", main.tvName.text)
    }

    @Test
    fun tappingAnItemDisplaysIt() {
        val main = connectedMain()
        pause(main)
        main.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { list(main) == listOf("demo1.jpg" to false, "demo2.mp4" to true) }
        assertEquals("demo2.mp4", ball.playing)
    }

    @Test
    fun formatEmptiesTheBallAndTheList() {
        val main = connectedMain()
        pause(main)
        main.rlFormat.performClick()
        // Yes sends the format; the ball's type-4 handler clears all files, blanks playing and
        // frees the whole capacity.
        click(dialog(), "Yes")
        waitUntil { list(main).isEmpty() }
        assertTrue(ball.files.isEmpty())
        assertEquals(ball.capacity, ball.freeSpace)
        assertEquals(ball.capacity.toString(), main.currentDeviceInfo!!.freeSpace)
    }

    private fun nameDialog(main: MainActivity, name: String) {
        settings(main, 0)
        first<EditText>(dialog())!!.setText(name)
        click(dialog(), "Yes")
    }

    @Test
    fun setsTheDeviceName() {
        val main = connectedMain()
        pause(main)
        nameDialog(main, "Lobby")
        waitUntil { main.tvName.text == "Lobby" }
        assertEquals("Lobby", ball.name)
    }

    @Test
    fun refusesSpecialEmptyAndLongNames() {
        val main = connectedMain()
        pause(main)
        // & is the separator Ball.param splits payloads on.
        for ((name, message) in listOf("a&b" to "Special characters are not allowed", "" to "The name cannot be empty",
                "名字太长了名字太长了名" to "The name is too long")) {
            nameDialog(main, name)
            assertEquals(message, toast())
        }
        // The unchanged name after the pause shows each refusal came before any frame was sent.
        Thread.sleep(300)
        assertEquals("HoloBall", ball.name)
    }
}
