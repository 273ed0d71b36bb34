/*
 * Turns raw firmware bytes, or a whole file read into memory, into FirmwareInfo records with a
 * guessed version string and a coarse type, and also checks sizes and formats bytes as hex.
 * Version guessing tries a printable run near offset 16, then digits and dots in the first 8
 * bytes, then falls back to a number built from the length. Two fixed-offset readers,
 * parseMcubootVersion and parseFirmwareHeader, read version fields from set byte positions without
 * those heuristics.
 */
package com.teltario.ultradrivecloud.cn.oad;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * OAD工具类 - 提供固件文件操作和解析功能
 */
public class OADUtils {
    
    /**
     * 固件信息类
     */
    public static class FirmwareInfo {
        public byte[] data;           // 原始固件数据
        public String version;        // 固件版本
        public long size;             // 固件大小
        public String type;           // 固件类型 (Binary, HEX, ELF等)
        
        /**
         * These defaults stand until a parse method overwrites them, and data stays null until
         * then.
         */
        public FirmwareInfo() {
            version = "Unknown";
            size = 0;
            type = "Binary";
        }
    }
    
    /**
     * 从文件解析固件数据
     */
    @Deprecated
    public static FirmwareInfo parseFirmwareFile(File file) throws IOException {
        // Throws for a null or missing path; a directory passes this check but fails when opened.
        if (file == null || !file.exists()) {
            throw new IOException("固件文件不存在");
        }
        
        // The length is cast to int and the whole file is loaded at once; readFully throws
        // EOFException if fewer bytes than that can be read.
        byte[] data = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            new DataInputStream(fis).readFully(data);
        } finally {
            fis.close();
        }
        
        FirmwareInfo info = new FirmwareInfo();
        info.data = data;
        info.size = file.length();
        info.version = parseVersion(data);
        info.type = parseType(data);
        
