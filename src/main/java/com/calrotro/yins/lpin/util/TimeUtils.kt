/*
 * Time helpers: a millisecond timestamp for file names, and a duration shown as minutes and
 * seconds. For example, format(65000) gives 65000/60000 = 1 and 65000/1000 % 60 = 5, so "01:05".
 */
package com.calrotro.yins.lpin.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** 用于文件名的当前时间 */
    @JvmStatic
    fun getTimeString(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())

    /** 毫秒数格式化为 mm:ss */
    @JvmStatic
    fun format(ms: Long): String = String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60)
}
