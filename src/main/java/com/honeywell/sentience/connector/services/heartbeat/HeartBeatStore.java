/*
 * Builds a heartbeat request stamped with the current local time.
 */
package com.honeywell.sentience.connector.services.heartbeat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HeartBeatStore
{
    public HeartbeatRequestV1 GenerateHeartBeat()
    {
        // Formats now with milliseconds and the zone offset; a new SimpleDateFormat per call
        // avoids sharing that class, which is not thread-safe.
        String sysTime = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH)
                .format(Calendar.getInstance().getTime());

        HeartbeatRequestV1 heart = new HeartbeatRequestV1();
        heart.setHeartbeat(sysTime);

        return heart;
    }
}
