package com.calrotro.yins.lpin.entity

import java.io.Serializable

/**
 * 一个视频：路径、名称、时长和大小（显示文本），durationV 为时长毫秒数
 */
data class MediaModel(
    val path: String,
    val name: String,
    val duration: String,
    val size: String,
    val durationV: Long
) : Serializable
