package com.valtavel.holoball

import android.view.View
import com.valtavel.holoball.bean.WifiHistoryInfo
import com.valtavel.holoball.ui.activity.AngleSetActivity
import com.valtavel.holoball.ui.activity.WifiHistoryActivity
import com.valtavel.holoball.ui.activity.WifiSetActivity
import com.valtavel.holoball.utils.UserSPUtils
import kotlinx.android.synthetic.main.activity_angle_set.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_wifi_set.*
import kotlinx.android.synthetic.main.activity_wifi_history.recyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : BallTest() {
    @Test
    fun wifiScreenSetsTheBallsWifiAndSavesIt() {
        val main = connectedMain()
        settings(main, 1)
        val wifi = follow(main, WifiSetActivity::class.java)
        wifi.etWifiName.setText("Home")
        wifi.etWifiPsw.setText("1234567")
        wifi.etConfirmPsw.setText("1234567")
        wifi.btConfirm.performClick()
        assertEquals("The password is too short (8 characters at least)", toast())
        wifi.etWifiPsw.setText("12345678")
        wifi.etConfirmPsw.setText("12345678")
        wifi.btConfirm.performClick()
        waitUntil { wifi.isFinishing }
        // The ball changes these only on type 8, which holds them pending, then type 10, which
        // commits them, so both frames went out.
        assertEquals("Home" to "12345678", ball.wifiSsid to ball.wifiPassword)
        assertTrue(UserSPUtils.getStringSet("wifi_set_history").single().startsWith("wifi_name:Home&wifi_psw:12345678&wifi_time:"))
        // Robolectric hands the Wi-Fi screen's result back to main, which then shows the
        // not-connected panel.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, shadowOf(wifi).resultCode, null)
        assertEquals(View.VISIBLE, main.llUnConnect.visibility)
        assertEquals(View.GONE, main.llControl.visibility)
    }

    @Test
    fun historyListsTheSavedEntriesNewestFirst() {
        UserSPUtils.remove("wifi_set_history")
        UserSPUtils.putStringSet("wifi_set_history", setOf("wifi_name:Old&wifi_psw:aaaaaaaa&wifi_time:2026-01-02 09:00:00"))
        // Both rows are expected, so the second put must add to the stored set, not replace it.
        UserSPUtils.putStringSet("wifi_set_history", setOf("wifi_name:New&wifi_psw:bbbbbbbb&wifi_time:2026-03-04 10:00:00"))
        val wifi = start(WifiSetActivity::class.java)
        wifi.ivHistory.performClick()
        val history = follow(wifi, WifiHistoryActivity::class.java)
        val rows = (history.recyclerView.adapter as com.valtavel.holoball.ui.adapter.WifiHistoryAdapter).data
        // Sorted by wifi_time, newest first.
        assertEquals(listOf("New", "Old"), rows.map(WifiHistoryInfo::wifiName))
        assertEquals("bbbbbbbb" to "2026-03-04 10:00:00", rows[0].wifiPsw to rows[0].time)
        assertTrue(texts(history.recyclerView).containsAll(listOf("Wi-Fi: New", "Password: bbbbbbbb")))
    }

    @Test
    fun angleScreenReadsAndStoresTheAngle() {
        val main = connectedMain()
        settings(main, 2)
        val angle = follow(main, AngleSetActivity::class.java)
        // The ball starts at 50 steps and the bar reads 90, so a step is 1.8 on the bar: 150 steps
        // is 270, and the reset's 100 is 180.
        waitUntil { angle.seekBar.progress == 90 }
        assertEquals("90", angle.tvCurrentValue.text)
        // Stored means the ball got both a set and angle=save, two separate type-11 requests.
        fun stored(steps: Int) = waitUntil { synchronized(ball) { ball.angle == steps && ball.savedAngle == steps } }
        angle.ivReduce.performClick()
        stored(49)
        angle.ivIncrease.performClick()
        stored(50)
        angle.seekBar.progress = 270
        // Setting progress alone sends nothing; the stop-tracking callback sends 270, that is 150
        // steps.
        shadowOf(angle.seekBar).onSeekBarChangeListener.onStopTrackingTouch(angle.seekBar)
        stored(150)
        angle.tvReset.performClick()
        stored(100)
        assertFalse(angle.isFinishing)
    }
}
