package com.honeywell.sentience.cloud.platform;

import com.honeywell.sentience.common.ICcLogger;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import org.bouncycastle.util.encoders.Base64;

/**
 * <p>This code is presented according to the following sequence diagram.</p>
 * <pre>
 * {@code
 * Client -> RpkChallengeClient : GenerateChallengeResponse(challengeString)
 * RpkChallengeClient -> SecureRandom : nextBytes(ChallengeSaltBytes)
 * SecureRandom --> RpkChallengeClient
 * RpkChallengeClient -> RpkChallengeClient : createChallenge(challengeString)
 * RpkChallengeClient -> Base64 : decode(challengeString)
 * Base64 --> RpkChallengeClient: ChallengeNumberBytes
 * RpkChallengeClient -> RpkChallengeClient : computeChallenge(ChallengeNumberBytes, ChallengeSaltBytes)
 * RpkChallengeClient -> IKeyStore : Sign(ChallengeBytes)
 * IKeyStore --> RpkChallengeClient
 * RpkChallengeClient -> RpkChallengeClient
 * RpkChallengeClient --> Client: RpkChallengeClientResponse
 * }
 * </pre>
 */
public class RpkChallengeClient implements IRpkChallengeClient {

    private final IKeyStore keyStore;
    private final ICcLogger logger;

    /**
     * Only keyStore is checked for null. The logger is used only when signing fails.
     */
    public RpkChallengeClient( final IKeyStore keyStore, final ICcLogger logger) {

        if ( keyStore == null ) {
            throw new IllegalArgumentException( "keyStore cannot be null" );
        }

        this.logger = logger;
        this.keyStore = keyStore;
    }

    @Override
    public final RpkChallengeClientResponse GenerateChallengeResponse(final String challengeString ){

        // Each call draws a new 8-byte salt, so signing the same challenge twice gives different
        // responses.
        final byte[] randomNumberBytes = new byte[Constants.getChallengeSaltLength()];
        final SecureRandom random = new SecureRandom();

        // Generate Random Salt
        random.nextBytes(randomNumberBytes);

        // The check comes after the salt is drawn, but a null challenge still throws before any
        // signing.
        if( challengeString == null ) {
            throw new IllegalArgumentException("Challenge String cannot be null");
        }

        // Add Challenge Random and Random Number
        final byte[] ch = createChallenge(challengeString);
        // Produces 32 challenge bytes followed by 8 salt bytes, which is 40 bytes signed in all.
        final byte[] challengeBytes = computeChallenge( ch, randomNumberBytes );

        // The challenge bytes are signed with the private key; the server verifies
        // the signature with the public key
        byte[] challengeResponse = new byte[0];
        // Signing failures are logged, then reported as an IllegalStateException so no response
        // is returned without a signature.
        try {
            challengeResponse = this.keyStore.Sign(challengeBytes);
        } catch (SignatureException e) {
            this.logger.LogError( "ERROR Generating ChallengeResponse", e);
        } catch (NoSuchAlgorithmException e) {
            this.logger.LogError( "ERROR Generating ChallengeResponse", e);
        } catch (CertificateException e) {
            this.logger.LogError( "Certificate Exception", e);
        } catch (InvalidKeyException e) {
            this.logger.LogError( "ERROR Generating ChallengeResponse", e);
        } catch (KeyStoreException e) {
            this.logger.LogError( "KeyStore Exception", e);
        } catch (UnrecoverableEntryException e) {
            this.logger.LogError( " UnrecoverableEntry Exception", e);
        } catch (IOException e) {
            this.logger.LogError("IOException", e);
        }
        if ( challengeResponse.length == 0 ) {
            throw new IllegalStateException( "Unable to sign challenge" );
        }

        // The salt goes back as clientRandom, not the 40-byte buffer. Both values are Base64 text.
        return new RpkChallengeClientResponse(Base64.toBase64String(randomNumberBytes), Base64.toBase64String(challengeResponse));
    }

    /**
     * Layout: challenge bytes at offset 0, salt at offset 32. The caller must pass exactly 32
     * challenge bytes, which createChallenge enforces.
     */
    protected byte[] computeChallenge(final byte[] challengeNumberBytes, final byte[] saltBytes )
    {
        // Add Challenge Number and Random
        final byte[] challengeBytes = new byte[Constants.getChallengeLength() + Constants.getChallengeSaltLength()];

        System.arraycopy(challengeNumberBytes, 0, challengeBytes, 0, challengeNumberBytes.length);
        System.arraycopy(saltBytes, 0, challengeBytes, Constants.getChallengeLength(), saltBytes.length);

        return challengeBytes;
    }

    /**
     * Create Challenge byte Array from string
     *
     * @param challengeString
     * @return
     */
    protected byte[] createChallenge( final String challengeString ) {

        byte[] challengeNumberBytes = Base64.decode(challengeString);
        // Exactly 32 bytes are required. That is 44 Base64 characters, ending in a single '=' for
        // padding.
        if( challengeNumberBytes.length != Constants.getChallengeLength() ) {
            throw new IllegalArgumentException( "Expecting 32-byte number, actual length was " + challengeNumberBytes.length + " bytes." );
        }
        return challengeNumberBytes;
    }

    /**
     * Internal Constants Class
     */
    private static final class Constants{
        /**
         * Length in bytes for the ChallengeNumber length.
         */
        private static final int CHALLENGE_LENGTH = 32;

        /**
         * Challenge salt length.
         */
        private static final int CHALLENGE_SALT_LENGTH = 8;

        /**
         * Return the challenge number length.
         *
         * @return The challenge number length.
         */
        static int getChallengeLength() {
            return CHALLENGE_LENGTH;
        }

        /**
         * Return the challenge salt length.
         *
         * @return The challenge salt length.
         */
        static int getChallengeSaltLength() {
            return CHALLENGE_SALT_LENGTH;
        }

    }
}
