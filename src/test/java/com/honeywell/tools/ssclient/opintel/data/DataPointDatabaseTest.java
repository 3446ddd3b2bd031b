package com.honeywell.tools.ssclient.opintel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataPointDatabaseTest {

    private static final int SENTIENCE = 1;
    private static final int DATABASE = 128;

    private static DataPoint point(long id, String name, int uploadTo, String value) {
        DataPoint dataPoint = new DataPoint(id, name, uploadTo, value, 0, 0);
        dataPoint.setQuality("Good");
        dataPoint.setTimeStamp("2026-12-19T10:0" + id % 10 + ":00.000+00:00");
        return dataPoint;
    }

    /**
     * The database is a process-wide singleton: close it and forget it, so later tests in this JVM
     * open their own.
     */
    @After
    public void forgetDatabase() throws Exception {
        Field instance = DataPointDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((DataPointDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void pointsAreStoredSelectedMarkedAndPruned() throws Exception {
        // Opened as SSClientApp opens it; Room refuses queries on the main thread.
        final DataPointDatabase db = DataPointDatabase.get(RuntimeEnvironment.getApplication(), false);
        Executors.newSingleThreadExecutor().submit(() -> {
            RxDataPointDao dao = db.getRxDataPointDao();
            dao.openDatabase();
            LocalDataPointDataStore store = new LocalDataPointDataStore(dao);
            new InsertDataPointsUseCase(store).insertDataPoints(Arrays.asList(
                    point(30, "Battery", SENTIENCE, "71"), point(10, "Battery", SENTIENCE, "73"),
                    point(20, "Battery", DATABASE, "72"), point(40, "Wifi", 0, "-60")));
            GetDataPointsUseCase get = new GetDataPointsUseCase(store);

            assertEquals(point(30, "Battery", SENTIENCE, "71").toString(), store.selectDataPointByID(30).toString());
            assertEquals(Arrays.asList(10L, 30L), ids(get.getDataPointsByNameAndNotUploadTo("Battery", DATABASE)));
            assertEquals(Arrays.asList(20L), ids(get.getDataPointsByNameAndUploadTo("Battery", DATABASE)));
            assertEquals(3, store.getCountOfDataPointsByName("Battery"));
            // an id already stored is refused
            assertEquals(-1L, store.insert(point(40, "Wifi", 0, "-61")));

            // uploaded: nothing left to upload to
            DataPoint uploaded = store.selectDataPointByID(10);
            uploaded.setUploadTo(0);
            assertEquals(1, store.update(uploaded));
            assertEquals(Arrays.asList(10L, 40L), ids(get.getDataPoints().blockingFirst()));

            // older than id 20 go, then the synced ones
            assertEquals(1, dao.deleteLessThanIDAsSingle(20).blockingGet().intValue());
            assertEquals(1, dao.deleteSyncedAsSingle().blockingGet().intValue());
            assertEquals(Arrays.asList(20L, 30L), ids(dao.selectAll()));
            assertNull(dao.selectByDataPointNameAndUploadTo("Wifi", 0));
            return null;
        }).get();

        // the next start opens the same file and checks its schema
        forgetDatabase();
        final DataPointDatabase reopened = DataPointDatabase.get(RuntimeEnvironment.getApplication(), false);
        assertEquals(Arrays.asList(20L, 30L), Executors.newSingleThreadExecutor()
                .submit(() -> ids(reopened.getRxDataPointDao().selectAll())).get());
    }

    /** The distributors ask by pattern, and for battery names that the collector stores behind the serial. */
    @Test
    public void notYetUploadedByNameFindsPatternsAndSerialPrefixedNames() throws Exception {
        final DataPointDatabase db = DataPointDatabase.get(RuntimeEnvironment.getApplication(), false);
        Executors.newSingleThreadExecutor().submit(() -> {
            LocalDataPointDataStore store = new LocalDataPointDataStore(db.getRxDataPointDao());
            store.insert(Arrays.asList(point(1, "ABC.Battery.Level", SENTIENCE, "80"),
                    point(2, "external_event_scan", SENTIENCE, "{}"), point(3, "Battery.LevelMax", SENTIENCE, "100")));
            GetDataPointsUseCase get = new GetDataPointsUseCase(store);
            assertEquals(Arrays.asList(1L), ids(get.getDataPointsByNameAndNotUploadTo("Battery.Level", DATABASE)));
            assertEquals(Arrays.asList(2L), ids(get.getDataPointsByNameAndNotUploadTo("external_event%", DATABASE)));
            return null;
        }).get();
    }

    private static List<Long> ids(List<DataPoint> dataPoints) {
        Long[] ids = new Long[dataPoints.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = dataPoints.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
