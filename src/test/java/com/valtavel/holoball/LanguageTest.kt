/*
 * Switches the main screen's language through its dialog to Chinese and back. Each time, a new
 * MainActivity must start in the chosen language, both in its views and in its resources.
 */
package com.valtavel.holoball

import com.valtavel.holoball.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageTest : BallTest() {
    @Test
    fun choosingALanguageRestartsTheMainScreenInIt() {
        setWifiIp("10.0.0.7")
        val english = start(MainActivity::class.java)
        english.tvLanguage.performClick()
        click(dialog(), "中文")
        // Choosing a language starts a new MainActivity, which follow opens as the system would.
        val chinese = follow(english, MainActivity::class.java)
        assertEquals("语言", chinese.tvLanguage.text)
        assertEquals("确定", chinese.getString(R.string.yes))
        chinese.tvLanguage.performClick()
        click(dialog(), "English")
        assertEquals("Language", follow(chinese, MainActivity::class.java).tvLanguage.text)
    }
}
