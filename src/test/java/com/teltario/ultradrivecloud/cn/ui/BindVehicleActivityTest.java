/*
 * Starts BindVehicleActivity, lets its main-looper work finish and checks the rows both lists lay
 * out. It expects three owner vehicles and two visitor vehicles, labelled from 1, so owner row 0
 * reads Owner Vehicle 1 and owner row 2 reads Device ID 3.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BindVehicleActivity shows its owner and visitor lists. */
@RunWith(RobolectricTestRunner.class)
public class BindVehicleActivityTest {

    @Test
    public void showsOwnerAndVisitorLists() {
        BindVehicleActivity activity = Robolectric.setupActivity(BindVehicleActivity.class);
        // Idling runs whatever the activity posted while filling its lists.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView owners = activity.findViewById(R.id.rv_owner_vehicles);
        RecyclerView visitors = activity.findViewById(R.id.rv_visitor_vehicles);
        // getChildCount counts only the rows the RecyclerView has laid out, so these counts hold
        // only while every row fits on the screen.
        assertEquals(3, owners.getChildCount());
        assertEquals(2, visitors.getChildCount());
        assertEquals("Owner Vehicle 1", name(owners, 0));
        assertEquals("Device ID 3", ((TextView) owners.getChildAt(2).findViewById(R.id.tv_device_id)).getText().toString());
        assertEquals("Visitor Vehicle 2", name(visitors, 1));
    }

    /**
     * Reads the vehicle name of one laid-out row; row is the child's position on screen.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_vehicle_name)).getText().toString();
    }
}
