package com.honeywell.sentience.cloud.platform;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

/**
 * Interface for Key Persistence Service.
 */
public interface IKeyStore {

    /**
     * Method to check whether a key is stored in Keystore or not.
     *
     * @return true if a key exists otherwise false.
     * @throws CertificateException     KeyStore retrieval failure
     * @throws NoSuchAlgorithmException No Such Algorithm is available
     * @throws KeyStoreException        KeyStore retrieval failure
     * @throws IOException              Load operation on KeyStore instance failed
     */
    boolean isKeyExists() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException,
            IOException;

    /**
     * Method to persist a key to Keystore.
     *
     * @throws CertificateException            KeyStore retrieval failure
     * @throws NoSuchAlgorithmException        No Such Algorithm is available
     * @throws KeyStoreException               KeyStore retrieval failure
     * @throws IOException                     Load operation on KeyStore instance failed
     * @throws NoSuchProviderException         Provider cannot be detected
     * @throws InvalidAlgorithmParameterException Algorithm parameter specification is invalid.
     * @throws UnrecoverableEntryException Unrecoverable Entry will occur.
     */
    void GenerateKeyAndPersist()
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            IOException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException, UnrecoverableEntryException;


    /**
     * Method to delete a key to Keystore.
     *
     * @throws CertificateException     KeyStore retrieval failure
     * @throws NoSuchAlgorithmException No Such Algorithm is available
     * @throws KeyStoreException        KeyStore retrieval failure
     * @throws IOException              Load operation on KeyStore instance failed
     */
    void DeleteKey() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException;

    /**
     * exports public key from key store.
     *
     * @return byte[] of public key
     * @throws CertificateException        KeyStore retrieval failure
     * @throws NoSuchAlgorithmException    No Such Algorithm is available
     * @throws KeyStoreException           KeyStore retrieval failure
     * @throws IOException                 Load operation on KeyStore instance failed
     * @throws UnrecoverableEntryException Unrecoverable Entry will occur.
     */
    byte[] ExportPublicKey()
            throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException,
            IOException,
            UnrecoverableEntryException;

    /**
     * exports private key from key store.
     *
     * @return byte[] of private key
     */
    byte[] ExportPrivateKey();

    /**
     * gets public key as string.
     *
     * @return public key as string.
     * @throws CertificateException        KeyStore retrieval failure
     * @throws NoSuchAlgorithmException    No Such Algorithm is available
     * @throws KeyStoreException           KeyStore retrieval failure
     * @throws IOException                 Load operation on KeyStore instance failed
     * @throws UnrecoverableEntryException Unrecoverable entry will occur.
     */

    String GetPublicKeyAsString() throws CertificateException, NoSuchAlgorithmException,
            KeyStoreException,
            IOException,
            UnrecoverableEntryException;

    /**
     * Signs data with the key stored in keystore.
     *
     * @param data Data that needs to be signed
     * @return Signed data
     * @throws SignatureException       if signing the data is failed
     * @throws NoSuchAlgorithmException No Such Algorithm is available
     * @throws InvalidKeyException      Invalid Key Specification identified
     * @throws CertificateException     KeyStore retrieval failure
     * @throws KeyStoreException        KeyStore retrieval failure
     * @throws IOException              Load operation on KeyStore instance failed
     * @throws UnrecoverableEntryException Unrecoverable entry will occur.
     */
    byte[] Sign(byte[] data) throws SignatureException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            CertificateException,
            KeyStoreException,
            IOException,
            UnrecoverableEntryException;

}
