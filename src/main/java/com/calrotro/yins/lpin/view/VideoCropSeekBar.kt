/*
 * Custom view that shows eight video frames along a strip, with two handles that pick a start and
 * end time in milliseconds. setCropMaxInterval sets the range and resets the selection.
 * setVideoUri fills the frames from a background thread. Touches move the nearer handle and report
 * the new range through the onSectionChange listener.
 */
package com.calrotro.yins.lpin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 视频裁剪条：沿条显示视频帧，两个滑块选取区间，数值单位为毫秒
 */
class VideoCropSeekBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * The handle width is 16dp converted to pixels. The track used for time is the view width
     * minus one handle on each side.
     */
    private val handleWidth = 16 * resources.displayMetrics.density
    private val paint = Paint()
    private val frames = ArrayList<Bitmap>()
    private var maxMs = 0L
    private var leftMs = 0L
    private var rightMs = 0L
    private var draggingLeft = true
    private var onSectionChange: ((Float, Float) -> Unit)? = null

    fun setOnSectionChange(listener: (Float, Float) -> Unit) {
        onSectionChange = listener
    }

    /**
     * Resets the selection to the whole range, 0 to ms.
     */
    fun setCropMaxInterval(ms: Long) {
        maxMs = ms
        leftMs = 0
        rightMs = ms
        invalidate()
    }

    fun getLeftSlideMs() = leftMs

    fun getRightSlideMs() = rightMs

    fun setVideoUri(uri: Uri) {
        Thread {
            val retriever = MediaMetadataRetriever()
            val shots = try {
                retriever.setDataSource(context, uri)
                // The duration is converted from ms to µs because getFrameAtTime takes
                // microseconds. For 4000 ms the frames are taken at 0, 500000, up to 3500000 µs.
                // Null frames are dropped.
                val us = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L) * 1000
                (0 until FRAMES).mapNotNull { retriever.getFrameAtTime(us * it / FRAMES) }
            } catch (e: RuntimeException) {
                emptyList()
            } finally {
                retriever.release()
            }
            // Frames are swapped in on the UI thread, so onDraw never sees the list while the
            // background thread is changing it.
            post {
                frames.clear()
                frames.addAll(shots)
                invalidate()
            }
        }.start()
    }

    private val track get() = width - 2 * handleWidth

    /**
     * Maps a time to an x position. With width 400px and density 2, the handle is 32 and the track
     * 336. With maxMs 4000, 2000 ms lands at 32 + 168 = 200. With no range yet, every time maps to
     * the left edge of the track.
     */
    private fun xOf(ms: Long) = handleWidth + if (maxMs > 0) track * ms / maxMs else 0f

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        // Each frame fills one of eight equal cells across the track.
        val cell = track / FRAMES
        frames.forEachIndexed { i, frame ->
            canvas.drawBitmap(frame, null, RectF(handleWidth + i * cell, 0f, handleWidth + (i + 1) * cell, h), null)
        }
        val left = xOf(leftMs)
        val right = xOf(rightMs)
        // Semi-transparent black shades the parts of the track outside the selection.
        paint.color = 0x99000000.toInt()
        canvas.drawRect(handleWidth, 0f, left, h, paint)
        canvas.drawRect(right, 0f, width - handleWidth, h, paint)
        paint.color = Color.WHITE
        // The handles sit outside the selection: the left one ends at the start position and the
        // right one begins at the end position.
        canvas.drawRect(left - handleWidth, 0f, left, h, paint)
        canvas.drawRect(right, 0f, right + handleWidth, h, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Until a range is set, touches are not consumed and pass on to other views.
        if (maxMs <= 0) return false
        // The touch x is turned back into a time, clamped to 0..maxMs. Using the numbers above, x
        // 200 gives 4000 × 168/336 = 2000.
        val ms = ((event.x - handleWidth) / track * maxMs).toLong().coerceIn(0L, maxMs)
        when (event.actionMasked) {
            // ACTION_DOWN only chooses the handle nearer the finger and moves nothing. On a tie
            // the right handle is chosen.
            MotionEvent.ACTION_DOWN -> draggingLeft = abs(event.x - xOf(leftMs)) < abs(event.x - xOf(rightMs))
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Clamping against the other handle keeps leftMs ≤ rightMs, so the handles can
                // meet but never cross.
                if (draggingLeft) leftMs = minOf(ms, rightMs) else rightMs = maxOf(ms, leftMs)
                onSectionChange?.invoke(leftMs.toFloat(), rightMs.toFloat())
                invalidate()
            }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true
    }

    private companion object {
        const val FRAMES = 8
    }
}
