/*
 * Parses /proc/cpuinfo through the inherited propertiesFromLinuxFile and overwrites SDBase's
 * "Unavailable" defaults. Revision comes from the fourth space-separated token of Processor,
 * vendor from the first token of Hardware, name from its fourth token, and serial number is set to
 * an empty string. For a Hardware value "A B C D", the vendor is "A" and the name is "D"; with
 * three tokens or fewer the name keeps "Unavailable". An empty cpuinfo leaves every default
 * untouched.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.metadata;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Multimap;

import java.util.Collection;

class MSM8916Metadata extends SDBase {

    MSM8916Metadata() {
        Multimap<String, String> cpuinfo = super.propertiesFromLinuxFile("/proc/cpuinfo");
        if (cpuinfo.size() > 0) {
            final String processor = describe(cpuinfo, "Processor");
            final String[] processorTokens = processor.split(" ");
            if (processorTokens.length > 3) {
                mSDMetadata.put("CPURevision", processorTokens[3].trim());
            }
            mSDMetadata.put("CPUSerialNumber", "");
            final String hardware = describe(cpuinfo, "Hardware");
            mSDMetadata.put("CPUVendor", hardware.split(" ")[0].trim());
            final String[] hardwareTokens = hardware.split(" ");
            if (hardwareTokens.length > 3) {
                mSDMetadata.put("CPUName", hardwareTokens[3].trim());
            }
        }
    }

    /**
     * A key with exactly one value returns that value. No value or several values become Guava's
     * bracketed multiset text, such as "[]" when the key is absent, and that text then goes
     * through the token splits above.
     */
    private String describe(Multimap<String, String> cpuinfo, String prefix) {
        final Collection<String> strings = cpuinfo.get(prefix);
        if (strings.size() == 1) {
            return strings.iterator().next();
        } else {
            return ImmutableMultiset.copyOf(strings).toString();
        }
    }

}
