/*
 * Mutable holder pairing an image path with a Long time value, both set at construction.
 */
package com.elrifen.bean.event

class AddImageEvent(path: String, time: Long) {
    var path: String
    var time: Long

    init {
        this.path = path
        this.time = time
    }
}
