/*
 * Application subclass that sets up app-wide tools and keeps the saved language applied.
 * attachBaseContext runs before onCreate and wraps the base context with the language stored under
 * "current_language" in the "zxb_user" preferences. onCreate then starts RxTool and Logger and
 * applies the language through LanguageUtil, and each configuration change applies it again.
 */
package com.valtavel.holoball

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.view.Display
import android.view.WindowManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tamsiree.rxkit.RxTool
import com.valtavel.holoball.utils.LanguageUtil
import com.valtavel.holoball.utils.UserSPUtils

class MyApp : Application() {

    private var mDisplay: Display? = null

    override fun onCreate() {
        super.onCreate()
        init()
    }

    private fun init() {
        if (mDisplay == null) {
            mDisplay = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        }
        //初始化RXTool
        RxTool.init(this)

        //初始化Logger
        val mLogFormat = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false).methodCount(0).methodOffset(0).build()
        // Logs omit thread info and method-stack lines because both counts are zero.
        Logger.addLogAdapter(AndroidLogAdapter(mLogFormat))

        //初始化语言
        onLanguageChange()
    }

    private fun onLanguageChange() {
        LanguageUtil.setLanguage(UserSPUtils.getString("current_language"))
    }

    override fun attachBaseContext(base: Context?) {
        val mPreferences = base?.getSharedPreferences("zxb_user", Context.MODE_PRIVATE)
        // Appending "" turns the preference read into a non-null String; an unset key gives "".
        super.attachBaseContext(LanguageUtil.attachBaseContext(base!!, mPreferences?.getString("current_language", "") + ""))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The saved language is applied again after every system configuration change.
        onLanguageChange()
    }

}
