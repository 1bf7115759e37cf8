/*
 * Stand-in for the video editing library (not served): VideoClip says what to do with one video,
 * VideoEditor hands the work to Debian's ffmpeg off the main thread and reports to an EditListener.
 */
package videoedit

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors

class VideoClip(val path: String) {
    private var start = 0f
    internal var duration = 0f
        private set
    private val filters = ArrayList<String>()

    /** Keeps [duration] seconds from [start]. */
    fun clip(start: Float, duration: Float) {
        this.start = start
        this.duration = duration
    }

    /** Turns the picture [angle] degrees counter-clockwise, mirrored first when [mirror]. */
    fun rotate(angle: Int, mirror: Boolean) {
        if (mirror) filters.add("hflip")
        repeat((angle / 90 % 4 + 4) % 4) { filters.add("transpose=2") }
    }

    internal fun command(out: String): List<String> {
        val command = arrayListOf("ffmpeg", "-y", "-nostdin", "-ss", seconds(start), "-i", path)
        if (duration > 0) command += listOf("-t", seconds(duration))
        if (filters.isNotEmpty()) command += listOf("-vf", filters.joinToString(","), "-metadata:s:v", "rotate=0")
        return command + out
    }

    private fun seconds(value: Float) = String.format(Locale.US, "%.3f", value)
}

interface EditListener {
    fun onSuccess()
    fun onFailure()
    fun onProgress(progress: Float)
}

object VideoEditor {
    class Output(val path: String)

    private val executor = Executors.newSingleThreadExecutor()
    private val DURATION = Regex("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)")
    private val TIME = Regex("time=(\\d+):(\\d+):(\\d+\\.?\\d*)")

    @JvmStatic
    fun execute(clip: VideoClip, output: Output, listener: EditListener) {
        executor.execute {
            val done = try {
                run(clip, output.path, listener)
            } catch (e: IOException) {
                false
            }
            if (done) listener.onSuccess() else listener.onFailure()
        }
    }

    private fun run(clip: VideoClip, out: String, listener: EditListener): Boolean {
        val process = ProcessBuilder(clip.command(out)).redirectErrorStream(true).start()
        var total = clip.duration
        process.inputStream.bufferedReader().forEachLine { line ->
            DURATION.find(line)?.let { if (total <= 0) total = seconds(it) }
            TIME.find(line)?.let { if (total > 0) listener.onProgress(minOf(1f, seconds(it) / total)) }
        }
        return process.waitFor() == 0 && File(out).length() > 0
    }

    private fun seconds(match: MatchResult): Float {
        val (h, m, s) = match.destructured
        return h.toInt() * 3600 + m.toInt() * 60 + s.toFloat()
    }
}
