/*
 * Checks that each cell of the home grid starts the screen it should, with the right "type" extra.
 */
package com.calrotro.yins.lpin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calrotro.yins.lpin.activity.MainActivity;
import com.calrotro.yins.lpin.activity.MulpActivity;
import com.calrotro.yins.lpin.activity.PickerVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeGridOpensEachFunction() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_main);
        // The grid is expected to show exactly three cells.
        assertEquals(3, grid.getChildCount());

        Class<?>[] screens = {PickerVideoActivity.class, PickerVideoActivity.class, MulpActivity.class};
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
            // Idling the main looper runs anything the click posted before the started intent is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // the intent from that pass's click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The picker cells carry type 0 and 1. The last cell carries no type, so the default
            // -1 comes back.
            assertEquals(i < 2 ? i : -1, started.getIntExtra("type", -1));
        }
    }
}
