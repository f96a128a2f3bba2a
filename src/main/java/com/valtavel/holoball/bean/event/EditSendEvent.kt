/*
 * Carries a message string and an integer progress value, both mutable and both set by the
 * constructor.
 */
package com.valtavel.holoball.bean.event

class EditSendEvent {
    constructor(msg: String, progress: Int) {
        this.msg = msg
        this.progress = progress
    }
    var msg=""
    var progress = 0
}
