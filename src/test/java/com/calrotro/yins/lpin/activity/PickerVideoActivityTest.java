/*
 * Tests the video picker against a fake media store. It lists videos once storage access is
 * granted, toggles one selection, and hands the chosen video to the trim screen. It also covers
 * the denied path: a hint with a button to the app settings, then a recheck on return.
 */
package com.calrotro.yins.lpin.activity;

import static com.calrotro.yins.lpin.TestSupport.answerPermissions;
import static com.calrotro.yins.lpin.TestSupport.waitUntil;
import static com.calrotro.yins.lpin.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrotro.yins.lpin.R;
import com.calrotro.yins.lpin.entity.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PickerVideoActivityTest {
    /**
     * The permission name is written as a string constant; the test grants it to simulate allowed
     * storage access.
     */
    private static final String STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    /** The device's media store with two videos. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows follow the loader's column order: path, name, duration in ms, size in bytes.
            // The provider ignores the sort order and returns these rows as they are.
            cursor.addRow(new Object[]{"/sdcard/a.mp4", "a.mp4", 65000L, 2048L});
            cursor.addRow(new Object[]{"/sdcard/b.mp4", "b.mp4", 3000L, 1024L});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<PickerVideoActivity> launch() {
        // Registering under MediaStore.AUTHORITY sends the screen's media-store queries to this
        // fake provider.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(PickerVideoActivity.class, new Intent().putExtra("type", 0)).setup();
    }

    @Test
    public void grantedListsSelectsAndConfirms() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        PickerVideoActivity activity = launch().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_picker_video);
        waitUntil(() -> grid.getChildCount() == 2);
        View confirm = activity.findViewById(R.id.ib_picker_video);
        // 65000 ms is shown as "01:05".
        assertEquals("01:05", ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        grid.getChildAt(0).performClick();
        // Selecting a row shows the confirm button, and tapping the same row again clears the
        // selection and hides it.
        waitUntil(() -> confirm.getVisibility() == View.VISIBLE);
        grid.getChildAt(0).performClick();
        waitUntil(() -> confirm.getVisibility() == View.GONE);
        grid.getChildAt(1).performClick();
        waitUntil(() -> grid.getChildAt(1).findViewById(R.id.iv_item2).getVisibility() == View.VISIBLE);
        // Only one row can be selected: choosing row 1 clears the check on row 0.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_item2).getVisibility());

        confirm.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditvActivity.class.getName(), started.getComponent().getClassName());
        // The trim screen receives the selected video as a MediaModel extra, here b.mp4.
        assertEquals("/sdcard/b.mp4", ((MediaModel) started.getSerializableExtra("MediaModel")).getPath());
        // The picker closes itself after handing the video on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedOffersSettingsAndRechecksOnReturn() throws Exception {
        ActivityController<PickerVideoActivity> controller = launch();
        PickerVideoActivity activity = controller.get();
        // With no grant, the screen's permission request is answered as denied.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        View root = activity.findViewById(R.id.emptyView);
        waitUntil(() -> withText(root, "未授予权限，无法访问媒体库！") != null);

        withText(root, "打开权限").performClick();
        // The button in the empty view opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Granting and then pausing and resuming the screen must trigger a new check. The list
        // then loads and the hint disappears.
        controller.pause().resume();
        RecyclerView grid = activity.findViewById(R.id.recycler_picker_video);
        waitUntil(() -> grid.getChildCount() == 2 && root.getVisibility() == View.GONE);
    }
}
