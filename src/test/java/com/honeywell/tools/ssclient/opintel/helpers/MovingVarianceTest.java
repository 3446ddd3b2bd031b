package com.honeywell.tools.ssclient.opintel.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovingVarianceTest {

    @Test
    public void windowDropsTheOldestSample() {
        MovingVariance variance = new MovingVariance(2);
        variance.addDataValue(2);
        variance.addDataValue(4);
        assertEquals(3.0, variance.getMean(), 1e-9);
        assertEquals(2.0, variance.getVariance(), 1e-9);

        variance.addDataValue(10);
        assertEquals(2, variance.getSampleSize());
        assertEquals(7.0, variance.getMean(), 1e-9);
        assertEquals(18.0, variance.getVariance(), 1e-9);
    }
}
