package com.teltario.ultradrivecloud.cn.util;

import java.util.HashMap;
import java.util.Map;

/**
 * OTA 流程中的硬件 PID / hardwareVersion 容错处理。
 *
 * 此工具的职责：只在 OTA 相关代码路径做"仅用于 OTA 流程"的临时替换，
 *   - 归一化 otaNo；
 *   - 归一化 hardwareVersion。
 */
public final class OtaPidMapper {

    /** OTA 查询等价替换表：旧 otaNo → 等价 otaNo。*/
    private static final Map<String, String> OTA_NO_EQUIVALENCE = new HashMap<>();

    /** hardwareVersion 覆写表：原始 otaNo → 覆写的 hardwareVersion。*/
    private static final Map<String, String> OTA_NO_HARDWARE_OVERRIDE = new HashMap<>();

    static {
        // The same key appears in both tables. For "T11N21", the query uses "T11A11" and the
        // hardware version becomes "C0".
        OTA_NO_EQUIVALENCE.put("T11N21", "T11A11");
        OTA_NO_HARDWARE_OVERRIDE.put("T11N21", "C0");
    }

    private OtaPidMapper() {
    }

    /**
     * 归一化用于 OTA 查询的 otaNo。
     * 命中表时返回等价 otaNo，否则原样返回。
     */
    public static String normalizeOtaNo(String otaNo) {
        // Null passes through unchanged.
        if (otaNo == null) return null;
        String equivalent = OTA_NO_EQUIVALENCE.get(otaNo);
        return equivalent != null ? equivalent : otaNo;
    }

    /**
     * 归一化 hardwareVersion。
     *
     * @param originalOtaNo 原始 otaNo（用于在覆写表中定位）
     * @param defaultHardwareVersion 默认 hardwareVersion
     * @return 若表中存在覆写则返回覆写值，否则返回默认值
     */
    public static String normalizeHardwareVersion(String originalOtaNo, String defaultHardwareVersion) {
        // Must be given the original otaNo. Passing the value from normalizeOtaNo ("T11A11") finds
        // no override and returns the default.
        if (originalOtaNo != null) {
            String override = OTA_NO_HARDWARE_OVERRIDE.get(originalOtaNo);
            if (override != null) return override;
        }
        return defaultHardwareVersion;
    }
}
