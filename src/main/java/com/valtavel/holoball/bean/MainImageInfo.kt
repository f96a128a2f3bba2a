/*
 * Serializable media item record; only position has a default, zero.
 */
package com.valtavel.holoball.bean

import java.io.Serializable

class MainImageInfo(
    var path: String,
    var isSelect: Boolean,
    var time: Long,
    var type: Int,
    var duration: Int,
    var position: Int = 0
) :
    Serializable
