/*
 * Request for the "PUTFILEFORASSETSYNC" command that carries a local file and a
 * ParcelFileDescriptor write side in addition to the base ServiceRequest fields. Its Init builder
 * requires both before running the base validation, and putFile hands them to a caller-supplied
 * IPutFileProcessor. The file and descriptor are held only in memory: writeToParcel is inherited,
 * so they are not written to a Parcel.
 */
package com.honeywell.tools.honeywelloiprovidercontract.models;

import android.os.ParcelFileDescriptor;

import com.honeywell.tools.honeywelloiprovidercontract.interfaces.IPutFileProcessor;

import java.io.File;

public class PutFileForAssetSyncRequest extends ServiceRequest {
    private File mFileToPut;
    private ParcelFileDescriptor mWriteSide;

    public static final String METADATA_KEY = "metadata";
    public static final String PFD_KEY = "readSide";
    public static final String ASSET_TAGS_KEY = "AssetTags";
    public static final String SUFFIX_KEY = "suffix";
    public static final String PREFIX_KEY = "prefix";


    private PutFileForAssetSyncRequest(Init<?> init) {
        super(init);
        this.mFileToPut = init.file;
        this.mWriteSide = init.writeSide;
    }

    /**
     * Returns whatever the processor returns; a null processor throws NullPointerException.
     */
    public boolean putFile(IPutFileProcessor fileProcessor) {
        return fileProcessor.process(mFileToPut, mWriteSide);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Hides ServiceRequest.Init inside this class, so Builder gains addFile and addWriteSide and a
     * build that returns this subclass.
     */
    public static abstract class Init<T extends Init<T>> extends ServiceRequest.Init<T> {
        protected File file;
        protected ParcelFileDescriptor writeSide;

        public Init(String commandName) {
            super(commandName);
        }

        public final T addFile(File file) {
            this.file = file;
            return self();
        }

        public final T addWriteSide(ParcelFileDescriptor writeSide) {
            this.writeSide = writeSide;
            return self();
        }

        @Override
        public PutFileForAssetSyncRequest build() {
            // These null checks run before validate, so a missing file or write side is reported
            // ahead of a missing request id or package name.
            if (file == null)
                throw new IllegalArgumentException("file cannot be null");
            if (writeSide == null)
                throw new IllegalArgumentException("writeSide cannot be null");
            validate();
            return new PutFileForAssetSyncRequest(this);
        }
    }

    public static final class Builder extends Init<Builder> {

        public Builder() {
            super("PUTFILEFORASSETSYNC");
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

}
