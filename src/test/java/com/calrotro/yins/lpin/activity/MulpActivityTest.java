/*
 * Tests the saved-videos screen: it lists the videos in the app's output folder, and each row can
 * be played, renamed or deleted. The files hold placeholder bytes, and their duration comes from
 * metadata registered with Robolectric's retriever shadow.
 */
package com.calrotro.yins.lpin.activity;

import static com.calrotro.yins.lpin.TestSupport.waitUntil;
import static com.calrotro.yins.lpin.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrotro.yins.lpin.App;
import com.calrotro.yins.lpin.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MulpActivityTest {
    private File dir, clip, other;
    private MulpActivity activity;
    private RecyclerView list;

    private File video(String name, long modified) throws Exception {
        File file = new File(dir, name);
        // The 2048 bytes only have to exist on disk. Playability comes from the registered
        // metadata, not from the content.
        Files.write(file.toPath(), new byte[2048]);
        file.setLastModified(modified);
        // With a duration registered, the loader's duration check returns 3000 instead of null, so
        // the file is listed.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return file;
    }

    @Before
    public void twoVideosListed() throws Exception {
        dir = new File(App.getContext().getVideoDir());
        // Clip.MP4 has the newer modified time, so it sorts into row 0 and other.mp4 into row 1.
        clip = video("Clip.MP4", 2_000_000);
        other = video("other.mp4", 1_000_000);
        // Metadata for trip.mp4 is registered in advance, so after a rename to that name the
        // reloaded list still accepts the file.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, "trip.mp4").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Storage permissions are granted before setup, so the screen can load without a
        // permission prompt.
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MulpActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_xc);
        // The first row must show the registered 3000 ms as "时长:00:03".
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("时长:00:03", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
    }

    private Dialog tap(int row, int button) {
        list.getChildAt(row).findViewById(button).performClick();
        // Tapping a row button opens a dialog, and the most recent dialog is returned for the test
        // to drive.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        // The confirm button is found by its label in the dialog's view tree.
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void playOpensThePreview() {
        list.getChildAt(0).findViewById(R.id.iv_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoPreviwActivity preview = Robolectric.buildActivity(VideoPreviwActivity.class, intent).setup().get();
        assertEquals("Clip.MP4", ((QMUITopBarLayout) preview.findViewById(R.id.topbar)).getTopBar().getTitleView().getText().toString());
        VideoView video = preview.findViewById(R.id.video_view);
        // The preview must receive the clip's full path, and the video view must be started.
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void renameKeepsTheExtensionInLowerCase() throws Exception {
        Dialog dialog = tap(0, R.id.iv_edit);
        ((EditText) dialog.findViewById(R.id.qmui_dialog_edit_input)).setText("trip");
        confirm(dialog);
        // The new name is given without an extension. The uppercase .MP4 must come out as
        // lowercase .mp4, and the old file must be gone.
        assertFalse(clip.exists());
        assertTrue(new File(dir, "trip.mp4").exists());
        // The list must reload with two rows, one of them showing the new name.
        waitUntil(() -> list.getChildCount() == 2 && withText(list, "trip.mp4") != null);
    }

    @Test
    public void emptyNameRenamesNothing() {
        // Confirming with an empty input must only show the toast and leave the file where it was.
        confirm(tap(0, R.id.iv_edit));
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndRow() throws Exception {
        // Row 1 is other.mp4, the older file. Its delete button must ask for confirmation first.
        Dialog dialog = tap(1, R.id.iv_del);
        assertTrue(withText(dialog.getWindow().getDecorView(), "确认删除本视频？") != null);
        confirm(dialog);
        assertFalse(other.exists());
        // The file is removed right after confirming, and the list reloads with one row.
        waitUntil(() -> list.getChildCount() == 1);
    }
}
