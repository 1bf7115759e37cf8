/*
 * Tests the rotate screen with a real 320×240 video. One quarter turn must save a 240×320 file
 * rotated the same way as the preview. A full turn must save nothing, and the player must be
 * replaced when its surface goes away while paused.
 */
package com.calrotro.yins.lpin.activity;

import static com.calrotro.yins.lpin.TestSupport.makeVideo;
import static com.calrotro.yins.lpin.TestSupport.pixel;
import static com.calrotro.yins.lpin.TestSupport.probe;
import static com.calrotro.yins.lpin.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import com.calrotro.yins.lpin.App;
import com.calrotro.yins.lpin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotateActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<RotateActivity> launch() throws Exception {
        File video = makeVideo(folder.newFile("in.mp4"), 320, 240, 2);
        // MediaInfo gives the shadow player a 2000 ms duration and no preparation delay, so
        // playback can start right away.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent().putExtra("videoPath", video.getPath()).putExtra("title", "视频旋转");
        ActivityController<RotateActivity> controller = Robolectric.buildActivity(RotateActivity.class, intent).setup();
        // The surface callback is called directly to give the player a surface to play on.
        controller.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        return controller;
    }

    private static File[] saved() {
        // Rotation exports are named video_ followed by digits and .mp4.
        return new File(App.getContext().getVideoDir()).listFiles((dir, name) -> name.matches("video_\\d+\\.mp4"));
    }

    @Test
    public void quarterTurnSavesAsPreviewedAndOpensIt() throws Exception {
        RotateActivity activity = launch().get();
        activity.findViewById(R.id.ibRotate).performClick();
        // One press leaves the preview at 270 degrees.
        assertEquals(270f, activity.findViewById(R.id.texture_view).getRotation(), 0);

        activity.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        waitUntil(activity::isFinishing);
        File out = saved()[0];
        // A quarter turn swaps width and height, so 320x240 becomes 240x320.
        assertEquals("240x320", probe(out, "stream=width,height"));
        // Turned counter-clockwise: the red top-left corner is now at the bottom left.
        assertTrue(pixel(out, 10, 310)[0] > 200 && pixel(out, 230, 10)[0] < 60);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        // The saved file must also be passed to the media scanner and opened in the preview
        // screen.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviwActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getPath(), preview.getStringExtra("path"));
    }

    @Test
    public void saveWithoutTurnWritesNothing() throws Exception {
        RotateActivity activity = launch().get();
        // Four presses bring the preview back to where it started, so saving finds nothing to do
        // and writes no file.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.ibRotate).performClick();
        activity.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertEquals("未操作，无需保存！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new File[0], saved());
    }

    @Test
    public void surfaceGoneWhilePausedReleasesThePlayer() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the activity creates is recorded in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<RotateActivity> controller = launch().pause();
        controller.get().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        controller.resume().get().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        // The first player must be released after its surface is destroyed during the pause.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the player created for the new surface must be playing.
        assertTrue(players.get(1).isPlaying());
    }
}
