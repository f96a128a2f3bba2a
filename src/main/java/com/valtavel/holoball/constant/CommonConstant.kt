/*
 * Groups shared constants in a companion object: single-byte command codes for the device socket,
 * string prefixes and keys, and integer display type codes.
 */
package com.valtavel.holoball.constant

class CommonConstant {
    companion object {

        /*Socket相关*/
        const val save = "angle=save"
        const val ip = "192.168.20.10"
        const val port = 9900
        /**
         * Command codes are Byte constants; AngleSetActivity passes set_angle to
         * SendDataUtil.sendCommonData both to query the angle and to write it.
         */
        const val send_start = 1.toByte()
        const val send = 2.toByte()
        const val send_end = 3.toByte()
        const val format = 4.toByte()
        /**
         * AngleSetActivity compares replies against the literal "close" rather than this constant,
         * so the two must stay equal.
         */
        const val socket_close = "close"
        const val set_device_name = 9.toByte()
        const val wifi_info = 8.toByte()
        const val wifi_set_psw = "wifi_psw:"
        const val wifi_set_name = "wifi_name:"
        const val wifi_set_time = "wifi_time:"
        const val wifi_set_history = "wifi_set_history"
        const val device_info = 6.toByte()
        const val play_list = 7.toByte()
        const val reset = 10.toByte()
        const val set_angle = 11.toByte()
        const val display = 12.toByte()

        /**
         * AngleSetActivity reads line_count through UserSPUtils.getInt with a default of 200, and
         * uses it as the step count for a full 360-degree turn.
         */
        const val line_count = "line_count"
        const val led_count = "led_count"

        /*用户数据相关*/
        const val load_img = "load_img"

        /*显示类型*/
        const val type_img = 0
        const val type_gif = 1
        const val type_video = 2
    }


}
