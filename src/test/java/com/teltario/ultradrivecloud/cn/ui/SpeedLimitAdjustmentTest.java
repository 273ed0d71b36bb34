/*
 * Checks SpeedLimitAdjustment.calculate, called with forward, reverse, maximum and a unit flag (1
 * metric, 0 imperial, as the test names read), against its caps, its floor and its adjusted flags.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The speed-limit rule that the settings tab applies before it writes the frame. */
public class SpeedLimitAdjustmentTest {

    @Test
    public void metricCapsForwardAtMaxAndReverseAtFifteen() {
        // In metric, 40 is cut to the maximum 30 and 20 is cut to the reverse cap 15, and both are
        // flagged.
        SpeedLimitAdjustment.Result r = SpeedLimitAdjustment.calculate(40, 20, 30, 1);
        assertEquals(30, r.forwardTarget, 0);
        assertEquals(15, r.reverseTarget, 0);
        assertEquals(15, r.reverseCeiling, 0);
        assertTrue(r.forwardAdjusted);
        assertTrue(r.reverseAdjusted);
    }

    @Test
    public void imperialRaisesTargetsToTheFloorAndLeavesBoundsUnflagged() {
        SpeedLimitAdjustment.Result low = SpeedLimitAdjustment.calculate(1, 2, 20, 0);
        assertEquals(3.1, low.forwardTarget, 1e-9);
        assertEquals(3.1, low.reverseTarget, 1e-9);
        assertTrue(low.forwardAdjusted);

        // Values already at the bounds, 20 and the imperial reverse cap 9.3, stay unflagged.
        SpeedLimitAdjustment.Result atBounds = SpeedLimitAdjustment.calculate(20, 9.3, 20, 0);
        assertFalse(atBounds.forwardAdjusted);
        assertFalse(atBounds.reverseAdjusted);
        assertEquals(9.3, atBounds.reverseCeiling, 1e-9);
    }

    @Test
    public void floorWinsWhenTheMaximumIsBelowIt() {
        // The maximum 4 is under the metric floor 5, so both targets become 5 while the reverse
        // ceiling still reports 4.
        SpeedLimitAdjustment.Result r = SpeedLimitAdjustment.calculate(20, 18, 4, 1);
        assertEquals(5, r.forwardTarget, 0);
        assertEquals(5, r.reverseTarget, 0);
        assertEquals(4, r.reverseCeiling, 0);
    }
}
