package com.valtavel.holoball

import com.valtavel.holoball.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : BallTest() {
    @Test
    fun offTheBallsNetworkShowsNotConnected() {
        setWifiIp("10.0.0.7")
        val main = start(MainActivity::class.java)
        assertEquals(View.VISIBLE, main.llUnConnect.visibility)
        assertEquals(View.GONE, main.llDeviceInfo.visibility)
        assertEquals(View.GONE, main.llControl.visibility)
    }
}
