/*
 * Reads hardware counters, exposed as "number:value" lines in a sysfs file plus an extended file
 * when that exists, into a cached list of DataPoints, and writes counter updates back to the base
 * file. getDataPoints(true) first detects the extended file. prepareList then builds the list and
 * index maps with placeholder values, and updateDataPoints fills in current values.
 * getCounterValue and later updateDataPoints calls depend on that order. All state is static and
 * shared by every caller.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters;

import android.os.Build;
import android.util.SparseIntArray;

import com.honeywell.tools.ssclient.opintel.helpers.BufferedReaderFactory;
import com.honeywell.tools.ssclient.opintel.interfaces.IHSMCounters;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.models.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class HSMCounters implements IHSMCounters {
    /**
     * Positions of the counter number and the value after splitting a line on ':'.
     */
    private static int KEY = 0;
    private static int VALUE = 1;

    private static Map<String, Integer> internalNameToIndexMap;
    /**
     * Maps the numeric counter id to its position in dataPointsList, for lookups by
     * getCounterValue.
     */
    private static SparseIntArray internalIndexToIndexMap;
    private static List<DataPoint> dataPointsList;
    private static boolean supportCounterFileExtend = false;

    /**
     * Wraps a reader as a cold Observable that emits one element per line and completes at end of
     * file, stopping early if the subscriber disposes. No scheduler is set here, so every line is
     * delivered on the subscribing thread before subscribe returns; exceptions from the reader go
     * to onError.
     */
    private static Observable<String> fromBufferedReader(final BufferedReader reader) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                while (!e.isDisposed()) {
                    String line = reader.readLine();

                    if (line == null) {
                        break;
                    }

                    e.onNext(line);
                }
                e.onComplete();
            }
        });
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }


    /**
     * Keeps each line whose counter number appears in internalNameToExternalNameMap, inherited
     * from the interface, as a DataPoint with value "0" at the next sequential index, and records
     * that index in both maps. Example: lines "3:10", "5:0", "9:7" with 3 and 9 known give indexes
     * 0 and 1, so getCounterValue(9) later resolves to position 1. Returns null if a required file
     * cannot be opened.
     */
    private static List<DataPoint> prepareList() {
        List<DataPoint> dataPoints = new ArrayList<>();

        internalNameToIndexMap = new HashMap<>();
        internalIndexToIndexMap = new SparseIntArray();

        BufferedReader countersReader = null;

        try {
            countersReader = new BufferedReaderFactory.Builder("/sys/kernel/hsm_counters/system_counters")
                                                      .build();
        } catch (FileNotFoundException | IllegalArgumentException e) {
            return null;
        }

        Observable<String> lines = fromBufferedReader(countersReader);

        BufferedReader counterExtendReader = null;

        if (supportCounterFileExtend) {
            try {
                counterExtendReader = new BufferedReaderFactory.Builder("/sys/kernel/hsm_counters/system_counters_extend")
                                                               .build();
            } catch (FileNotFoundException | IllegalArgumentException e) {
                closeQuietly(countersReader);
                return null;
            }

            // With synchronous sources, merge drains the base file before the extended one, so
            // extended counters get the higher indexes.
            lines = Observable.merge(lines, fromBufferedReader(counterExtendReader));
        }

        CompositeDisposable compositeDisposabled = new CompositeDisposable();

        BufferedReader finalCountersReader = countersReader;
        BufferedReader finalExtendReader = counterExtendReader;
        compositeDisposabled.add(lines.subscribe(new Consumer<String>() {
            long index = 0;

            @Override
            public void accept(String s) {
                String[] entry = s.split(":");
                String key = entry[KEY];

                if (internalNameToExternalNameMap.containsKey(key)) {
                    String externalName = internalNameToExternalNameMap.get(key);
                    dataPoints.add(new DataPoint(index, externalName, "0", 0L, 0));
                    internalIndexToIndexMap.put(Integer.valueOf(key), (int) index);
                    internalNameToIndexMap.put(key, (int) index++);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Timber.e(throwable);
                // On a read error the partial list is emptied, so callers get no entries instead
                // of an incomplete set.
                dataPoints.clear();
                closeQuietly(finalExtendReader);
                finalCountersReader.close();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                Timber.d("prepareList");
                closeQuietly(finalExtendReader);
                finalCountersReader.close();
            }
        }));

        // The stream has already finished by this point, so clearing only releases the
        // subscription.
        compositeDisposabled.clear();

        return dataPoints;
    }

    static List<DataPoint> getDataPoints(boolean refresh) {
        if (refresh) {
            if (new File("/sys/kernel/hsm_counters/system_counters_extend").exists()) {
                // The flag is only ever set here and never reset, so it stays true once the
                // extended file has been seen.
                supportCounterFileExtend = true;
            }
            dataPointsList = prepareList();
            updateDataPoints();
        }
        return dataPointsList;
    }

    /**
     * Overwrites values in dataPointsList by position from a fresh read, which needs a prior
     * prepareList over the same files; counters not in the name map are ignored.
     */
    static void updateDataPoints() {
        BufferedReader countersReader = null;

        try {
            countersReader = new BufferedReaderFactory.Builder("/sys/kernel/hsm_counters/system_counters")
                                                      .build();
        } catch (FileNotFoundException | IllegalArgumentException e) {
            return;
        }

        Observable<String> lines = fromBufferedReader(countersReader);

        BufferedReader counterExtendReader = null;

        if (supportCounterFileExtend) {
            try {
                counterExtendReader = new BufferedReaderFactory.Builder("/sys/kernel/hsm_counters/system_counters_extend")
                                                               .build();
            } catch (FileNotFoundException | IllegalArgumentException e) {
                closeQuietly(countersReader);
                return;
            }

            lines = Observable.merge(lines, fromBufferedReader(counterExtendReader));
        }

        CompositeDisposable compositeDisposabled = new CompositeDisposable();

        BufferedReader finalCountersReader = countersReader;
        BufferedReader finalExtendReader = counterExtendReader;
        compositeDisposabled.add(lines.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                String[] entry = s.split(":");
                String key = entry[KEY];


                if (!internalNameToIndexMap.containsKey(key)) {
                    return;
                }

                int position = internalNameToIndexMap.get(key);

                DataPoint item = dataPointsList.get(position);
                // Comparing first means an unchanged DataPoint is not passed to setValue.
                if (!item.getValue().equals(entry[VALUE])) {
                    item.setValue(entry[VALUE]);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Timber.e(throwable);
                closeQuietly(finalExtendReader);
                finalCountersReader.close();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                Timber.d("updateDataPoints");
                closeQuietly(finalExtendReader);
                finalCountersReader.close();
            }
        }));

        compositeDisposabled.dispose();
    }

    /*
     * getCounterValue
     *
     * Obtain the HSM counter value for the given internal counter number
     */
    static Result<String> getCounterValue(int id) {

        // An unknown id maps to -1, which is reported as an error result.
        int index = internalIndexToIndexMap.get(id, -1);

        if (index < 0) {
            return Result.error();
        }

        if (dataPointsList.get(index) == null) {
            return Result.error();
        }
        return Result.ok(dataPointsList.get(index).getValue());
    }

    /**
     * Writes "counter+=val", so add(12, 3) sends "12+=3". Returns -1 without writing when the
     * counter is in the extended range but no extended file was detected.
     */
    public static int add(int counter, int val) {
        if (isCounterUnavailable(counter)) {
            return -1;
        }
        return writeCounter(counter + "+=" + val);
    }

    /**
     * Like add, but writes an absolute value, so set(12, 3) sends "12=3".
     */
    public static int set(int counter, int val) {
        if (isCounterUnavailable(counter)) {
            return -1;
        }
        return writeCounter(counter + "=" + val);
    }

    /**
     * Counters greater than the SDK-dependent start of the extended range need the extended file.
     * The constants are inherited, one for Android O and later and one for earlier versions; a
     * counter at or below the limit is never blocked.
     */
    private static boolean isCounterUnavailable(int counter) {
        return !supportCounterFileExtend &&
               counter > (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? COUNTERS_EXT_START_ANDROID_O : COUNTERS_EXT_START_ANDROID_N);
    }

    /**
     * Writes the command to the base counter file even for extended counters, opening a new writer
     * for each call. I/O errors and any other exception are logged and turned into -1; success
     * returns 0.
     */
    private static int writeCounter(String command) {
        Timber.d("writeCounter cmd = %s", command);

        try {
            File file = new File("/sys/kernel/hsm_counters/system_counters");

            try (FileWriter writer = new FileWriter(file)) {
                writer.write(command);
                writer.close();
            } catch (IOException e) {
                Timber.e(e);
                return -1;
            }
            return 0;
        } catch (Exception e) {
            Timber.e(e);
            return -1;
        }
    }

}
