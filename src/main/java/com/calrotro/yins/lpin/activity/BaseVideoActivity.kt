/*
 * Base screen for editing one video. It reads the video handed over in the intent before the
 * subclass sets itself up. It then builds the listener that finishes an export, on success or on
 * failure.
 */
package com.calrotro.yins.lpin.activity

import com.calrotro.yins.lpin.base.BaseActivity
import com.calrotro.yins.lpin.entity.MediaModel
import com.calrotro.yins.lpin.util.FileUtils
import com.calrotro.yins.lpin.util.MediaLoader
import org.jetbrains.anko.toast
import videoedit.EditListener
import java.io.File

/**
 * 视频编辑页面基类：读取传入的视频，处理导出结果
 */
abstract class BaseVideoActivity : BaseActivity() {
    protected var mMediaModel: MediaModel? = null
    protected var videoPath = ""

    override fun initView() {
        // A missing extra leaves mMediaModel null, and videoPath then falls back to its default.
        mMediaModel = intent.getSerializableExtra("MediaModel") as MediaModel?
        videoPath = mMediaModel?.path ?: ""
        // Runs after both fields are set, so a subclass's init can already read mMediaModel and
        // videoPath.
        init()
    }

    /**
     * 视图就绪后调用
     */
    protected abstract fun init()

    /**
     * isFile is false for paths that do not exist and for folders.
     */
    protected fun isVideoPathValid() = File(videoPath).isFile

    /**
     * 导出回调：在主线程关闭提示框，成功时通知媒体库并回调，失败时删除输出文件
     */
    protected fun createCallback(out: String, listener: ResultListener) = object : EditListener {
        // Both results go through runOnUiThread because they close the dialog and show toasts. On
        // success the output is scanned so the media store lists it.
        override fun onSuccess() = runOnUiThread {
            dismissTipDialog()
            MediaLoader.scanFile(this@BaseVideoActivity, out)
            toast("保存成功~")
            listener.success()
        }

        override fun onFailure() = runOnUiThread {
            dismissTipDialog()
            toast("处理失败，可能格式不支持或已处理过！")
            // A failed export removes the output file, so nothing half-written stays in the video
            // folder.
            FileUtils.delete(out)
        }

        override fun onProgress(progress: Float) {}
    }

    interface ResultListener {
        fun success()
    }
}
