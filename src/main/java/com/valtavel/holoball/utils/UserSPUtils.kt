/*
 * A thin key-value store over one private SharedPreferences file, "zxb_user"; LanguageUtil saves
 * the chosen language code here. One Editor is created when the object initialises and is reused
 * by every write. Booleans and strings are written with commit, which blocks until saved. Ints,
 * longs, sets and removals use apply, which writes in the background.
 */
package com.valtavel.holoball.utils

import android.content.Context
import android.content.SharedPreferences
import com.tamsiree.rxkit.RxTool

/**
 * 文件名: UserSPUtils
 */
object UserSPUtils {
    /**
     * Created on the first use of this object, so RxTool's context must be available by then.
     */
    private val sp: SharedPreferences = RxTool.getContext().getSharedPreferences("zxb_user", Context.MODE_PRIVATE)
    private val ed: SharedPreferences.Editor = sp.edit()
    fun putBoolean(key: String, value: Boolean) {
        ed.putBoolean(key, value)
        ed.commit()
    }

    fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        ed.putString(key, value)
        ed.commit()
    }

    fun getString(key: String): String {
        // A missing key returns the empty string.
        return sp.getString(key, "").toString()
    }

    fun getString(key: String, defaultValue: String): String {
        return sp.getString(key, defaultValue).toString()
    }

    fun putInt(key: String, value: Int) {
        ed.putInt(key, value)
        ed.apply()
    }

    fun getInt(key: String): Int {
        return sp.getInt(key, 0)
    }

    fun getInt(key: String, defalutValue: Int): Int {
        return sp.getInt(key, defalutValue)
    }

    fun putLong(key: String, value: Long) {
        ed.putLong(key, value)
        ed.apply()
    }

    fun getLong(key: String): Long {
        return sp.getLong(key, 0L)
    }

    fun putStringSet(key: String, set: Set<String>) {
        // New values are merged with the existing ones, and entries are never removed here.
        // Copying keeps the set returned by SharedPreferences unmodified, since that set must not
        // be changed in place.
        val newSet: MutableSet<String> = getStringSet(key).toMutableSet()
        newSet.addAll(set)
        ed.putStringSet(key, newSet)
        ed.apply()
    }

    fun getStringSet(key: String): Set<String> {
        return sp.getStringSet(key, emptySet<String>())!!
    }

    fun remove(key: String) {
        ed.remove(key)
        ed.apply()
    }

    fun logout() {
        // Clears every key in this file, not only user-related ones.
        ed.clear()
        ed.apply()
    }
}
