/*
 * Keeps the lists of package names trusted for four kinds of access (included, system, gateway and
 * external-command apps), plus a test-mode flag and test package name, in a private
 * SharedPreferences file. The constructor only computes the built-in default lists and writes
 * nothing. Only the staged Builder persists: its build() creates an instance, then each private
 * put method merges the caller's extra packages into that instance's defaults and stores the
 * result. The getters and isAppNot* checks always read what was last stored, not the in-memory
 * defaults, so an instance made straight from the constructor sees only values some earlier
 * build() wrote.
 */
package com.honeywell.tools.ssclient.dropbox.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArraySet;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

public final class VettedApps extends SharedPreferencesBase {

    /**
     * Preferences file name; every instance reads and writes this same file.
     */
    private static final String SETTINGS_NAME = "vetted_apps";
    /**
     * Fallback test package, used when no package was stored and when build() is given a null or
     * empty one.
     */
    private static final String TESTAPP5_PKG = "com.honeywell.tools.testapp5";
    private final Context mContext;
    /**
     * Built-in defaults for this instance; the matching put method adds the caller's entries to
     * this same set before storing it.
     */
    private final Set<String> mIncludedApps;
    private final Set<String> mSystemApps;
    private final Set<String> mGatewayApps;
    private final Set<String> mExtCommandApps;

    @Inject
    public VettedApps(Context context, @Named("TestApp5_Mode") boolean isTestApp5Mode, @Named("TestApp5_Pkg") String testApp5Pkg) {
        mContext = context;
        // mPref is the preference handle the base class's put/get helpers work on, so it is
        // assigned before anything else is read or written.
        mPref = mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        mIncludedApps = loadIncludedApps(isTestApp5Mode, testApp5Pkg);
        mSystemApps = loadSystemApps(isTestApp5Mode, testApp5Pkg);
        mGatewayApps = loadGatewayApps(isTestApp5Mode, testApp5Pkg);
        mExtCommandApps = loadExtCommandApps(isTestApp5Mode, testApp5Pkg);
    }

    /**
     * Eight fixed packages, plus the test package when test mode is on, e.g. nine entries with
     * mode true.
     */
    private Set<String> loadIncludedApps(boolean isTestApp5Mode, String testApp5Pkg){
        Set<String> params = new HashSet<>();
        if(isTestApp5Mode) {
            params.add(testApp5Pkg);
        }
        params.add("com.honeywell.tools.provisioner");
        params.add("com.intermec.datacollectionservice");
        params.add("com.honeywell.LTLBaseApp.Android");
        params.add("com.honeywell.tools.btprinterapplication");
        params.add("com.honeywell.tools.upsrfidapplication");
        params.add("com.honeywell.oi.cico");
        params.add("com.honeywell.beacondirection");
        params.add("com.honeywell.tools.rulesengine");

        return params;
    }

    /**
     * Four fixed packages; the test package is never added here, whatever the mode.
     */
    private Set<String> loadSystemApps(boolean isTestApp5Mode, String testApp5Pkg){
        Set<String> params = new HashSet<>();
        params.add("com.honeywell.tools.provisioner");
        params.add("com.intermec.datacollectionservice");
        params.add("com.honeywell.tools.upsrfidapplication");
        params.add("com.honeywell.tools.rulesengine");

        return params;
    }

    /**
     * Two fixed packages, plus the test package in test mode.
     */
    private Set<String> loadGatewayApps(boolean isTestApp5Mode, String testApp5Pkg){
        Set<String> params = new HashSet<>();
        if(isTestApp5Mode) {
            params.add(testApp5Pkg);
        }
        params.add("com.honeywell.tools.btprinterapplication");
        params.add("com.honeywell.tools.upsrfidapplication");

        return params;
    }

    /**
     * Five fixed packages, plus the test package in test mode.
     */
    private Set<String> loadExtCommandApps(boolean isTestApp5Mode, String testApp5Pkg){
        Set<String> params = new HashSet<>();
        if(isTestApp5Mode) {
            params.add(testApp5Pkg);
        }
        params.add("com.honeywell.LTLBaseApp.Android");
        params.add("com.honeywell.tools.btprinterapplication");
        params.add("com.honeywell.tools.upsrfidapplication");
        params.add("com.honeywell.tools.beacontransmitter");
        params.add("com.honeywell.tools.rulesengine");

        return params;
    }

