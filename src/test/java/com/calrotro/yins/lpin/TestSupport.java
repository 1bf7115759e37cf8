/*
 * Helpers for the Robolectric tests. They advance the main looper until background results arrive,
 * build and inspect real videos with the ffmpeg and ffprobe command-line tools, answer permission
 * prompts, and find views by their text. The ffmpeg helpers need both tools on the PATH and fail
 * the test when a command exits with an error.
 */
package com.calrotro.yins.lpin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting for background work, ffmpeg test videos, views by their text. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, its clock and frames until the condition holds (background threads post their results to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds, each sleeping 20 ms of real time and advancing the looper clock by 50
        // ms. That is about 12 s of real time and 30 s of looper time before giving up.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a result that arrives on the last
        // round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** A test video: a blue picture with a red top-left corner, no sound. */
    public static File makeVideo(File file, int width, int height, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // The lavfi color source makes a blue clip at 10 frames per second. drawbox fills the
        // top-left quarter red, for example 80×60 for 320×240. yuv420p gives a pixel format common
        // players accept.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=" + width + "x" + height + ":r=10:d=" + seconds,
                "-vf", "drawbox=x=0:y=0:w=" + width / 4 + ":h=" + height / 4 + ":color=red:t=fill",
                "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** ffprobe's value of one stream or format entry, e.g. "stream=width,height" or "format=duration". */
    public static String probe(File file, String entries) throws Exception {
        // v:0 picks the first video stream. p=0 drops the section name and s=x joins fields, so
        // width,height reads as "320x240". trim removes the trailing newline.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0:s=x", file.getPath()).trim();
    }

    /** The RGB of one pixel of the video's first frame. */
    public static int[] pixel(File file, int x, int y) throws Exception {
        File raw = File.createTempFile("frame", ".rgb");
        // The first frame is converted to rgb24 and cropped to the single pixel at (x, y), so the
        // raw output holds exactly three bytes.
        run("ffmpeg", "-v", "error", "-y", "-i", file.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] rgb = java.nio.file.Files.readAllBytes(raw.toPath());
        // & 0xff turns Java's signed bytes back into 0..255 channel values.
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, and stderr is merged into it. A failing command then
        // shows its messages in the assertion text.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(Arrays.toString(command) + "\n" + out, 0, process.waitFor());
        return out;
    }

    /** Answers the activity's pending permission request as the system does, each one with the given result. */
    public static void answerPermissions(Activity activity, int result) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The permission names come from the pending request intent, and every one gets the same
        // result code.
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The result is delivered under the same extra keys the request used, the way the activity
        // receives a real answer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The first view under root whose text is the given one (QMUI adds a zero-width space to titles). */
    public static View withText(View root, String text) {
        // The search is depth-first in child order, so the first match in layout order wins.
        // Zero-width spaces are removed before comparing.
        if (root instanceof TextView && ((TextView) root).getText().toString().replace("\u200B", "").equals(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
