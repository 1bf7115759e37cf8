/*
 * Loads video lists on one background thread and hands each result to a callback on the main
 * thread. load queries the media store, newest added first. loadVideos scans one folder, newest
 * modified first, and keeps only files whose duration can be read. Both paths build their rows
 * through model, which formats the duration and size for display.
 */
package com.calrotro.yins.lpin.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.format.Formatter
import com.calrotro.yins.lpin.entity.MediaModel
import java.io.File
import java.util.concurrent.Executors

/**
 * 在后台线程读取视频，在主线程回调
 */
object MediaLoader {
    interface MediaLoadCallback {
        fun onLoaded(mediaModels: ArrayList<MediaModel>)
    }

    /**
     * A single thread runs the loads one at a time, in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Handler on the main looper; background posts through it so callbacks can touch views.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 媒体库中的所有视频 */
    fun load(context: Context, callback: MediaLoadCallback) = background(callback::onLoaded) {
        val list = ArrayList<MediaModel>()
        val columns = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE)
        // The cursor columns are read by position, so the order in columns must match the
        // getString/getLong indexes below.
        context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
            MediaStore.Video.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) list.add(model(context, it.getString(0), it.getString(1), it.getLong(2), it.getLong(3)))
        }
        list
    }

    /** 目录中的视频，新的在前 */
    fun loadVideos(context: Context, dir: String, callback: (ArrayList<MediaModel>) -> Unit) = background(callback) {
        val list = ArrayList<MediaModel>()
        // A missing or unreadable folder gives null from listFiles, which yields an empty list
        // rather than an error.
        File(dir).listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() }?.forEach { file ->
            duration(file.path)?.let { list.add(model(context, file.path, file.name, it, file.length())) }
        }
        list
    }

    fun scanFile(context: Context, path: String) = MediaScannerConnection.scanFile(context, arrayOf(path), null, null)

    /**
     * The work runs on the executor, and only its result crosses back to the main thread.
     */
    private fun <T> background(callback: (T) -> Unit, work: () -> T) {
        executor.execute {
            val result = work()
            mainHandler.post { callback(result) }
        }
    }

    /** 视频时长（毫秒），不是视频时为 null */
    private fun duration(path: String): Long? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // A path the retriever cannot open throws, which the catch turns into null; release in
            // finally frees the retriever either way.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }

    private fun model(context: Context, path: String, name: String, duration: Long, size: Long) =
        MediaModel(path, name, TimeUtils.format(duration), Formatter.formatFileSize(context, size), duration)
}
