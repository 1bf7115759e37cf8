/*
 * Tests the trim screen end to end: a real 4-second video is loaded, the end handle is dragged to
 * the middle, and the exported file must last about as long as the chosen range. A bad path must
 * be rejected with a toast.
 */
package com.calrotro.yins.lpin.activity;

import static com.calrotro.yins.lpin.TestSupport.makeVideo;
import static com.calrotro.yins.lpin.TestSupport.probe;
import static com.calrotro.yins.lpin.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrotro.yins.lpin.App;
import com.calrotro.yins.lpin.R;
import com.calrotro.yins.lpin.entity.MediaModel;
import com.calrotro.yins.lpin.util.TimeUtils;
import com.calrotro.yins.lpin.view.VideoCropSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditvActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditvActivity launch(String path) {
        // Only the path of the model matters to the screen here. The duration 4000 matches the
        // 4-second video made by the test.
        MediaModel model = new MediaModel(path, "in.mp4", "00:04", "1 kB", 4000);
        return Robolectric.buildActivity(EditvActivity.class, new Intent().putExtra("MediaModel", model)).setup().get();
    }

    private static void touch(View view, int action, float x) {
        // The event is placed halfway down the view, so only its x decides where the handle goes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void dragConfirmExportsTheRange() throws Exception {
        File video = makeVideo(folder.newFile("in.mp4"), 320, 240, 4);
        EditvActivity activity = launch(video.getPath());
        VideoCropSeekBar bar = activity.findViewById(R.id.videoCropSeekBar);
        // The test waits until the bar has a width and the edit frame is shown, because touches
        // before layout map to no track.
        waitUntil(() -> bar.getWidth() > 0 && activity.findViewById(R.id.fl_vedio_edit).getVisibility() == View.VISIBLE);

        // Pressing at the far right edge picks the right handle, since it is nearer than the left
        // one.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        long end = bar.getRightSlideMs();
        // The middle of the bar is about half of 4000 ms. The 1500..2500 window allows for the
        // handle margins.
        assertTrue(end > 1500 && end < 2500);
        // The end label must show the same value as the handle, formatted as mm:ss.
        assertEquals(TimeUtils.format(end), ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString());

        activity.findViewById(R.id.iv_confirm).performClick();
        waitUntil(activity::isFinishing);
        // Only files named vid_ followed by digits and .mp4 are counted as exports, and exactly
        // one is expected.
        File[] out = new File(App.getContext().getVideoDir()).listFiles((dir, name) -> name.matches("vid_\\d+\\.mp4"));
        assertEquals(1, out.length);
        // ffprobe reports seconds, so end is divided by 1000. The 0.25 s tolerance allows for
        // frame boundaries at 10 fps.
        assertEquals(end / 1000.0, Double.parseDouble(probe(out[0], "format=duration")), 0.25);
    }

    @Test
    public void wrongPathToastsAndCloses() {
        // A path that is not a file must show the error toast and close the screen at once.
        EditvActivity activity = launch("/no/such/video.mp4");
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
