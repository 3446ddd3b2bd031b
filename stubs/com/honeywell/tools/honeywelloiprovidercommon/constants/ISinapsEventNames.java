// Stand-in for the event names of the provider's shared library (not served). The names are the
// event types that the agent's event builders and the provider create.
package com.honeywell.tools.honeywelloiprovidercommon.constants;

public interface ISinapsEventNames {
    String[] SINAPS_ALL_EVENTS = {
            "batteryevent",
            "deviceevent",
            "newconnectionevent",
            "notification",
            "simevent",
            "external_event",
            "command_event"
    };
}
