/*
 * Chooses which SINAPS environment to use from flag files in the Download folder of external
 * storage. selectInstance checks the dev file, then the evt file, then the log file. It returns
 * DEV, EVT or QA for the first of these whose first line parses to 1, and PROD when none does.
 * getIntFromFile reads each file and treats a missing, empty or non-numeric file as 0. The
 * SinapsInstance enum pairs each environment with an int code.
 */
package com.honeywell.tools.honeywellsinapsapi.common.util;

import android.os.Environment;
import android.util.SparseArray;

import com.honeywell.tools.honeywellsinapsapi.Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class SinapsInstanceSelector extends Base {

    private static final File BASE_FILE = Environment.getExternalStorageDirectory();
    private static final File SSCLIENT_DEV_FILE = new File(BASE_FILE, "/Download/SSClientDev.ini");
    private static final File SSCLIENT_EVT_FILE = new File(BASE_FILE, "/Download/SSClientEvt.ini");
    private static final File SSCLIENT_LOG_FILE = new File(BASE_FILE, "/Download/SSClientLog.ini");

    public enum SinapsInstance {

        UNKNOWN(-1),
        QA(0),
        DEV(1),
        EVT(2),
        PROD(3);

        private final Integer mValue;

        SinapsInstance(int value) {
            mValue = value;
        }

        /**
         * The code-to-instance lookup is filled once, when the enum class loads, from every
         * constant including UNKNOWN.
         */
        private static SparseArray<SinapsInstance> map = new SparseArray<>();
        static {
            for (SinapsInstance env : SinapsInstance.values()) {
                map.put(env.mValue, env);
            }
        }

        public static SinapsInstance valueOf(int env) {
            // Codes outside 0 to 3 return UNKNOWN without using the map. For example, 7 returns
            // UNKNOWN and 2 returns EVT.
            if (env < QA.getValue() || env > PROD.getValue()) {
                return UNKNOWN;
            }
            return map.get(env);
        }

        public int getValue() {
            return mValue;
        }
    }

    private SinapsInstanceSelector() {
    }

    public static SinapsInstance selectInstance(Object passedInstance) {
        if (isCallerNotSinapsApi(passedInstance)) {
            return SinapsInstance.UNKNOWN;
        }

        // The order of checks sets the priority: if both the dev file and the evt file hold 1, DEV
        // wins.
        if (SSCLIENT_DEV_FILE.exists()) {
            int devInt = getIntFromFile(SSCLIENT_DEV_FILE);
            if (devInt == 1) {
                return SinapsInstance.DEV;
            }
        }

        if (SSCLIENT_EVT_FILE.exists()) {
            int evtInt = getIntFromFile(SSCLIENT_EVT_FILE);
            if (evtInt == 1) {
                return SinapsInstance.EVT;
            }
        }

        if (selectQaInstance()) {
            return SinapsInstance.QA;
        }

        return SinapsInstance.PROD;
    }

    private static boolean selectQaInstance() {
        if (!SSCLIENT_LOG_FILE.exists()) {
            return false;
        }

        int logInt = getIntFromFile(SSCLIENT_LOG_FILE);
        return logInt == 1;
    }

    private static int getIntFromFile(File file) {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = br.readLine();
            if (line == null) {
                // Empty file
                br.close();
                return 0;
            }
            // Only the first line counts, and it is trimmed, so " 1 " reads as 1. Text such as
            // "yes" throws NumberFormatException, which the catch turns into 0.
            int i = Integer.parseInt(line.trim());
            br.close();
            return i;
        } catch (IOException | NumberFormatException ignored) {
            return 0;
        }
    }
}
