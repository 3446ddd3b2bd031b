package com.honeywell.tools.ssclient.opintel.cloud.sentience.cloudkeys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.honeywell.sentience.androidlogging.AndroidLogger;
import com.honeywell.sentience.cloud.platform.InMemoryKeyStore;


import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** The device key as onboarding stores it (RegProvisionHandler): encrypted, read back, signing. */
@RunWith(RobolectricTestRunner.class)
public class CloudKeysUtilsTest {

    @Test
    public void aStoredDeviceKeyReadsBackAndSigns() throws Exception {
        InMemoryKeyStore keyStore = new InMemoryKeyStore(new AndroidLogger());
        CloudKeysUtils keys = new CloudKeysUtils(RuntimeEnvironment.getApplication());
        keys.secureFolderMkdirs();
        try {
            assertTrue(!keys.putPrivateKeyToSecureLocation(Base64.toBase64String(keyStore.ExportPrivateKey())).isEmpty());
            assertArrayEquals(keyStore.ExportPrivateKey(), keys.getPrivateKeyFromSecureLocation());

            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(keyStore.ExportPublicKey())));
            verifier.update("challenge".getBytes());
            assertTrue(verifier.verify(Base64.decode(keys.sign("challenge"))));
        } finally {
            keys.deleteAllKeys();
        }
    }
}
