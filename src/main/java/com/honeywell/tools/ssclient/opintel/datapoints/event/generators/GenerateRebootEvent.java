/*
 * Builds a fixed reboot record (device id, event name, category, message, timestamp and result
 * value) and passes it to a device-event builder. generate calls makeRebootEvent, copies every
 * pair into the builder and returns the builder's build result. Only the timestamp and the
 * model-plus-serial id differ between calls.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.generators;

import android.content.Context;
import android.os.Build;

import com.honeywell.tools.ssclient.dropbox.models.sentienceevents.SentienceDeviceEvent;
import com.honeywell.tools.ssclient.opintel.datapoints.metadata.MetadataObservable;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.util.HashMap;
import java.util.Map;

public class GenerateRebootEvent implements IConstants
{
    private final Context mContext;

    public GenerateRebootEvent( final Context context )
    {
        mContext = context;
    }

    public boolean generate()
    {
        final Map<String, String> rebootEventData = makeRebootEvent();

        final SentienceDeviceEvent.Builder event = new SentienceDeviceEvent.Builder();
        // HashMap iteration order is unspecified, so the pairs are added in no fixed order.
        for(Map.Entry<String, String> data: rebootEventData.entrySet())
        {
            event.addKeyValuePair(data.getKey(), data.getValue());
        }

        return event.build(mContext);
    }

    private Map<String, String> makeRebootEvent()
    {
        final Map<String, String> result = new HashMap<>();

        final String model = Build.MODEL;
        final String serialNumber = MetadataObservable.getDeviceSerialNumber().getValue();

        // Same model-plus-serial concatenation the new-connection event uses, so both kinds of
        // event identify the device the same way.
        result.put( "deviceuniqueid", model + serialNumber );
        result.put( "eventname", "REBOOT_EVENT" );
        result.put( "category", "REBOOT" );
        result.put( "message", "Device rebooted" );
        result.put( "timestamp", TimestampHelpers.getTimestampWithUTCOffset() );
        result.put( "value", "REBOOT_SUCCESS" );
        return result;
    }

}
