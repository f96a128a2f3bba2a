/*
 * Serializable record of device details, all Strings defaulting to empty, so a no-argument
 * instance can be built.
 */
package com.valtavel.holoball.bean

import java.io.Serializable

class DeviceInfo(
    var deviceName: String = "",
    var deviceID: String = "",
    var LEDs: String = "",
    var resolution: String = "",
    var capacity: String = "",
    var freeSpace: String = "",
    var hardVersion: String = "",
    var version: String = "",
    var playing: String = ""
) :
    Serializable
