package com.honeywell.tools.ssclient;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standins.iothub.IotHubStandIn;

/**
 * The cloud from the start: the onboarding configuration leads to a hub connection that carries
 * heartbeat, command registration and events, and a command from the hub gets its reply and the
 * telemetry it collects, battery included.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStartTest {

    @Test
    public void onboardingConnectsTheHubAndACommandFromItGetsItsReply() throws Exception {
        Start start = new Start();
        start.startStandIns();
        try {
            start.connect();
            assertTrue(start.received("HeartbeatRequest") > 0);
            assertTrue(start.received("NewEventMessage") > 0);
            IotHubStandIn.Received reply = start.command("{\"Module\":\"DEVCOMMAND\",\"CommandId\":\"RUNCOMMAND\","
                    + "\"RequestId\":\"t-1\",\"ExecutionSequence\":\"1\",\"DeviceIds\":[],"
                    + "\"CommandArgs\":{\"CommandName\":\"ONDEMAND_TELEMETRY\",\"CommandParameters\":{}}}");
            assertTrue(Start.text(reply).contains("\"CommandExecuted\":\"Yes\""));
            // the telemetry it collected carries the battery, stored behind the battery's serial
            boolean battery = false;
            for (int i = 0; i < 60 && !battery; i++) {
                start.run(Duration.ofSeconds(1));
                for (IotHubStandIn.Received r : start.mHub.received()) {
                    battery |= "HistoryUpdateMessage".equals(r.properties.get("ObjectType")) && Start.text(r).contains(".Battery.Level");
                }
            }
            assertTrue(battery);
        } finally {
            start.stopStandIns();
        }
    }
}
