/*
 * Holds the app-wide settings in one place. Three values are mutable and shared by the whole
 * process: the user id, the token and the unit id. The rest are fixed names: request header names,
 * storage keys, display flags and a public key string.
 */
package app.constants

object AppConstants {
    @JvmField
    var USER_ID = ""
    const val WHITE_BOARD_UUIDS = "uuids"
    @JvmField
    var USER_TOKEN = ""
    @JvmField
    var USER_UNIT_ID = "3"

    const val LOGIN_TOKEN = "Login_token"
    const val LOGIN_UID = "Login_uid"
    const val Authorization = "Authorization"
    /**
     * Names of request headers, not their values.
     */
    const val CLIENT_UID = "X-Api-Client-Uid"
    const val CLIENT_DEVICE_ID = "X-Api-Client-Device-Id"
    const val CLIENT_TERMINAL_TYPE = "X-Api-Client-Terminal"
    const val CLIENT_APP_VERSION = "X-Api-Client-App-Version"
    const val CLIENT_ORIGIN = "X-Api-Client-Origin"
    const val CLIENT_LANGUAGE = "X-Api-Client-Language"
    const val CLIENT_UNIT_ID = "X-Api-Client-Unit-Id"
    const val CLIENT_SYSTEM = "X-Api-Client-system"
    //缓存当前课程的关闭状态
    const val CACHE_CLOSE_STATUS = "cache_close_status"

    /**
     * User-Agent 标识
     */
    const val USER_AGENT_TYPE = "userAgent"

    /**
     * 公钥
     */
    const val PUBLIC_KEY_RSA =
        "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALRX7XgD1QFfvHKc6/8yjKYI3Ec5dNHu3DXsGThxapsodH/0wtGB4WUzTWmlOp+Bkyg2IIBpITeBN6oBtrp567MCAwEAAQ=="

    /**
     * 标识横竖屏
     */
    const val SHOW_OR_HIDE = "show_or_hide"

    /**
     * 标识涂鸦
     */
    const val SHOW_OR_HIDE_SEAT = "show_or_hide_seat"

    /**
     * //标识语言
     */
    const val TYPE_LANGUAGE = "zh_CN"

    /**
     * 标识系统值
     */
    const val SYSTEM_TYPE = "pclive"

    //用户密码保存
    const val PASSWORD_INFO = "password_info"
    //用户账号保存
    const val ACCOUNT_INFO = "account_info"

    /**
     * 涂鸦的颜色值和文字的颜色值
     */
    const val PEN_COLOR = "pen_color"

    const val TEXT_COLOR = "text_color"
    @JvmField
    val LOGS_LAST_MODIFIED_TIME: String = "logs_last_modified_time"
}
