/*
 * Declares numeric IDs for hardware usage counters, the sysfs paths under
 * /sys/kernel/hsm_counters, and a read-only table that turns a counter ID, written as decimal
 * text, into an "HSMCounter/..." reporting name. All fields are implicitly public static final,
 * and the table is built once, when the interface is initialized, by calling the nested helper X.
 * Base IDs run from 10 to 100, and the drop and impact IDs 370–372 fall inside the extended
 * window. A caller must turn the int ID into its decimal string before a lookup, e.g. 31 becomes
 * "31", which returns HSMCounter/ScanGoodRead.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface IHSMCounters
{
    /**
     * Starting the extended window at 107 rather than 256 adds 149 IDs (107–255) ahead of the
     * window that begins at COUNTERS_EXT_START_ANDROID_O.
     */
    int     COUNTERS_EXT_START_ANDROID_N = 107;
    int     COUNTERS_EXT_START_ANDROID_O = 256;
    /**
     * Same value as HSM_COUNTER_MAX, so the extended window and the ID space share the upper bound
     * 511.
     */
    int     COUNTERS_EXT_END = 511;

    /**
     * Kernel files for the HSM counters
     */
    String  COUNTERS_FILE = "/sys/kernel/hsm_counters/system_counters";
    /**
     * Sits in the same hsm_counters directory as COUNTERS_FILE; here it is only declared as a
     * path.
     */
    String  COUNTERS_FILE_EXT = "/sys/kernel/hsm_counters/system_counters_extend";
    /**
     * A third entry in the same sysfs directory, kept apart from the two counter data files.
     */
    String  COUNTERS_INTERVAL = "/sys/kernel/hsm_counters/store_interval";


    /**
     * Shares the value 10 with HSM_COUNTER_WARM_BOOT; no ID below 10 is declared or mapped.
     */
    int HSM_COUNTER_START                       = 10;
    int HSM_COUNTER_WARM_BOOT                   = 10;
    int HSM_COUNTER_COLD_BOOT                   = 11;
    int HSM_COUNTER_GPS_RUNTIME                 = 12;
    int HSM_COUNTER_WWAN_RUNTIME                = 13;
    int HSM_COUNTER_WIFI_RUNTIME                = 14;
    int HSM_COUNTER_RESUMES                     = 15;
    int HSM_COUNTER_RUNTIME                     = 16;
    int HSM_COUNTER_SUSPEND_TIME                = 17;
    int HSM_COUNTER_SYSTEM_TIME                 = 18;
    int HSM_COUNTER_BACKLIGHT_RUNTIME           = 19;
    int HSM_COUNTER_DOCK_EVENTS                 = 20;
    int HSM_COUNTER_BATTERY_RUNTIME             = 21;
    int HSM_COUNTER_EXT_POWER_RUNTIME           = 22;
    int HSM_COUNTER_BLUETOOTH_RUNTIME           = 23;
    /**
     * The reserve IDs 24, 27, 43 and 44 have no entry in the name table, so looking up "24"
     * returns null.
     */
    int HSM_COUNTER_RESERVE_0                   = 24;
    int HSM_COUNTER_KEY_PRESS_SCAN              = 25;
    int HSM_COUNTER_KEY_BACKLIGHT_RUNTIME       = 26;
    int HSM_COUNTER_RESERVE_1                   = 27;
    int HSM_COUNTER_TOUCH_LONG_PEN_DOWN         = 28;
    int HSM_COUNTER_SCAN_TRIGGER                = 29;
    int HSM_COUNTER_SCAN_NO_READ                = 30;
    int HSM_COUNTER_SCAN_GOOD_READ              = 31;
    int HSM_COUNTER_SCAN_DECODE_RUNTIME         = 32;
    int HSM_COUNTER_SCAN_1D_READ                = 33;
    int HSM_COUNTER_SCAN_1D_RUNTIME             = 34;
    int HSM_COUNTER_SCAN_2D_READ                = 35;
    int HSM_COUNTER_SCAN_2D_RUNTIME             = 36;
    int HSM_COUNTER_SCAN_PDF_READ               = 37;
    int HSM_COUNTER_SCAN_PDF_RUNTIME            = 38;
    int HSM_COUNTER_SCAN_DECODES                = 39;
    int HSM_COUNTER_SCAN_NO_DECODES             = 40;
    int HSM_COUNTER_SCAN_DECODE_CANCEL          = 41;
    int HSM_COUNTER_SCAN_DECODE_TIMEOUT         = 42;
    int HSM_COUNTER_RESERVE_2                   = 43;
    int HSM_COUNTER_RESERVE_3                   = 44;
    /**
     * The touch counters form a grid of 8 rows (A–H) by 6 columns (0–5), numbered row by row from
     * 45: ID = 45 + 6*row + column, so row C (index 2), column 4 gives 45 + 12 + 4 = 61, and row
     * H, column 5 ends the grid at 92.
     */
    int HSM_COUNTER_TOUCH_ROWA_COLUMN0          = 45;
    int HSM_COUNTER_TOUCH_ROWA_COLUMN1          = 46;
    int HSM_COUNTER_TOUCH_ROWA_COLUMN2          = 47;
    int HSM_COUNTER_TOUCH_ROWA_COLUMN3          = 48;
    int HSM_COUNTER_TOUCH_ROWA_COLUMN4          = 49;
    int HSM_COUNTER_TOUCH_ROWA_COLUMN5          = 50;
    int HSM_COUNTER_TOUCH_ROWB_COLUMN0          = 51;
    int HSM_COUNTER_TOUCH_ROWB_COLUMN1          = 52;
    int HSM_COUNTER_TOUCH_ROWB_COLUMN2          = 53;
    int HSM_COUNTER_TOUCH_ROWB_COLUMN3          = 54;
    int HSM_COUNTER_TOUCH_ROWB_COLUMN4          = 55;
    int HSM_COUNTER_TOUCH_ROWB_COLUMN5          = 56;
    int HSM_COUNTER_TOUCH_ROWC_COLUMN0          = 57;
    int HSM_COUNTER_TOUCH_ROWC_COLUMN1          = 58;
    int HSM_COUNTER_TOUCH_ROWC_COLUMN2          = 59;
    int HSM_COUNTER_TOUCH_ROWC_COLUMN3          = 60;
    int HSM_COUNTER_TOUCH_ROWC_COLUMN4          = 61;
    int HSM_COUNTER_TOUCH_ROWC_COLUMN5          = 62;
    int HSM_COUNTER_TOUCH_ROWD_COLUMN0          = 63;
    int HSM_COUNTER_TOUCH_ROWD_COLUMN1          = 64;
    int HSM_COUNTER_TOUCH_ROWD_COLUMN2          = 65;
    int HSM_COUNTER_TOUCH_ROWD_COLUMN3          = 66;
    int HSM_COUNTER_TOUCH_ROWD_COLUMN4          = 67;
    int HSM_COUNTER_TOUCH_ROWD_COLUMN5          = 68;
    int HSM_COUNTER_TOUCH_ROWE_COLUMN0          = 69;
    int HSM_COUNTER_TOUCH_ROWE_COLUMN1          = 70;
    int HSM_COUNTER_TOUCH_ROWE_COLUMN2          = 71;
    int HSM_COUNTER_TOUCH_ROWE_COLUMN3          = 72;
    int HSM_COUNTER_TOUCH_ROWE_COLUMN4          = 73;
    int HSM_COUNTER_TOUCH_ROWE_COLUMN5          = 74;
    int HSM_COUNTER_TOUCH_ROWF_COLUMN0          = 75;
    int HSM_COUNTER_TOUCH_ROWF_COLUMN1          = 76;
    int HSM_COUNTER_TOUCH_ROWF_COLUMN2          = 77;
    int HSM_COUNTER_TOUCH_ROWF_COLUMN3          = 78;
    int HSM_COUNTER_TOUCH_ROWF_COLUMN4          = 79;
    int HSM_COUNTER_TOUCH_ROWF_COLUMN5          = 80;
    int HSM_COUNTER_TOUCH_ROWG_COLUMN0          = 81;
    int HSM_COUNTER_TOUCH_ROWG_COLUMN1          = 82;
    int HSM_COUNTER_TOUCH_ROWG_COLUMN2          = 83;
    int HSM_COUNTER_TOUCH_ROWG_COLUMN3          = 84;
    int HSM_COUNTER_TOUCH_ROWG_COLUMN4          = 85;
    int HSM_COUNTER_TOUCH_ROWG_COLUMN5          = 86;
    int HSM_COUNTER_TOUCH_ROWH_COLUMN0          = 87;
    int HSM_COUNTER_TOUCH_ROWH_COLUMN1          = 88;
    int HSM_COUNTER_TOUCH_ROWH_COLUMN2          = 89;
    int HSM_COUNTER_TOUCH_ROWH_COLUMN3          = 90;
    int HSM_COUNTER_TOUCH_ROWH_COLUMN4          = 91;
    int HSM_COUNTER_TOUCH_ROWH_COLUMN5          = 92;
    /**
     * The seven key counters 93–99 continue directly after the last touch ID, 92.
     */
    int HSM_COUNTER_KEY_VOLUME_UP               = 93;
    int HSM_COUNTER_KEY_VOLUME_DOWN             = 94;
    int HSM_COUNTER_KEY_HOME                    = 95;
    int HSM_COUNTER_KEY_RECENT                  = 96;
    int HSM_COUNTER_KEY_MENU                    = 97;
    int HSM_COUNTER_KEY_BACK                    = 98;
    int HSM_COUNTER_KEY_POWER                   = 99;
    /**
     * 100 is the highest base ID; IDs 101–369 have neither a constant nor a table entry.
     */
    int HSM_COUNTER_POWERON_TIME_FLASHLIGHT     = 100;

    /**
     * 370–372 lie between COUNTERS_EXT_START_ANDROID_O (256) and COUNTERS_EXT_END (511).
     */
    int HSM_COUNTER_DEV_DROP                    = 370;
    int HSM_COUNTER_DEV_HARD_IMPACT             = 371;
    int HSM_COUNTER_DEV_SOFT_IMPACT             = 372;
    int HSM_COUNTER_MAX                         = 511;

    /**
     * Keys are strings, not integers, so get(31) with a boxed Integer compiles but returns null,
     * while get("31") finds the name.
     */
    Map<String, String> internalNameToExternalNameMap = X.internalNameToExternalNameMap();

    /**
     * A class nested in an interface is implicitly public and static; its private builder can
     * still be called from the interface's field initializer because Java shares private access
     * among nested members.
     */
    class X {
        private static Map<String, String> internalNameToExternalNameMap() {
            // A HashMap is used, so iterating the table does not visit the IDs in numeric order.
            final Map<String, String> map = new HashMap<>();
            // The keys are literal numbers rather than the constants above, so changing a
            // constant's value also means changing its key here.
            map.put("10", "HSMCounter/WarmBoot");
            map.put("11", "HSMCounter/ColdBoot");
            map.put("12", "HSMCounter/GPSRuntime");
            map.put("13", "HSMCounter/WWANRuntime");
            map.put("14", "HSMCounter/WifiRuntime");
            map.put("15", "HSMCounter/Resumes");
            map.put("16", "HSMCounter/Runtime");
            map.put("17", "HSMCounter/SuspendTime");
            map.put("18", "HSMCounter/SystemTime");
            map.put("19", "HSMCounter/BacklightRuntime");
            map.put("20", "HSMCounter/DockEvents");
            map.put("21", "HSMCounter/BatteryRuntime");
            map.put("22", "HSMCounter/ExternalPowerRuntime");
            map.put("23", "HSMCounter/BluetoothRuntime");
            map.put("25", "HSMCounter/KeyPressScan");
            map.put("26", "HSMCounter/KeyBacklightRuntime");
            map.put("28", "HSMCounter/TouchLongPenDown");
            map.put("29", "HSMCounter/ScanTrigger");
            map.put("30", "HSMCounter/ScanNoRead");
            map.put("31", "HSMCounter/ScanGoodRead");
            map.put("32", "HSMCounter/ScanDecodeRuntime");
            map.put("33", "HSMCounter/Scan1DRead");
            map.put("34", "HSMCounter/Scan1DRuntime");
            map.put("35", "HSMCounter/Scan2DRead");
            map.put("36", "HSMCounter/Scan2DRuntime");
            map.put("37", "HSMCounter/ScanPDFRead");
            map.put("38", "HSMCounter/ScanPDFRuntime");
            map.put("39", "HSMCounter/ScanDecodes");
            map.put("40", "HSMCounter/ScanNoDecodes");
            map.put("41", "HSMCounter/ScanDecodeCancel");
            map.put("42", "HSMCounter/ScanDecodeTimeout");
            map.put("45", "HSMCounter/TouchRowAColumn0");
            map.put("46", "HSMCounter/TouchRowAColumn1");
            map.put("47", "HSMCounter/TouchRowAColumn2");
            map.put("48", "HSMCounter/TouchRowAColumn3");
            map.put("49", "HSMCounter/TouchRowAColumn4");
            map.put("50", "HSMCounter/TouchRowAColumn5");
            map.put("51", "HSMCounter/TouchRowBColumn0");
            map.put("52", "HSMCounter/TouchRowBColumn1");
            map.put("53", "HSMCounter/TouchRowBColumn2");
            map.put("54", "HSMCounter/TouchRowBColumn3");
            map.put("55", "HSMCounter/TouchRowBColumn4");
            map.put("56", "HSMCounter/TouchRowBColumn5");
            map.put("57", "HSMCounter/TouchRowCColumn0");
            map.put("58", "HSMCounter/TouchRowCColumn1");
            map.put("59", "HSMCounter/TouchRowCColumn2");
            map.put("60", "HSMCounter/TouchRowCColumn3");
            map.put("61", "HSMCounter/TouchRowCColumn4");
            map.put("62", "HSMCounter/TouchRowCColumn5");
            map.put("63", "HSMCounter/TouchRowDColumn0");
            map.put("64", "HSMCounter/TouchRowDColumn1");
            map.put("65", "HSMCounter/TouchRowDColumn2");
            map.put("66", "HSMCounter/TouchRowDColumn3");
            map.put("67", "HSMCounter/TouchRowDColumn4");
            map.put("68", "HSMCounter/TouchRowDColumn5");
            map.put("69", "HSMCounter/TouchRowEColumn0");
            map.put("70", "HSMCounter/TouchRowEColumn1");
            map.put("71", "HSMCounter/TouchRowEColumn2");
            map.put("72", "HSMCounter/TouchRowEColumn3");
            map.put("73", "HSMCounter/TouchRowEColumn4");
            map.put("74", "HSMCounter/TouchRowEColumn5");
            map.put("75", "HSMCounter/TouchRowFColumn0");
            map.put("76", "HSMCounter/TouchRowFColumn1");
            map.put("77", "HSMCounter/TouchRowFColumn2");
            map.put("78", "HSMCounter/TouchRowFColumn3");
            map.put("79", "HSMCounter/TouchRowFColumn4");
            map.put("80", "HSMCounter/TouchRowFColumn5");
            map.put("81", "HSMCounter/TouchRowGColumn0");
            map.put("82", "HSMCounter/TouchRowGColumn1");
            map.put("83", "HSMCounter/TouchRowGColumn2");
            map.put("84", "HSMCounter/TouchRowGColumn3");
            map.put("85", "HSMCounter/TouchRowGColumn4");
            map.put("86", "HSMCounter/TouchRowGColumn5");
            map.put("87", "HSMCounter/TouchRowHColumn0");
            map.put("88", "HSMCounter/TouchRowHColumn1");
            map.put("89", "HSMCounter/TouchRowHColumn2");
            map.put("90", "HSMCounter/TouchRowHColumn3");
            map.put("91", "HSMCounter/TouchRowHColumn4");
            map.put("92", "HSMCounter/TouchRowHColumn5");
            map.put("93", "HSMCounter/KeyVolumeUp");
            map.put("94", "HSMCounter/KeyVolumeDown");
            map.put("95", "HSMCounter/KeyHome");
            map.put("96", "HSMCounter/KeyRecent");
            map.put("97", "HSMCounter/KeyMenu");
            map.put("98", "HSMCounter/KeyBack");
            map.put("99", "HSMCounter/KeyPower");
            map.put("100", "HSMCounter/FlashlightPowerOnTime");
            map.put("370", "HSMCounter/Drop");
            map.put("371", "HSMCounter/HardImpact");
            map.put("372", "HSMCounter/SoftImpact");
            // The wrapper makes put and remove throw UnsupportedOperationException, and the
            // backing HashMap is local to this method, so the table cannot change after it is
            // built.
            return Collections.unmodifiableMap(map);
        }

    }

}
