package com.honeywell.tools.ssclient.opintel.cloud.sentience;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.honeywell.sentience.connector.services.systemcommand.SendCommandRequestDtoV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandResponseV1;
import com.honeywell.sentience.connector.services.systemcommand.SystemCommandStatus;
import com.honeywell.tools.ssclient.dropbox.modules.universal.SinapsCommandResponsesDescs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CommandAccessorTest {

    @Test
    public void assetUploadWithoutComponentIsRefusedAsInvalid() {
        Application app = RuntimeEnvironment.getApplication();
        SendCommandRequestDtoV1 request = new SendCommandRequestDtoV1();
        request.setCommandParameters(Collections.singletonMap("0",
                "{\"Module\":\"ASSETSYNC\",\"CommandId\":\"ASSETUPLOAD\",\"RequestId\":\"r9\","
                        + "\"ExecutionSequence\":\"1\",\"DeviceIds\":[],"
                        + "\"CommandArgs\":{\"AssetType\":\"ASSETSYNC-TEXT/PLAIN(a.txt)\",\"AssetVersion\":\"1\","
                        + "\"VerificationCode\":\"abc\"}}"));

        SystemCommandResponseV1 response = new CommandAccessor(app).ReadSystemCommand(request, UUID.randomUUID());

        assertEquals(SystemCommandStatus.ERROR.getValue(), response.getStatus());
        assertEquals(SinapsCommandResponsesDescs.INVALID_PARAMETER.getDescription(app), response.getErrorMessage());
        assertEquals(SinapsCommandResponsesDescs.NO.getDescription(app), response.getResponseParameters()
                .get(SinapsCommandResponsesDescs.COMMAND_EXECUTED.getDescription(app)));
    }
}
