package com.honeywell.tools.ssclient.opintel.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataPointValueSetterTest {

    @Test
    public void numericSettersStoreTheDecimalText() {
        final DataPoint dataPoint = new DataPoint(0, "BatteryLevel", "", 0L, 0);

        dataPoint.setValueFromInt(-42);
        assertEquals("-42", dataPoint.getValue());

        dataPoint.setValueFromLong(9000000000L);
        assertEquals("9000000000", dataPoint.getValue());

        dataPoint.setValueFromFloat(1.5f);
        assertEquals("1.5", dataPoint.getValue());
    }
}
