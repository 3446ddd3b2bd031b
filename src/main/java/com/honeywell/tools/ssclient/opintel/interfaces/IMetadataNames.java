package com.honeywell.tools.ssclient.opintel.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This interface contains the list of metadata names.
 */
public interface IMetadataNames {

    /**
     * The names keep their insertion order, and the list cannot be modified; add throws
     * UnsupportedOperationException.
     */
    List<String> mMetadataDataPointList = X.createMetadataDataPointList();

    class X {
        /**
         * Populates the metadata data point names.
         *
         * @return list of metadata point names
         */
        private static List<String> createMetadataDataPointList()
        {
            final List<String> list = new ArrayList<>();
            list.add("Battery.SerialNumber");
            list.add("Battery.Chemistry");
            list.add("Battery.ManufacturedDate");
            list.add("Battery.PartNumber");
            list.add("WWAN.SimId");
            list.add("WWAN.IMEI");
            list.add("WWAN.MEID");
            return Collections.unmodifiableList(list);
        }
    }



}
