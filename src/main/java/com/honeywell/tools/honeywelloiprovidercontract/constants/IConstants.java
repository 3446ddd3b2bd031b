package com.honeywell.tools.honeywelloiprovidercontract.constants;

/**
 * Shared constants; classes that implement this interface can use TAG and EMPTY_STRING without
 * qualifying them.
 */
public interface IConstants {
    //Tag
    String TAG = "OIProviderContract";

    String EMPTY_STRING = "";

    /**
     * Decimal units scale by 1000 and binary units by 1024. For example, MEBIBYTES.toBytes(2) is 2
     * * 1_048_576 = 2_097_152 bytes.
     */
    enum DataUnit {

        /**
         * Kilobyte refers to 1000 bytes. Presented as KB.
         */
        KILOBYTES {
            public long toBytes(long value) {
                return value * 1_000L;
            }
        },
        /**
         * Megabyte refers to 1000 of {@link #KILOBYTES}. Presented as MB.
         */
        MEGABYTES {
            public long toBytes(long value) {
                return value * 1_000_000L;
            }
        },
        /**
         * Gigabyte refers to 1000 of {@link #MEGABYTES}. Presented as GB.
         */
        GIGABYTES {
            public long toBytes(long value) {
                // The long product is not overflow-checked. Values above 9_223_372_036 wrap around
                // to a wrong result.
                return value * 1_000_000_000L;
            }
        },
        /**
         * Kibibyte refers to 1024 bytes. Presented as KiB.
         */
        KIBIBYTES {
            public long toBytes(long value) {
                return value * 1_024L;
            }
        },
        /**
         * Mebibyte refers to 1024 of {@link #KIBIBYTES}. Presented as MiB.
         */
        MEBIBYTES {
            public long toBytes(long value) {
                return value * 1_048_576L;
            }
        },
        /**
         * Gibibyte refers to 1024 of {@link #MEBIBYTES}. Presented as GiB.
         */
        GIBIBYTES {
            public long toBytes(long value) {
                return value * 1_073_741_824L;
            }
        };

        /**
         * Converts a value in units (current instance of enum) to bytes.
         *
         * @param value
         *            in units, the value must be in units of the enum that is calling this method.
         * @return value converted into bytes.
         */
        public long toBytes(long value) {
            // Every constant overrides toBytes, so this body runs only if a new constant leaves
            // out its own override.
            throw new AbstractMethodError();
        }
    }
}
