/*
 * Maps a stored language setting to a Locale. The system setting takes the device's first
 * preferred locale, the Taiwan setting gives Locale.TAIWAN, and any other value is used as a
 * language code.
 */
package com.valtavel.holoball.utils

import android.os.LocaleList
import com.valtavel.holoball.constant.UserSpConstant
import java.util.Locale

object SupportLanguageUtil {
    fun getSupportLanguage(language: String): Locale = when (language) {
        UserSpConstant.SYSTEM_LANGUAGE -> getSystemPreferredLanguage()
        UserSpConstant.CN_TW_LANGUAGE -> Locale.TAIWAN
        else -> Locale(language)
    }

    fun getSystemPreferredLanguage(): Locale = LocaleList.getDefault()[0]
}
