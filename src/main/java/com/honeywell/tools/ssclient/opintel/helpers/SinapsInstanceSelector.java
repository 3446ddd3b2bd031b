/*
 * Chooses which SinapsInstance to use from marker files in the Download folder of external
 * storage. A marker counts only when its first line parses to the integer 1. Markers are checked
 * in a fixed order: DEV, EVT, PILOT, then the log file, which selects QA. With no marker set the
 * result is PROD, and when several are set the earliest in that order wins. The nested enum maps
 * integer codes back to constants through a SparseArray filled once in its static block.
 */
package com.honeywell.tools.ssclient.opintel.helpers;

import android.os.Environment;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import timber.log.Timber;

/**
 * A helper class that helps select which instance of sinaps we are using.
 */
public class SinapsInstanceSelector {

    private static final File BASE_FILE = Environment.getExternalStorageDirectory();
    private static final File SSCLIENT_DEV_FILE = new File(BASE_FILE,
            "/Download/SSClientDev.ini");
    private static final File SSCLIENT_EVT_FILE = new File(BASE_FILE,
            "/Download/SSClientEvt.ini");
    private static final File SSCLIENT_LOG_FILE = new File(BASE_FILE,
            "/Download/SSClientLog.ini");
    private static final File SSCLIENT_PILOT_FILE = new File(BASE_FILE,
            "/Download/SSClientPilot.ini");

    private SinapsInstanceSelector() {
    }

    public static SinapsInstance selectInstance() {
        // Example: if both SSClientDev.ini and SSClientPilot.ini hold "1", DEV is returned and the
        // pilot file is never read.
        if (SSCLIENT_DEV_FILE.exists() && getIntFromFile(SSCLIENT_DEV_FILE) == 1) {
            return SinapsInstance.DEV;
        } else if (SSCLIENT_EVT_FILE.exists() && getIntFromFile(SSCLIENT_EVT_FILE) == 1) {
            return SinapsInstance.EVT;
        } else if (SSCLIENT_PILOT_FILE.exists() && getIntFromFile(SSCLIENT_PILOT_FILE) == 1) {
            return SinapsInstance.PILOT;
        } else if (selectQaInstance()) {
            return SinapsInstance.QA;
        } else {
            return SinapsInstance.PROD;
        }
    }

    private static boolean selectQaInstance() {
        return SSCLIENT_LOG_FILE.exists() && getIntFromFile(SSCLIENT_LOG_FILE) == 1;
    }

    /**
     * Reads only the first line and trims it, so " 1 " gives 1. An unreadable file, an empty file
     * (readLine returns null, caught as NullPointerException) or text like "yes" gives 0, which
     * never selects an instance.
     */
    private static int getIntFromFile(final File file) {
        BufferedReader bufferedReader = null;
        int value;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            value = Integer.parseInt(bufferedReader.readLine().trim());
        } catch (IOException | NumberFormatException | NullPointerException e) {
            return 0;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing buffer reader");
                }
            }
        }
        return value;
    }

    public enum SinapsInstance {
        UNKNOWN(-1),
        QA(0),
        DEV(1),
        EVT(2),
        PROD(3),
        PILOT(4);
        /**
         * Filled after all constants are constructed and keyed by each constant's code, so
         * valueOf(2) finds EVT.
         */
        private static SparseArray<SinapsInstance> map = new SparseArray<SinapsInstance>();
        private final Integer mValue;

        static {
            for (SinapsInstance sandbox : SinapsInstance.values()) {
                map.put(sandbox.mValue, sandbox);
            }
        }

        SinapsInstance(final int value) {
            this.mValue = value;
        }

        public static SinapsInstance valueOf(int i) {
            // Only values from QA (0) to PILOT (4) are looked up; any other value returns UNKNOWN.
            if ((i >= QA.getValue()) && i <= PILOT.getValue()) {
                return map.get(i);
            }
            return UNKNOWN;
        }

        public int getValue() {
            return mValue;
        }
    }
}
