/*
 * Clamps forward and reverse speed targets into the allowed range and reports which inputs were
 * changed. A measurement system of 1 uses a 5.0 floor and a 15.0 reverse cap; any other value uses
 * 3.1 and 9.3.
 */
package com.teltario.ultradrivecloud.cn.ui;

final class SpeedLimitAdjustment {
    private static final double MIN_SPEED_KMH = 5.0;
    private static final double MIN_SPEED_MPH = 3.1;

    private SpeedLimitAdjustment() {
    }

    static Result calculate(double forwardSpeed,
                            double reverseSpeed,
                            double maxSpeedLimit,
                            int vehicleMeasurementSystem) {
        // Reverse cap is the lower of maxSpeedLimit and the fixed cap; for example, maxSpeedLimit
        // 12 with system 1 gives 12.
        double reverseMaxSpeedLimit = Math.min(maxSpeedLimit, vehicleMeasurementSystem == 1 ? 15.0 : 9.3);
        double minValidSpeed = vehicleMeasurementSystem == 1 ? MIN_SPEED_KMH : MIN_SPEED_MPH;

        // The floor is applied after the cap, so the floor wins if maxSpeedLimit is below it:
        // forward 20 with max 12 gives 12, while forward 2 gives 5.0.
        double adjustedForwardSpeed = Math.max(Math.min(forwardSpeed, maxSpeedLimit), minValidSpeed);
        double adjustedReverseSpeed = Math.max(Math.min(reverseSpeed, reverseMaxSpeedLimit), minValidSpeed);

        // The flags test the raw inputs with strict comparisons, so a speed exactly at a bound is
        // not marked as adjusted.
        boolean forwardAdjusted = forwardSpeed > maxSpeedLimit || forwardSpeed < minValidSpeed;
        boolean reverseAdjusted = reverseSpeed > reverseMaxSpeedLimit || reverseSpeed < minValidSpeed;
        return new Result(
                adjustedForwardSpeed,
                adjustedReverseSpeed,
                reverseMaxSpeedLimit,
                forwardAdjusted,
                reverseAdjusted
        );
    }

    static final class Result {
        final double forwardTarget;
        final double reverseTarget;
        final double reverseCeiling;
        final boolean forwardAdjusted;
        final boolean reverseAdjusted;

        Result(double forwardTarget,
               double reverseTarget,
               double reverseCeiling,
               boolean forwardAdjusted,
               boolean reverseAdjusted) {
            this.forwardTarget = forwardTarget;
            this.reverseTarget = reverseTarget;
            this.reverseCeiling = reverseCeiling;
            this.forwardAdjusted = forwardAdjusted;
            this.reverseAdjusted = reverseAdjusted;
        }
    }
}
