/*
 * Checks the information tab, page 1 of the main screen: its menu rows, the detail page each row
 * opens, and the refusal while no vehicle is connected. Frames fed through vehicle are read back
 * from the InformationValueActivity that a row's tap asks for, built by hand from the recorded
 * intent.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfomationFragmentTest extends MainScreenTestBase {

    /**
     * A RecyclerView creates its row views only during layout, so the list is measured and laid
     * out at a fixed 1080 by 1920 before its children are read.
     */
    private RecyclerView rows() {
        RecyclerView list = (RecyclerView) page(1, R.id.rv_information);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the menu row and opens the detail page it starts; its rows as name to shown value. */
    private Map<String, String> open(int row) {
        rows().getChildAt(row).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the detail activity is
        // built and set up from that intent here.
        InformationValueActivity detail = Robolectric.buildActivity(InformationValueActivity.class, next).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv_information_value);
        // A taller layout than the menu's, so more detail rows are created and read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // Insertion order is kept, so the title is always the first value and callers skip it with
        // subList(1, ...); a repeated key would overwrite its earlier row.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("title", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView shown = item.findViewById(R.id.tv_information_value);
            // Rows whose value view is hidden show their text in tv_information_Fault instead.
            if (shown.getVisibility() != View.VISIBLE) {
                shown = item.findViewById(R.id.tv_information_Fault);
            }
            values.put(((TextView) item.findViewById(R.id.tv_information_key)).getText().toString(), shown.getText().toString());
        }
        return values;
    }

    @Test
    public void theMenuRowsOpenDetailPagesWithTheFramesValues() {
        launch();
        RecyclerView list = rows();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_key)).getText().toString());
        }
        assertEquals(Arrays.asList("Vehicle signal", "Mileage information", "Motor signal", "Battery signal",
                "Fault information", "Firmware version"), titles);

        connect();
        vehicle.sendRunningFrame(1500, 50.0, 3.0, 40, 48.5, 12.3, 10.0, 5.0, 2.5, 50.0, -10.0, true);
        vehicle.sendBatteryFrame(12.5, 30, 75, 120, 10000, 80);
        // Status bits 0x20, 0x10 and 0x02 together give the On and Off pattern expected on the
        // vehicle signal page.
        vehicle.sendStatusFrame(0x20 | 0x10 | 0x02);
        vehicle.sendFaultFrame(1, 0, 0, 0);
        shadowOf(getMainLooper()).idle();

        Map<String, String> page = open(0);
        assertEquals("Vehicle signal", page.get("title"));
        assertEquals(Arrays.asList("PMSM", "On", "On", "Off", "Off", "On", "Off", "12.5", "1500", "50.0", "3.0", "40"),
                new ArrayList<>(page.values()).subList(1, 13));
        // Each list is a page's values in display order; the mileage page shows 120, 10000 and 80
        // from the battery frame as whole numbers.
        assertEquals(Arrays.asList("120", "10000", "80"), new ArrayList<>(open(1).values()).subList(1, 4));
        assertEquals(Arrays.asList("30", "48.5", "12.3", "2.5", "10.0", "5.0"), new ArrayList<>(open(2).values()).subList(1, 7));
        assertEquals(Arrays.asList("75", "50.0", "-10.0"), new ArrayList<>(open(3).values()).subList(1, 4));
        page = open(4);
        // A first fault value of 1 maps to the first entry of errorList1, and a zero battery value
        // reads None.
        assertEquals(ErrorUtils.getInstance().errorList1.get(0), page.get("Motor fault 1"));
        assertEquals("None", page.get("Battery fault"));
        page = open(5);
        assertEquals(Arrays.asList("10", "C0", "01", "T11A11"), new ArrayList<>(page.values()).subList(1, 5));
    }

    @Test
    public void detailPagesRefuseWhileDisconnected() {
        launch();
        // Tapping a row while disconnected gives a toast and starts no detail page.
        rows().getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("The device is disconnected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
