/*
 * Base for the app's activities. Each instance registers with AppManager in onCreate and is
 * removed in onDestroy. onCreate builds a loading dialog that the BaseView methods show and hide
 * on the UI thread. Like MyApp, it wraps its context with the language saved in "zxb_user"
 * preferences. Because mProgress is lateinit, calling a loading method before onCreate throws.
 */
package com.valtavel.holoball.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.valtavel.holoball.R
import com.valtavel.holoball.utils.AppManager
import com.valtavel.holoball.utils.LanguageUtil

abstract class BaseActivity : AppCompatActivity(), BaseView {

    protected lateinit var mProgress: QMUITipDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.instance.addActivity(this)
        mProgress = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.is_loading))
            .create()
    }

    override fun onDestroy() {
        AppManager.instance.finishActivity(this)
        super.onDestroy()
    }

    override fun showLoading() {
        // runOnUiThread lets worker threads call this, and the isShowing check stops a second
        // show.
        runOnUiThread {
            if (!mProgress.isShowing) {
                mProgress.show()
            }
        }

    }

    /**
     * A new dialog with the given text replaces mProgress only when none is showing, so a later
     * showLoading() shows this last-built text, not the default.
     */
    override fun showLoading(text: String) {
        runOnUiThread {
            if (!mProgress.isShowing) {
                mProgress =
                    QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(text).create()
                mProgress.show()
            }
        }
    }

    /**
     * Dismisses whichever dialog mProgress currently refers to.
     */
    override fun hideLoading() {
        runOnUiThread {
            if (mProgress.isShowing) {
                mProgress.dismiss()
            }
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Keep the requested uiMode while taking the rest from the base context
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            // setTo copies every field from the base configuration, including the language set in
            // attachBaseContext, so uiMode is saved first and put back.
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(base: Context?) {
        val mPreferences = base?.getSharedPreferences("zxb_user", Context.MODE_PRIVATE)
        super.attachBaseContext(
            LanguageUtil.attachBaseContext(
                base!!,
                mPreferences?.getString("current_language", "") + ""
            )
        )
    }


}
