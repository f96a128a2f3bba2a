/*
 * Holds the string keys for stored user, device, Wi-Fi, camera and language settings, along with
 * the app version name and code and the supported language codes. Every member is a compile-time
 * constant except CURRENT_LANGUAGE.
 */
package com.valtavel.holoball.constant

class UserSpConstant {
    companion object {

        const val current_we_chat_uri = "WeChatUri"

        /**
         * The version name and the integer version code are kept side by side, so they must be
         * updated together.
         */
        const val current_version_name = "3.3.7"
        const val current_version=77

        /*Sp相关*/
        const val key_user_id = "userId"
        const val key_nick_name = "nickName"
        const val key_name = "Name"
        const val key_sdcard = "sdcard"
        const val key_phone = "phone"
        const val key_email = "email"
        const val key_accout = "account"
        const val key_psw = "psw"
        const val key_address = "address"
        const val key_isAutoLogin = "isAutoLogin"
        const val key_isCheck1 = "isCheck1"
        const val key_DeviceId = "DeviceId"
        const val key_DeviceName = "DeviceName"
        const val key_mac = "mac"
        const val key_wifi_name = "wifiName"
        const val key_wifi_psw = "wifiPsw"
        const val key_wifi_capability = "wifiCapability"
        const val key_Power = "Power"
        const val key_version = "Version"
        const val key_DeviceMacAdd = "DeviceMacAdd"
        const val key_DisplayImageId = "DisplayImageId"
        const val key_BeingShown = "BeingShown"
        const val key_AdvertiserCod = "AdvertiserCod"

        const val key_LocalHostIp = "LocalHostIp"
        const val key_HardVersion = "HardVersion"
        const val BTSwitch = "BTSwitch"
        const val key_Original_Macname = "Original_Macname"


        const val Volume = "Volume"
        const val Luminance = "Luminance"

        const val angle = "Angle"


        /*用户数据相关*/
        const val load_img = "load_img"
        const val key_save_wifi = "saveWifi"
        const val wifi_set_history = "wifi_set_history"
        const val current_language = "current_language"
        const val gaode_map_key = "YOUR_AMAP_KEY"


        /*相机参数设置Key*/
        const val camera_iso = "camera_iso"
        const val camera_expTime = "camera_expTime"
        const val camerax_baoguang = "camerax_baoguang"



        /**
         * SYSTEM_LANGUAGE stores "default" rather than a locale code, so it can be told apart from
         * the explicit language codes that follow.
         */
        const val SYSTEM_LANGUAGE = "default"
        const val CN_LANGUAGE = "zh"
        const val CN_TW_LANGUAGE = "zh_TW"
        const val US_LANGUAGE = "en"
        const val JP_LANGUAGE = "ja"
        const val DE_LANGUAGE = "de"
        const val FR_LANGUAGE = "fr"
        const val KP_LANGUAGE = "ko"
        const val VN_LANGUAGE = "vi"
        /**
         * This is a mutable var in a companion object, so it holds one process-wide value. It
         * starts as SYSTEM_LANGUAGE, and assigning it does not store anything.
         */
        var CURRENT_LANGUAGE = SYSTEM_LANGUAGE
    }

}