        return info;
    }
    
    /**
     * 从字节数组解析固件数据
     */
    public static FirmwareInfo parseFirmwareData(byte[] data) throws IOException {
        // Unlike parseVersion and parseType, which answer "Unknown", this treats a null or empty
        // array as an error.
        if (data == null || data.length == 0) {
            throw new IOException("固件数据为空");
        }
        
        FirmwareInfo info = new FirmwareInfo();
        // The caller's array is stored as is, not copied.
        info.data = data;
        info.size = data.length;
        info.version = parseVersion(data);
        info.type = parseType(data);
        
        return info;
    }
    
    /**
     * 解析固件版本
     * 支持多种版本格式识别
     */
    private static String parseVersion(byte[] data) {
        // Arrays under 8 bytes give "Unknown", and each strategy returns its first hit. If neither
        // scan matches, the length is split into millions, thousands and units, so 1,234,567 bytes
        // give "v1.234.567".
        if (data == null || data.length < 8) {
            return "Unknown";
        }
        
        try {
            // 策略1: 查找常见的版本字符串标记 (如 "v1.2.3")
            if (data.length > 20) {
                // 尝试在数据中查找版本标记
                for (int i = 16; i < 48 && i < data.length - 4; i++) {
                    // 查找 'v'、'V' 或数字开头
                    if (data[i] == 0x76 || data[i] == 0x56 || 
                        (data[i] >= 0x30 && data[i] <= 0x39)) {
                        
                        // 尝试读取后续20字节为版本字符串
                        StringBuilder sb = new StringBuilder();
                        // Starting at a byte 'v', 'V' or digit at offsets 16–47, up to 20 letters,
                        // digits, '.', '-' or '_' are collected. A run shorter than 3 characters
                        // is dropped and the scan moves on, so "v1.2.3" followed by 0x00 at offset
                        // 16 yields "v1.2.3".
                        for (int j = i; j < data.length && j < i + 20; j++) {
                            // Bytes 0x80 and above turn into chars above 0xFF00, which match no
                            // range and end the run.
                            char c = (char) data[j];
                            if ((c >= '0' && c <= '9') || c == '.' || 
                                (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || 
                                c == '-' || c == '_') {
                                sb.append(c);
                            } else {
                                break;
                            }
                        }
                        
                        String candidate = sb.toString();
                        if (candidate.length() >= 3) {
                            return candidate;
                        }
                    }
                }
            }
            
            // 策略2: 检查 BIN 文件头部的版本信息
            if (data.length >= 8) {
                // 某些固件在开头有版本信息
                StringBuilder versionBuilder = new StringBuilder();
                // Non-matching bytes before the first digit or dot are skipped, and the first one
                // after it ends the run, so "AB12.3x" gives "12.3".
                for (int i = 0; i < Math.min(8, data.length); i++) {
                    if ((data[i] >= 0x30 && data[i] <= 0x39) || data[i] == 0x2e) {
                        versionBuilder.append((char) data[i]);
                    } else if (versionBuilder.length() > 0 && 
                              (data[i] == 0x2e || (data[i] >= 0x30 && data[i] <= 0x39))) {
                        // 继续
                    } else if (versionBuilder.length() > 0) {
                        break;
                    }
                }
                if (versionBuilder.length() > 0) {
                    return versionBuilder.toString();
                }
            }
            
            // 默认返回基于文件大小估算的版本号
            return String.format("v%d.%d.%d", 
                data.length / 1000000,
                (data.length % 1000000) / 1000,
                data.length % 1000);
            
        } catch (Exception e) {
            return "Unknown";
        }
    }
    
    /**
     * 解析固件类型
     */
    private static String parseType(byte[] data) {
        // Looks only at the first bytes: the ELF magic 0x7F 'E' 'L' 'F' first, then whether the
        // first 10 bytes (or fewer in a shorter array) are all hex digits, ':', LF or CR, as in
        // ":10000000". Anything else is "Binary".
        if (data == null || data.length < 4) {
            return "Unknown";
        }
        
        try {
            // ELF 文件魔数检查
            if (data[0] == 0x7F && data[1] == 0x45 && data[2] == 0x4C && data[3] == 0x46) {
                return "ELF";
            }
            
            // Intel HEX 格式检查
            boolean isHex = true;
            for (int i = 0; i < Math.min(10, data.length); i++) {
                if (!((data[i] >= 0x30 && data[i] <= 0x39) || 
                      (data[i] >= 0x41 && data[i] <= 0x46) ||
                      (data[i] >= 0x61 && data[i] <= 0x66) ||
                      data[i] == 0x3A || data[i] == 0x0A || data[i] == 0x0D)) {
                    isHex = false;
                    break;
                }
            }
            if (isHex) {
                return "HEX";
            }
            
            return "Binary";
        } catch (Exception e) {
            return "Binary";
        }
    }
    
    /**
     * 验证固件文件
     */
    @Deprecated
    public static boolean validateFirmwareFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        
        // Both bounds are inclusive: 1024 to 10,485,760 bytes.
        long fileSize = file.length();
        // 检查文件大小合理性 (至少1KB, 最多10MB)
        return fileSize >= 1024 && fileSize <= 10 * 1024 * 1024;
    }
    
    /**
     * 验证固件数据
     */
    public static boolean validateFirmwareData(byte[] data) {
        // Same inclusive range as validateFirmwareFile: 1024 to 10,485,760 bytes.
        if (data == null || data.length == 0) {
            return false;
        }
        
        // 检查数据大小合理性 (至少1KB, 最多10MB)
        return data.length >= 1024 && data.length <= 10 * 1024 * 1024;
    }
    
    /**
     * 将字节数组转换为十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two upper-case hex digits followed by a space, and the last space is
        // trimmed, so 0x0F and -1 give "0F FF"; null gives an empty string.
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public static String parseMcubootVersion(byte[] data) {

        if (data == null || data.length < 28) {

            return "Unknown";

        }


        int major = data[20] & 0xff;

        int minor = data[21] & 0xff;

        int rev = ((data[23] & 0xff) << 8) | (data[22] & 0xff);

        int build = ((data[27] & 0xff) << 24) | ((data[26] & 0xff) << 16)

                | ((data[25] & 0xff) << 8) | (data[24] & 0xff);


        return major + "." + minor + "." + rev + "." + build;

    }

    /**

     * 解析固件版本（产品型号、硬件版本、软件版本、校准版本）

     */

    public static class FirmwareHeaderInfo {

        public String productNumber = "";  // 前6字节: 产品型号

        public String hardwareVersion = "";  // 6-8字节: 硬件版本 (如: V1)

        public String softwareVersion = "";  // 8-10字节: 软件版本 (如: V1)

        public String calibrationVersion = "";  // 10-12字节: 校准版本 (如: V1)


        /**
         * All fields start empty, so a header that was never filled in gives "___".
         */
        public String toVersionString() {

            return productNumber + "_" + hardwareVersion + "_" + softwareVersion + "_" + calibrationVersion;

        }

    }


    /**

     * 从固件数据中解析详细版本信息

     * 格式: PPPPPP + HHVV + SSVV + CCVV

     * 其中：

     * - PPPPPP: 产品型号 (6字节)

     * - HH: 硬件版本 (2字节，如V1)

     * - SS: 软件版本 (2字节，如V1)

     * - CC: 校准版本 (2字节，如V1)

     */

    public static FirmwareHeaderInfo parseFirmwareHeader(byte[] data) {

        // Input shorter than 12 bytes returns the all-empty info rather than throwing.
        FirmwareHeaderInfo info = new FirmwareHeaderInfo();

        if (data == null || data.length < 12) {

            return info;

        }

        // Decoded with the platform default charset, and trim strips surrounding spaces and
        // control bytes such as 0x00 padding. "AB1234", "V1", "V2" and "V3" thus give
        // "AB1234_V1_V2_V3" from toVersionString.
        info.productNumber = new String(data, 0, 6).trim();

        info.hardwareVersion = new String(data, 6, 2).trim();

        info.softwareVersion = new String(data, 8, 2).trim();

        info.calibrationVersion = new String(data, 10, 2).trim();

        return info;

    }

}