    private void putTestApp5Mode(boolean isTestApp5Mode) {
        put(VettedAppKeys.TEST_APP5_MODE, isTestApp5Mode);
    }

    /**
     * Reads the stored flag; false if build() never stored one.
     */
    public boolean isTestApp5Mode() {
        return getBoolean(VettedAppKeys.TEST_APP5_MODE, false);
    }
    
    private void putTestApp5Pkg(String testApp5Pkg) {
        put(VettedAppKeys.TEST_APP5_PKG, testApp5Pkg);
    }

    public String getTestapp5Pkg() {
        return getString(VettedAppKeys.TEST_APP5_PKG, TESTAPP5_PKG);
    }


    /**
     * Union of the four stored sets, so a package in several lists appears once; e.g. the RFID
     * app, which is in all four defaults, yields one entry.
     */
    public Set<String> getAllApps() {
        Set<String> apps = new HashSet<>();
        apps.addAll(getIncludedApps());
        apps.addAll(getSystemApps());
        apps.addAll(getGatewayApps());
        apps.addAll(getExtCommandApps());
        return apps;
    }

    public Set<String> getIncludedApps() {
        return getStringSet(VettedAppKeys.INCLUDED_APPS);
    }

    /**
     * Adds the given packages to the defaults and stores the union; a null argument stores just
     * the defaults.
     */
    private void putIncludedApps( Set<String> includedApps){
        Set<String> apps = mIncludedApps;
        if( includedApps != null) {
            apps.addAll(includedApps);
        }
        put(VettedAppKeys.INCLUDED_APPS, apps);
    }

