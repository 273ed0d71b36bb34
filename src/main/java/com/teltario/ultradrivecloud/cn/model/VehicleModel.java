package com.teltario.ultradrivecloud.cn.model;

/**
 * Vehicle Model Enum
 *
 * Usage:
 * - Convert protocol byte to display name: VehicleModel.fromProtocolValue(0x05).getDisplayName()
 * - Convert display name to protocol byte: VehicleModel.fromDisplayName("EZGO RXV(Pre-2012)").getProtocolValue()
 */
public enum VehicleModel {
    CLUBCAR_PRECEDENT(0x00, "ClubCar Precedent"),
    EZGO_TXT(0x01, "EZGO TXT"),
    CLUBCAR_TEMPO(0x02, "ClubCar Tempo"),
    KODIAK(0x03, "Kodiak"),
    EZGO_RXV_POST_2012(0x04, "EZGO RXV(Post-2012)"),
    EZGO_RXV_PRE_2012(0x05, "EZGO RXV(Pre-2012)"),
    YAMAHA_G29(0x06, "Yamaha G29"),
    YAMAHA_YDRE2(0x07, "Yamaha YDRE2"),
    /**
     * CUSTOM is 0xFF, outside the contiguous 0x00-0x07 range, so a model must never be derived
     * from its ordinal or an array index.
     */
    CUSTOM(0xFF, "Custom");

    private final int protocolValue;
    private final String displayName;

    VehicleModel(int protocolValue, String displayName) {
        this.protocolValue = protocolValue;
        this.displayName = displayName;
    }

    /**
     * Get the protocol byte value for this vehicle model
     */
    public int getProtocolValue() {
        return protocolValue;
    }

    /**
     * Get the human-readable display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Convert protocol byte value to VehicleModel enum
     *
     * @param value Protocol byte value (0x00-0x07, 0xFF)
     * @return VehicleModel enum or null if not found
     */
    public static VehicleModel fromProtocolValue(int value) {
        // Linear scan over values(). An unmatched value such as 0x08 returns null. A protocol byte
        // read as signed gives -1 for 0xFF, which will not match CUSTOM unless it is first masked
        // with 0xFF.
        for (VehicleModel model : values()) {
            if (model.protocolValue == value) {
                return model;
            }
        }
        return null;
    }

    /**
     * Convert display name to VehicleModel enum
     *
     * @param name Display name (e.g., "EZGO RXV(Pre-2012)")
     * @return VehicleModel enum or null if not found
     */
    public static VehicleModel fromDisplayName(String name) {
        if (name == null) return null;
        for (VehicleModel model : values()) {
            // The match is exact and case-sensitive: "ezgo txt" or "EZGO TXT " returns null.
            if (model.displayName.equals(name)) {
                return model;
            }
        }
        return null;
    }
}
