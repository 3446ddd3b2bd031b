package com.honeywell.tools.honeywelloiprovidercontract.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A request goes to the provider inside a Bundle through its messenger, so across processes it is
 * parceled and read back by the provider's class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceRequestTest {

    @Test
    public void requestCrossesAParcelWithItsParametersAndBundle() {
        Bundle extra = new Bundle();
        extra.putString("note", "first");
        ServiceRequest request = new GetFileBySinapsFileIdRequest.Builder()
                .addParameter("file-7")
                .addPackageName("com.honeywell.tools.provisioner")
                .addRefreshToken(1)
                .addParameter("mode", "full")
                .addBundle(extra)
                .build();

        Bundle sent = new Bundle();
        sent.putParcelable("service_request", request);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setClassLoader(ServiceRequest.class.getClassLoader());
        ServiceRequest got = received.getParcelable("service_request");

        assertEquals("file-7", got.getRequestId());
        assertEquals("GETFILEBYSINAPSFILEID", got.getCommandName());
        assertEquals("com.honeywell.tools.provisioner", got.getPackageName());
        assertEquals(1, got.getRefreshToken());
        assertEquals(Arrays.asList(new Pair<>("mode", "full"), new Pair<>("SINAPSFILEID", "file-7")),
                got.getCommandParameters());
        assertEquals("first", got.getBundle().getString("note"));
    }

    @Test(expected = IllegalStateException.class)
    public void requestWithoutPackageNameIsNotBuilt() {
        new GetTenantUrlRequest.Builder().addRequestId("r1").build();
    }
}
