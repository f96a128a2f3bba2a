/*
 * Play-list entry; every field has a default, so PlayListInfo() works.
 */
package com.valtavel.holoball.bean

class PlayListInfo(var name: String = "", var type: Int = 0, var isPlay: Boolean = false)
