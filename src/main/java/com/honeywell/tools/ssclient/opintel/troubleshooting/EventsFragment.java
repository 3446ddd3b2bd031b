/*
 * Builds the troubleshooting events list off the main thread and shows it in a RecyclerView. Each
 * resume and each refresh starts a thread that runs GetSentienceEvents. That method reads INTERNAL
 * rows from the datapoints.db SQLite file and turns each into a display map. It then adds software
 * update events stored as JSON in TroubleshootSettings, sorts everything by timestamp text in
 * descending order, and posts a fresh EventsAdapter to the UI thread. mContext and
 * mTroubleshootSettings are set in onCreateView and read by those threads, and the binding is
 * null-checked because the view may be gone when results arrive.
 */
package com.honeywell.tools.ssclient.opintel.troubleshooting;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.databinding.FragmentEventsBinding;
import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceEvent;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class EventsFragment extends Fragment implements IConstants {
    /**
     * Row scrolled to after each load, so the list opens at its first entry, which is the newest
     * after the descending sort.
     */
    private static final int SCROLL_POSITION = 0;
    private Context mContext;
    private FragmentEventsBinding mFragmentEventsBinding;
    private TroubleshootSettings mTroubleshootSettings;

    /**
     * Sorts the list in descending order of the given key, entries without the key last
     *
     * @param arrayList list of hashmaps
     * @param name      key to compare
     * @return the sorted list
     */
    private static ArrayList<HashMap<String, String>> getSortedData(ArrayList<HashMap<String, String>> arrayList, final String name) {
        // Sorts in descending string order with nulls last. Example: o1 "B" and o2 "A" give
        // "A".compareTo("B") < 0, so o1 sorts first. If o1 is null and o2 is "A", the result is 1,
        // so the null goes after. Timestamps are compared as text, not parsed.
        Collections.sort(arrayList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                String s1 = o1.get(name);
                String s2 = o2.get(name);
                if (s1 == null && s2 == null) {
                    return 0;
                }
                if (s1 == null) {
                    return 1;
                }
                if (s2 == null) {
                    return -1;
                }
                return (s2.compareTo(s1));
            }
        });
        // The list passed in is sorted in place and returned, so the caller's reference and the
        // result are the same object.
        return arrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for GetSentienceEvents, which reads it on a background thread.
        mContext = getContext();
        setHasOptionsMenu(true);
        mTroubleshootSettings = ((SSClientApp) getContext().getApplicationContext()).getApplicationComponent().provideTroubleshootSettings();
        getActivity().getSharedPreferences("troubleshooting", Context.MODE_PRIVATE);
        mFragmentEventsBinding = FragmentEventsBinding.inflate(inflater, container, false);
        return mFragmentEventsBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a UI-thread runnable posted by a late load sees null and skips binding a
        // view that no longer exists.
        mFragmentEventsBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        /*Thread for the fetching all sentience events*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                processData();
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh starts the same background load as onResume and returns at once without waiting
        // for it.
        if (item.getItemId() == R.id.action_refresh) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processData();
                }
            }).start();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        // Hides the mail action on this screen; the menu must contain action_gmail for findItem to
        // return an item.
        item = menu.findItem(R.id.action_gmail);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /*load the sentience events*/
    private void processData() {
        Timber.d("Events are loading");
        // The returned list is ignored here; results reach the screen only through the UI-thread
        // post inside GetSentienceEvents.
        GetSentienceEvents();
    }

    /*To fetch sentience events to show on troubleshooting events screen*/
    public ArrayList<HashMap<String, String>> GetSentienceEvents() {
        ArrayList<HashMap<String, String>> mDataList = new ArrayList<>();

        // The folder and then the file are checked first, so a missing database returns an empty
        // list without creating one and without touching the UI.
        File mFileDir = mContext.getDatabasePath("datapoints.db").getParentFile();
        if (!mFileDir.exists()) {
            return mDataList;
        }

        File mDatabaseFile = new File(mFileDir, "datapoints.db");
        if (!mDatabaseFile.exists()) {
            return mDataList;
        }

        // The file is known to exist at this point, so this opens it rather than creating it.
        SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(mDatabaseFile, null);
        if (mSQLiteDatabase.isOpen()) {
            // Rows arrive newest first, but the final order is set later by getSortedData.
            String query = "SELECT name, value, timestamp, uploadTo FROM DataPoints WHERE name = 'INTERNAL' ORDER BY timestamp DESC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        String name;
                        String value;
                        name = cursor.getString(0);
                        value = cursor.getString(1);
                        // Columns are read by their position in the SELECT list: 0 is name, 1 is
                        // value, 2 is timestamp and 3 is uploadTo.
                        String uploadTo = cursor.getString(3);
                        /*show event details*/
                        if (name.compareTo("INTERNAL") == 0) {
                            // value starts as the serialized event. The branches below may replace
                            // it with display text, and any event type they do not handle keeps
                            // the raw stored value as its details.
                            SentienceEvent sentienceEvent = SentienceEvent.deserialize(value);
                            String eventName = sentienceEvent.getEventName();
                            Map eventProperty = sentienceEvent.getKeyValuePairs();
                            if (eventName.equals("deviceevent")) {
                                if (eventProperty.containsKey("eventname")) {
                                    // Only a deviceevent that carries an eventname property is
                                    // reformatted, as "category / message", then %n (the platform
                                    // line separator), then the value.
                                    value = String.format(Locale.ENGLISH, "%s / %s%n%s", eventProperty.get("category"), eventProperty.get("message"), eventProperty.get("value"));
                                }
                            }
                            // notification rows are dropped because no map is added for them.
                            if (eventName.equals("notification")) {
                                //Notification events are not shown
                            } else {
                                if (eventName.equals("newconnectionevent")) {
                                    value = String.format(Locale.ENGLISH, "%s", getContext().getString(R.string.new_connection_event));
                                }

                                if (eventName.equals("batteryevent")) {
                                    // Example: serialnumber X1 and capacity 3000 give "X1 / 3000
                                    // mAh".
                                    value = String.format(Locale.ENGLISH, "%s / %s mAh", eventProperty.get("serialnumber"), eventProperty.get("capacity"));
                                }

                                if (eventName.equals("simevent")) {
                                    value = (String) eventProperty.get("value");
                                }
                                /*Logging external and command events*/
                                if (eventName.equals("external_event") || eventName.equals("command_event")) {
                                    value = (String) eventProperty.get("value");
                                }
                                // The UTC timestamp text is converted to local time before it is
                                // stored, and this string is what the sort compares later.
                                String timestamp = TimestampHelpers.UtcToLocal(cursor.getString(2));
                                map.put("name", eventName);
                                map.put("timestamp", timestamp);
                                map.put("details", value);
                                map.put("uploadTo", uploadTo);
                                mDataList.add(map);
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one row, such as a payload that does not deserialize or a
                        // missing property, is logged, and only that row is skipped before the
                        // loop moves on.
                        Timber.e(e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        mSQLiteDatabase.close();

        // Second source: every stored setting whose key contains softwareUpdateEvent_ is read as a
        // JSON software update event and added to the same list.
        for (Map.Entry entry : mTroubleshootSettings.getAll().entrySet()) {
            String key = (String) entry.getKey();
            /*loading software update events*/
            if (key.contains("softwareUpdateEvent_")) {
                String json = mTroubleshootSettings.getStringEvent(key, "");

                try {
                    // All five fields are required. getString throws JSONException when one is
                    // missing; the error is logged and rethrown unchecked, which ends the whole
                    // load on this thread.
                    JSONObject jsonObj = new JSONObject(json);

                    String commandModule = jsonObj.getString("CommandModule");
                    Timber.d("commandModule : %s", commandModule);

                    String remarks = jsonObj.getString("Remarks");
                    Timber.d("remarks : %s", remarks);

                    String fileName = jsonObj.getString("FileName");
                    Timber.d("fileName : %s", fileName);

                    String epoch = jsonObj.getString("Epoch");
                    Timber.d("epoch : %s", epoch);

                    String commandStatus = jsonObj.getString("CommandStatus");
                    Timber.d("commandStatus : %s", commandStatus);

                    // Example: CommandModule M and FileName f.apk give the details "M:" and
                    // "f.apk" on two lines.
                    String eventDetails = commandModule + ":" + "\n" + fileName;

                    String eventName = "";
                    // An empty Remarks is left off. Otherwise it follows the status on its own
                    // line, for example "Status:OK" and then "retry".
                    if (remarks.equals("")) {
                        eventName = "Status:" + commandStatus;
                    } else {
                        eventName = "Status:" + commandStatus + "\n" + remarks;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", eventName);
                    // Epoch must parse as a long. It is formatted by a different helper than the
                    // one used for the database rows.
                    map.put("timestamp", (TimestampHelpers.getTimestampWithDifferentFormat(Long.parseLong(epoch))));
                    map.put("details", eventDetails);
                    // The adapter's contains("128") check matches this value, so every software
                    // update row gets the published label and colour.
                    map.put("uploadTo", "128"); // add 128 check for published
                    mDataList.add(map);
                } catch (JSONException err) {
                    Timber.e(err);
                    throw new RuntimeException(err);
                }
            }
        }

        // Sorting runs on the background thread, and sortedList is the same object as mDataList.
        final ArrayList<HashMap<String, String>> sortedList = getSortedData(mDataList, "timestamp");

        final FragmentActivity activity = getActivity();
        // The fragment may be detached by the time the thread finishes; in that case the data is
        // returned without any UI update.
        if (activity == null) {
            return mDataList;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFragmentEventsBinding == null) {
                    return;
                }
                // A new layout manager and adapter are set on every load rather than updating an
                // existing adapter.
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                mFragmentEventsBinding.eventList.setLayoutManager(linearLayoutManager);
                // Scrolling to the end and then to position 0 leaves the list at the top, where
                // the latest entry is.
                mFragmentEventsBinding.eventList.smoothScrollToPosition(sortedList.size());
                mFragmentEventsBinding.eventList.scrollToPosition(SCROLL_POSITION);
                // The cache holds as many item views as there are rows, so offscreen rows are kept
                // rather than rebound while scrolling.
                mFragmentEventsBinding.eventList.setItemViewCacheSize(sortedList.size());
                EventsAdapter eventsAdapter = new EventsAdapter(mContext, sortedList);
                mFragmentEventsBinding.eventList.setAdapter(eventsAdapter);
            }
        });

        return mDataList;
    }
}
