/*
 * Reads the kernel's counter file in sysfs and turns each "name:value" line into a Counter.
 */
package com.honeywell.tools.ssclient;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class HSMCounters {

    private static final String COUNTER_FILE = "/sys/kernel/hsm_counters/system_counters";
    private static final String TAG = "HSMCounters";

    /**
     * Returns the list, which may be empty, after a successful read, or null when the file is
     * missing or reading fails; the readers are closed in every case.
     */
    public static List<Counter> getAllCounters(){
        BufferedReader br = null;
        FileReader fr = null;
        List<Counter> counterList = null;
        try {
            File counterFile = new File(COUNTER_FILE);
            fr = new FileReader(counterFile);
            br = new BufferedReader(fr);
            counterList = new ArrayList<>();
            // Reading also stops at the first empty line, so any counters after a blank line are
            // not returned.
            while (br.ready()) {
                String str = br.readLine();
                if (str == null || str.length() <= 0) {
                    break;
                }
                // The line is split on every ':', and only the first two fields are used; for
                // example "scans:12" gives the name "scans" and the value "12".
                String[] counterStr = str.split(":");
                Counter counter = new Counter();
                counter.setCounterName(counterStr[0]);
                counter.setCounterValue(counterStr[1]);
                counterList.add(counter);
            }
           return counterList;
        } catch (FileNotFoundException e) {
            Logger.d(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        } finally {
            try {
                if (br != null)
                    br.close();

                if (fr != null)
                    fr.close();
            } catch (IOException e) {
                Timber.e(e, "Error closing readers");
            }
        }
        return null;
    }
}
