package com.honeywell.tools.ssclient;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.iothub.IotHubStandIn;

/**
 * The cloud from the start: the onboarding configuration leads to a hub connection that carries
 * heartbeat, command registration and events, and a command from the hub gets its reply.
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
        } finally {
            start.stopStandIns();
        }
    }
}
