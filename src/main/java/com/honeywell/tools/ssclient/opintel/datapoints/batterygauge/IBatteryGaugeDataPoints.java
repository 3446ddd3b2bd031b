/*
 * Declares the battery gauge data points a device implementation exposes, almost all as a pair of
 * getters returning the value as text or as an Integer. Each is wrapped in Result so an
 * implementation can answer ok, error, unSupported or currently-not-available instead of a plain
 * value. getBatteryAuthenticatedAsInt is the one getter without a text twin, and
 * generateBatteryChangeEvent returns a whole snapshot keyed by BatteryGaugeBase.Key rather than
 * one value.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.HashMap;

public interface IBatteryGaugeDataPoints {
    /**
     * In the EDA implementation both forms of a data point go through the same cache check, and
     * the Int form parses the stored text, giving an error when it does not parse.
     */
    Result<String> getBatteryAvgCurrentAsString();

    Result<Integer> getBatteryAvgCurrentAsInt();

    Result<String> getBatteryGaugeRepCapAsString();

    Result<Integer> getBatteryGaugeRepCapAsInt();

    Result<String> getBatteryGaugeRepSOCAsString();

    Result<Integer> getBatteryGaugeRepSOCAsInt();

    Result<String> getBatteryGaugeAgeAsString();

    Result<Integer> getBatteryGaugeAgeAsInt();

    /**
     * In the EDA implementation this comes from the charge_full file divided by 1000.
     */
    Result<String> getBatteryGaugeFullCapAsString();

    Result<Integer> getBatteryGaugeFullCapAsInt();

    Result<String> getBatteryGaugeTTEAsString();

    Result<Integer> getBatteryGaugeTTEAsInt();

    Result<String> getBatteryGaugeTTFAsString();

    Result<Integer> getBatteryGaugeTTFAsInt();

    Result<String> getBatteryGaugeAvgVCellAsString();

    Result<Integer> getBatteryGaugeAvgVCellAsInt();

    Result<String> getBatteryGaugeFullCapNomAsString();

    Result<Integer> getBatteryGaugeFullCapNomAsInt();

    Result<String> getBatteryGaugeVFSOCAsString();

    Result<Integer> getBatteryGaugeVFSOCAsInt();

    Result<String> getBatteryGaugeAtRateAsString();

    Result<Integer> getBatteryGaugeAtRateAsInt();

    Result<String> getBatteryGaugeSOHAsString();

    Result<Integer> getBatteryGaugeSOHAsInt();

    Result<String> getBatteryGaugeRemainCapAsString();

    Result<Integer> getBatteryGaugeRemainCapAsInt();

    Result<String> getBatteryGaugeSafetyStatusAsString();

    Result<Integer> getBatteryGaugeSafetyStatusAsInt();

    Result<String> getBatteryGaugeMixSOCAsString();

    Result<Integer> getBatteryGaugeMixSOCAsInt();

    Result<String> getBatteryGaugeAvSOCAsString();

    Result<Integer> getBatteryGaugeAvSOCAsInt();

    Result<String> getBatteryGaugeMixCapAsString();

    Result<Integer> getBatteryGaugeMixCapAsInt();

    Result<String> getBatteryGaugeFullSocThrAsString();

    Result<Integer> getBatteryGaugeFullSocThrAsInt();

    Result<String> getBatteryGaugeDesignCapAsString();

    Result<Integer> getBatteryGaugeDesignCapAsInt();

    Result<String> getBatteryGaugeMaxTempAsString();

    Result<Integer> getBatteryGaugeMaxTempAsInt();

    Result<String> getBatteryGaugeMinTempAsString();

    Result<Integer> getBatteryGaugeMinTempAsInt();

    /**
     * In the EDA implementation this comes from voltage_max divided by 1000, and it is the only
     * pair there that first checks whether its key has a file path.
     */
    Result<String> getBatteryGaugeMaxVoltAsString();

    Result<Integer> getBatteryGaugeMaxVoltAsInt();

    Result<String> getBatteryGaugeMinVoltAsString();

    Result<Integer> getBatteryGaugeMinVoltAsInt();

    Result<String> getBatteryGaugeMaxCurrAsString();

    Result<Integer> getBatteryGaugeMaxCurrAsInt();

    Result<String> getBatteryGaugeMinCurrAsString();

    Result<Integer> getBatteryGaugeMinCurrAsInt();

    Result<String> getBatteryGaugeAvCapAsString();

    Result<Integer> getBatteryGaugeAvCapAsInt();

    Result<String> getBatteryGaugeFullCapRepAsString();

    Result<Integer> getBatteryGaugeFullCapRepAsInt();

    Result<String> getBatteryGaugeAgeForecastAsString();

    Result<Integer> getBatteryGaugeAgeForecastAsInt();

    Result<String> getBatteryGaugeTimerHAsString();

    Result<Integer> getBatteryGaugeTimerHAsInt();

    Result<String> getBatteryGaugeAtTTEAsString();

    Result<Integer> getBatteryGaugeAtTTEAsInt();

    Result<String> getBatteryGaugeVFOCVAsString();

    Result<Integer> getBatteryGaugeVFOCVAsInt();

    /**
     * The EDA implementation returns the cycle_count file text with no scaling.
     */
    Result<String> getBatteryGaugeCycleCountAsString();

    Result<Integer> getBatteryGaugeCycleCountAsInt();

    /**
     * Unlike every other data point here, this one has only an integer form.
     */
    Result<Integer> getBatteryAuthenticatedAsInt();

    /**
     * This function generates an event with the current battery gauge values.
     * It returns the supported keys with their current values
     *
     * @return HashMap<BatteryGaugeBase.Key, String>
     */
    HashMap<BatteryGaugeBase.Key, String> generateBatteryChangeEvent();
}