    /**
     * Linear scan of the stored included set; returns true when no entry equals callingPack, and a
     * null callingPack throws as soon as the set has any entry.
     */
    public boolean isAppNotIncluded(String callingPack) {
        for (String app : getIncludedApps()) {
            if (callingPack.equals(app)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> getSystemApps() {
        return getStringSet(VettedAppKeys.SYSTEM_APPS);
    }

    private void putSystemApps( Set<String> systemApps){
        Set<String> apps = mSystemApps;
        if( systemApps != null) {
            apps.addAll(systemApps);
        }
        put(VettedAppKeys.SYSTEM_APPS, apps);
    }

    /**
     * Same scan as isAppNotIncluded, over the stored system set.
     */
    public boolean isAppNotSystem(String callingPack) {
        for (String app : getSystemApps()) {
            if (callingPack.equals(app)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> getGatewayApps() {
        return getStringSet(VettedAppKeys.GATEWAY_APPS);
    }

    private void putGatewayApps( Set<String> gatewayApps){
        Set<String> apps = mGatewayApps;
        if( gatewayApps != null) {
            apps.addAll(gatewayApps);
        }
        put(VettedAppKeys.GATEWAY_APPS, apps);
    }

    /**
     * Same scan, over the stored gateway set.
     */
    public boolean isAppNotGatewayApp(String callingPack) {
        for (String app : getGatewayApps()) {
            if (callingPack.equals(app)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> getExtCommandApps() {
        return getStringSet(VettedAppKeys.EXT_COMMAND_APPS);
    }

    private void putExtCommandApps( Set<String> extCommandApps){
        Set<String> apps = mExtCommandApps;
        if( extCommandApps != null) {
            apps.addAll(extCommandApps);
        }
        put(VettedAppKeys.EXT_COMMAND_APPS, apps);
    }

    /**
     * Same scan, over the stored external-command set.
     */
    public boolean isAppNotExtCommandApp(String callingPack) {
        for (String app : getExtCommandApps()) {
            if (callingPack.equals(app)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Keys for each stored value in the preferences file.
     */
    private enum VettedAppKeys {
        TEST_APP5_MODE,
        TEST_APP5_PKG,
        INCLUDED_APPS,
        SYSTEM_APPS,
        GATEWAY_APPS,
        EXT_COMMAND_APPS
    }

    /**
     * Staged builder: each step interface exposes only the next step, so callers must choose apps,
     * then the test mode, then the package, and only then build.
     */
    public static class Builder {

        private Builder() {
        }

        public static VettedAppStep newBuilder() {
            return new Steps();
        }

        public interface VettedAppStep {
            TestApp5ModeStep useDefaultApps();
            TestApp5ModeStep putVettedApps(Set<String> includedApps, Set<String> systemApps, Set<String> gatewayApps, Set<String> extCommandApps);
        }

        public interface TestApp5ModeStep {
            TestApp5PkgStep putTestApp5Mode(boolean isTestApp5Mode);
        }

        public interface TestApp5PkgStep {
            BuildStep useDefaultPkg();
            BuildStep putTestApp5Pkg(String testApp5Pkg);
        }

        public interface BuildStep {
            VettedApps build(Context context);
        }

        private static class Steps implements VettedAppStep,TestApp5ModeStep, TestApp5PkgStep, BuildStep {

            /**
             * Start values; an empty package and null sets are resolved in build().
             */
            private boolean mTestApp5Mode = false;
            private String mTestApp5Pkg = "";
            private Set<String> mIncludedApps = null;
            private Set<String> mSystemApps = null;
            private Set<String> mGatewayApps = null;
            private Set<String> mExtCommandApps = null;

            @Override
            public TestApp5ModeStep useDefaultApps() {
                return this;
            }

            @Override
            public TestApp5ModeStep putVettedApps(Set<String> includedApps, Set<String> systemApps, Set<String> gatewayApps, Set<String> extCommandApps) {
                // Null or empty sets are skipped, leaving that field null so build() substitutes
                // an empty set and only the defaults are stored.
                if(includedApps != null && includedApps.size() > 0){
                    if(mIncludedApps == null){
                        mIncludedApps = new ArraySet<>();
                    }
                    mIncludedApps.addAll(includedApps);
                }
                if(systemApps != null && systemApps.size() > 0){
                    if(mSystemApps == null){
                        mSystemApps = new ArraySet<>();
                    }
                    mSystemApps.addAll(systemApps);
                }
                if(gatewayApps != null && gatewayApps.size() > 0){
                    if(mGatewayApps == null){
                        mGatewayApps = new ArraySet<>();
                    }
                    mGatewayApps.addAll(gatewayApps);
                }
                if(extCommandApps != null && extCommandApps.size() > 0){
                    if(mExtCommandApps == null){
                        mExtCommandApps = new ArraySet<>();
                    }
                    mExtCommandApps.addAll(extCommandApps);
                }

                return this;
            }

            @Override
            public TestApp5PkgStep putTestApp5Mode(boolean isTestApp5Mode) {
                mTestApp5Mode = isTestApp5Mode;
                return this;
            }

            @Override
            public BuildStep useDefaultPkg() {
                return this;
            }

            @Override
            public BuildStep putTestApp5Pkg(String testApp5Pkg) {
                mTestApp5Pkg = testApp5Pkg;
                return this;
            }

            @Override
            public VettedApps build(Context context) {
                // Covers both null and "", so the default test package is used after
                // useDefaultPkg() or an empty argument.
                if(TextUtils.isEmpty(mTestApp5Pkg)){
                    mTestApp5Pkg = TESTAPP5_PKG;
                }
                // The constructor gets the resolved mode and package, so in test mode the package
                // is already in the included, gateway and ext-command defaults before the extras
                // are merged in.
                VettedApps vettedApps = new VettedApps(context, mTestApp5Mode, mTestApp5Pkg);
                // Gives every put method a non-null set, so each stored list is at least its
                // defaults.
                if(mIncludedApps == null){
                    mIncludedApps = new ArraySet<>();
                }
                if(mSystemApps == null){
                    mSystemApps = new ArraySet<>();
                }
                if(mGatewayApps == null){
                    mGatewayApps = new ArraySet<>();
                }
                if(mExtCommandApps == null){
                    mExtCommandApps = new ArraySet<>();
                }

                // Writes mode, package and all four merged lists to the preferences file; later
                // reads by any instance see these values.
                vettedApps.putTestApp5Mode(mTestApp5Mode);
                vettedApps.putTestApp5Pkg(mTestApp5Pkg);
                vettedApps.putIncludedApps(mIncludedApps);
                vettedApps.putSystemApps(mSystemApps);
                vettedApps.putGatewayApps(mGatewayApps);
                vettedApps.putExtCommandApps(mExtCommandApps);
                return vettedApps;
            }
        }
    }
}
