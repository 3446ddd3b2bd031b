/*
 * Plain holder for a SIM serial number, its previous value and a change flag.
 */
package com.honeywell.tools.ssclient.opintel.wwan;

public class SimInfo {
    public String serialNumber;
    public boolean stateChanged;
    public String previousSerialNumber;
}
