package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

/**
 * This enum describes available  opintel service events.
 */
enum DataPointEvent {
    /**
     * Events travel as Message.obj; only CONFIGURATION reads arg1, where 0 means stop.
     */
    STOP,    //Stop the data distribution.
    START,   //Start the data distribution.
    NETWORK, //Network state changed.
    BATTERY_CHARGE, //Battery charge requirement or charging state changed.
    BATTERY_LEVEL,  //Battery level event.
    CONFIGURATION //Configuration changed.
}
