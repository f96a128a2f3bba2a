/*
 * Keeps one process-wide stack of live activities so that any of them can be reached or closed
 * from one place. Callers push each activity with addActivity. finishActivity closes one,
 * finishAllActivity closes every one, and exitApp then ends the process. The single instance is
 * built lazily on first access.
 */
package com.valtavel.holoball.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

//管理所有activity
class AppManager private constructor() {

    // 存放activity
    val activityStack = Stack<Activity>()
    var mIsPushIn = false


    /**
     * 添加到Activity堆栈中
     */
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity {
        // This throws NoSuchElementException when nothing has been added yet.
        return activityStack.lastElement()
    }


    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {

        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }

    /**
     * 退出应用程序
     */
    fun exitApp(context: Context) {
        // 清空集合中所有的activity，并关闭每一个activity
        finishAllActivity()

        // 结束后台进程并退出
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.killBackgroundProcesses(context.packageName)
        System.exit(0)
    }

    companion object {
        val instance: AppManager by lazy { AppManager() }
    }

}
