/*
 * Switches the app's display language. setLanguage saves the chosen code, records it in
 * UserSpConstant.CURRENT_LANGUAGE and calls applyLanguage. applyLanguage rewrites the locale of
 * the application context's existing Resources in place. attachBaseContext takes another route: on
 * Android N and later it builds a new Context through createConfigurationContext, with a locale
 * chosen by SupportLanguageUtil. On earlier releases attachBaseContext hands the context back
 * unchanged.
 */
package com.valtavel.holoball.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import com.tamsiree.rxkit.RxTool
import com.valtavel.holoball.constant.UserSpConstant
import java.util.Locale

object LanguageUtil {

    fun applyLanguage(context: Context, newLanguage: String?) {
        MyLog.e("meixi", "applyLanguage  newLanguage==$newLanguage")
        val resources = context.resources
        val configuration = resources.configuration
        // Only "zh_TW" gains a region (Locale.TAIWAN). Any other code becomes a language-only
        // Locale, so "en" gives Locale("en"). A null newLanguage throws at the !! here.
        val locale = when (newLanguage) {
            "zh_TW" -> Locale.TAIWAN
            else -> Locale(newLanguage!!)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        // updateConfiguration changes the given context's existing Resources. Strings read through
        // that context afterwards use the new locale without creating a new Context.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * On N and later the returned Context must be used in place of the one passed in, or the
     * locale is not applied.
     */
    fun attachBaseContext(context: Context, language: String): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationResources(context, language)
        } else {
            context
        }
    }

    private fun createConfigurationResources(context: Context, language: String): Context {
        val resources = context.resources
        val configuration = resources.configuration
        // An empty string falls back to the system preferred language from SupportLanguageUtil.
        // Otherwise SupportLanguageUtil maps the code to a Locale.
        val locale = if (TextUtils.isEmpty(language)) {
            SupportLanguageUtil.getSystemPreferredLanguage()
        } else {
            SupportLanguageUtil.getSupportLanguage(language)
        }
        MyLog.e("meixi", "locale==" + locale.language)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    fun setLanguage(languageType: String) {
        MyLog.e("meixi", "languageType==$languageType")
        // The raw code is saved before the switch. An unrecognised code such as "es" is still
        // stored as "es", even though CURRENT_LANGUAGE ends up as "default" below.
        UserSPUtils.putString("current_language", languageType)
        when (languageType) {
            "en" -> {
                applyLanguage(RxTool.getContext(), "en")
                UserSpConstant.CURRENT_LANGUAGE = "en"
            }
            "ja" -> {
                applyLanguage(RxTool.getContext(), "ja")
                UserSpConstant.CURRENT_LANGUAGE = "ja"
            }
            "zh" -> {
                applyLanguage(RxTool.getContext(), "zh")
                UserSpConstant.CURRENT_LANGUAGE = "zh"
            }
            "zh_TW" -> {
                applyLanguage(RxTool.getContext(), "zh_TW")
                UserSpConstant.CURRENT_LANGUAGE = "zh_TW"
            }
            "de" -> {
                applyLanguage(RxTool.getContext(), "de")
                UserSpConstant.CURRENT_LANGUAGE = "de"
            }
            "ko" -> {
                applyLanguage(RxTool.getContext(), "ko")
                UserSpConstant.CURRENT_LANGUAGE = "ko"
            }
            "fr" -> {
                applyLanguage(RxTool.getContext(), "fr")
                UserSpConstant.CURRENT_LANGUAGE = "fr"
            }
            "vi" -> {
                applyLanguage(RxTool.getContext(), "vi")
                UserSpConstant.CURRENT_LANGUAGE = "vi"
            }
            else -> {
                // Unknown codes re-apply the language already on the application resources. Only
                // its language part is passed on, so a current Locale.TAIWAN is re-applied as
                // plain "zh".
                val resources = RxTool.getContext().resources
                val locale = resources.configuration.locale
                val language = locale.language
                MyLog.e("meixi", "default==$language")
                UserSpConstant.CURRENT_LANGUAGE = "default"
                applyLanguage(RxTool.getContext(), language)
            }
        }
    }
}
