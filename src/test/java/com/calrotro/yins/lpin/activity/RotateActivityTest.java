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

import com.calrotro.yins.lpin.App;
import com.calrotro.yins.lpin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RotateActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RotateActivity launch() throws Exception {
        File video = makeVideo(folder.newFile("in.mp4"), 320, 240, 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent().putExtra("videoPath", video.getPath()).putExtra("title", "视频旋转");
        RotateActivity activity = Robolectric.buildActivity(RotateActivity.class, intent).setup().get();
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        return activity;
    }

    private static File[] saved() {
        return new File(App.getContext().getVideoDir()).listFiles((dir, name) -> name.matches("video_\\d+\\.mp4"));
    }

    @Test
    public void quarterTurnSavesAsPreviewedAndOpensIt() throws Exception {
        RotateActivity activity = launch();
        activity.findViewById(R.id.ibRotate).performClick();
        assertEquals(270f, activity.findViewById(R.id.texture_view).getRotation(), 0);

        activity.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        waitUntil(activity::isFinishing);
        File out = saved()[0];
        assertEquals("240x320", probe(out, "stream=width,height"));
        // Turned counter-clockwise: the red top-left corner is now at the bottom left.
        assertTrue(pixel(out, 10, 310)[0] > 200 && pixel(out, 230, 10)[0] < 60);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviwActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getPath(), preview.getStringExtra("path"));
    }

    @Test
    public void saveWithoutTurnWritesNothing() throws Exception {
        RotateActivity activity = launch();
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.ibRotate).performClick();
        activity.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertEquals("未操作，无需保存！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new File[0], saved());
    }
}
