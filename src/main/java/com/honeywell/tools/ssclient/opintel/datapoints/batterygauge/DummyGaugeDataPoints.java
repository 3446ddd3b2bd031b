/*
 * Provides a BatteryGaugeBase whose gauge readings are all reported as unsupported rather than
 * read. Every AsString and AsInt getter returns Result.unSupported() without touching any file,
 * register or preference. generateBatteryChangeEvent returns null instead of a map. The
 * constructor only hands the Context to the base class, and the class keeps no state of its own,
 * so repeated calls always give the same answers.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.HashMap;

/**
 * Overrides both the String and the Integer form of each reading. Because none of these overrides
 * calls super, no base-class implementation of them runs for an instance of this class.
 */
public class DummyGaugeDataPoints extends BatteryGaugeBase {
  /**
   * Package-private, so only code in this package can create an instance. Any setup tied to the
   * Context happens in BatteryGaugeBase.
   */
  DummyGaugeDataPoints(Context context) {
    super(context);
  }

  /**
   * Performs no I/O and no parsing, so the call can't fail or block. Each getter below follows the
   * same pattern.
   */
  @Override
  public Result<String> getBatteryAvgCurrentAsString() {
    return Result.unSupported();
  }

  /**
   * Gives the same outcome as the String form above, so a caller that switches between the two
   * forms sees no difference.
   */
  @Override
  public Result<Integer> getBatteryAvgCurrentAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeRepCapAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeRepCapAsInt() {
    return Result.unSupported();
  }

  /**
   * The state-of-charge readings here, like every other reading in this class, carry no value for
   * a caller to use.
   */
  @Override
  public Result<String> getBatteryGaugeRepSOCAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeRepSOCAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeAgeAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeAgeAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeFullCapAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeFullCapAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeTTEAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeTTEAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeAvgVCellAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeAvgVCellAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeFullCapNomAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeFullCapNomAsInt() {
    return Result.unSupported();
  }
  /**
   * Like the readings before it, the voltage-based state-of-charge value is reported as
   * unsupported in both forms.
   */
  @Override
  public Result<String> getBatteryGaugeVFSOCAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeVFSOCAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeAtRateAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeAtRateAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeSOHAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeSOHAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeRemainCapAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeRemainCapAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeSafetyStatusAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeSafetyStatusAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMixSOCAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeMixSOCAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeAvSOCAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeAvSOCAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMixCapAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeMixCapAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeFullSocThrAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeFullSocThrAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeDesignCapAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeDesignCapAsInt() {
    return Result.unSupported();
  }
  /**
   * The recorded temperature, voltage and current extremes that follow return unsupported as well,
   * in both their String and Integer forms.
   */
  @Override
  public Result<String> getBatteryGaugeMaxTempAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeMaxTempAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMinTempAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeMinTempAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMaxVoltAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeMaxVoltAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMinVoltAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeMinVoltAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMaxCurrAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeMaxCurrAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeMinCurrAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeMinCurrAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeAvCapAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeAvCapAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeTTFAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeTTFAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeFullCapRepAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeFullCapRepAsInt() {
    return Result.unSupported();
  }
  @Override
  public Result<String> getBatteryGaugeAgeForecastAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeAgeForecastAsInt() {
    return Result.unSupported();
  }

  /**
   * The timer and forecast readings are also unsupported, so a caller gets no elapsed-time or
   * aging figures from this class.
   */
  @Override
  public Result<String> getBatteryGaugeTimerHAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeTimerHAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeAtTTEAsString() {
    return Result.unSupported();
  }
  @Override
  public Result<Integer> getBatteryGaugeAtTTEAsInt() {
    return Result.unSupported();
  }

  @Override
  public Result<String> getBatteryGaugeVFOCVAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeVFOCVAsInt() {
    return Result.unSupported();
  }

  /**
   * Cycle count is the last reading in the class, and it too is unsupported in both forms.
   */
  @Override
  public Result<String> getBatteryGaugeCycleCountAsString() {
    return Result.unSupported();
  }

  @Override
  public Result<Integer> getBatteryGaugeCycleCountAsInt() {
    return Result.unSupported();
  }


  /**
   * Returns null rather than an empty map, so any caller must check for null before iterating or
   * looking up keys.
   */
  @Override
  public HashMap<Key, String> generateBatteryChangeEvent() {
    return null;
  }
}
