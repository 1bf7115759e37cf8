/*
 * Drives BaseActivity's permission flow under Robolectric through Page, a minimal subclass that
 * only counts calls to its two permission callbacks. Each test asks for the camera permission,
 * then feeds an answer through answerPermissions: already granted, denied with a rationale, or
 * denied without one. Dialog buttons are pressed through tap. The counters show which path was
 * reached, and each is expected to be reached exactly once.
 */
package com.calrotro.yins.lpin.base;

import static com.calrotro.yins.lpin.TestSupport.answerPermissions;
import static com.calrotro.yins.lpin.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.calrotro.yins.lpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    public static class Page extends BaseActivity {
        int granted, settingsReturns;

        @Override protected int getLayoutId() { return R.layout.activity_main; }
        @Override protected void initView() { }
        @Override protected void onPermissionGranted() { granted++; }
        @Override protected void turnSystemPermissionBack() { settingsReturns++; }
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh Page with both
     * counters at zero.
     */
    private final Page page = Robolectric.buildActivity(Page.class).setup().get();

    private static void tap(String dialogText, String action) {
        // Runs pending main-looper work first, so the expected dialog is the latest one before its
        // views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Both dialogs use the same button text, so the message is checked first to be sure the
        // right dialog is tapped.
        assertTrue(withText(root, dialogText) != null);
        withText(root, action).performClick();
    }

    @Test
    public void grantedCallsOnPermissionGranted() {
        // With the permission already granted, success is expected at once, with no dialog and no
        // system answer.
        shadowOf(page.getApplication()).grantPermissions(CAMERA);
        page.requestPermissions(CAMERA);
        assertEquals(1, page.granted);
    }

    @Test
    public void deniedOffersRetryThatAsksAgain() {
        // A rationale makes the denial not permanent, so the retry dialog is expected rather than
        // the settings one.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        page.requestPermissions(CAMERA);
        answerPermissions(page, PackageManager.PERMISSION_DENIED);
        tap("相关权限获取失败，是否重新获取权限?", "确认");
        answerPermissions(page, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, page.granted);
    }

    @Test
    public void deniedForGoodOpensSettingsForResult() {
        // No rationale is set here, so the denial counts as permanent and the settings dialog is
        // expected.
        page.requestPermissions(CAMERA);
        answerPermissions(page, PackageManager.PERMISSION_DENIED);
        tap("相关权限被禁止，是否跳转设置界面开启权限?", "确认");
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1025, settings.requestCode);
        // Returns a result for the same intent and checks that the settings-return callback runs
        // once.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, page.settingsReturns);
    }
}
