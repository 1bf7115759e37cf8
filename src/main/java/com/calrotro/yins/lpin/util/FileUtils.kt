/*
 * Small file helpers used by the editing screens: delete, rename in place, and open a video in an
 * external player.
 */
package com.calrotro.yins.lpin.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object FileUtils {
    fun delete(path: String) = File(path).delete()

    /**
     * 同目录下改名，返回新路径，失败时返回空串
     */
    fun rename(oldPath: String, newName: String): String {
        val file = File(oldPath)
        val target = File(file.parentFile, newName)
        // Renaming is refused when the target name already exists, so no file is overwritten. The
        // caller then gets an empty result instead of a path.
        return if (!target.exists() && file.renameTo(target)) target.path else ""
    }

    /**
     * 用系统播放器打开视频，路径为空时不做处理
     */
    fun openFile(context: Context, path: String?) {
        if (path.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(path)), "video/*"))
    }
}
