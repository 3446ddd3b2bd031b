/*
 * Holds one snapshot of battery readings, most kept both as text and as an int or boolean. Every
 * field starts at an unknown placeholder, -1 or false. The copy constructor, equals, hashCode and
 * toString each cover all eighteen fields, so a copy starts out equal to its source. Two snapshots
 * are equal only when every number, flag and text matches.
 */
package com.honeywell.tools.ssclient.opintel.models;

import com.google.common.base.Objects;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;

public class BatteryManagerDataPoints {

  /**
   * Placeholder texts kept until a reading is stored; equals compares them like any other text.
   */
  public static final String BATTERY_LEVEL_DEFAULT = "BATTERY_LEVEL_UNKNOWN";
  public static final String BATTERY_PLUG_TYPE_DEFAULT = "BATTERY_PLUGGED_UNKNOWN";
  public static final String BATTERY_HEALTH_DEFAULT = "BATTERY_HEALTH_UNKNOWN";
  public static final String BATTERY_STATUS_DEFAULT = "BATTERY_STATUS_UNKNOWN";
  public static final String BATTERY_TECHNOLOGY_DEFAULT = "BATTERY_TECHNOLOGY_UNKNOWN";
  public static final String BATTERY_VOLTAGE_DEFAULT = "BATTERY_VOLTAGE_UNKNOWN";
  public static final String BATTERY_TEMPERATURE_DEFAULT = "BATTERY_TEMPERATURE_UNKNOWN";
  /**
   * Defaults to the text "false", matching mChargingAsBoolean's default instead of an unknown
   * marker.
   */
  public static final String BATTERY_CHARGING_DEFAULT = Boolean.toString(false);
  public static final String BATTERY_HEALTHY_DEFAULT = "BATTERY_HEALTHY_UNKNOWN";

  public String mLevelAsString = BATTERY_LEVEL_DEFAULT;
  public int mLevelAsInt = -1;                    // -1 for unknown

  public String mPlugTypeAsString = BATTERY_PLUG_TYPE_DEFAULT;
  public int mPlugTypeAsInt = -1;                    // -1 for unknown

  public String mHealthAsString = BATTERY_HEALTH_DEFAULT;
  public int mHealthAsInt = -1;                    // -1 for unknown

  public String mStatusAsString = BATTERY_STATUS_DEFAULT;
  public int mStatusAsInt = -1;                    // -1 for unknown

  public String mTechnology = BATTERY_TECHNOLOGY_DEFAULT;

  public String mVoltageAsString = BATTERY_VOLTAGE_DEFAULT;
  public int mVoltageAsInt = -1;                    // -1 for unknown

  public String mTemperatureAsString = BATTERY_TEMPERATURE_DEFAULT;
  public int mTemperatureAsInt = -1;                    // -1 for unknown

  public String mChargingAsString = BATTERY_CHARGING_DEFAULT;
  public boolean mChargingAsBoolean = false;

  /**
   * Kept apart from mChargingAsBoolean; starts at TriState.Default and is copied, compared and
   * hashed like the other fields.
   */
  public TriState mChargingAsBooleanOverride = TriState.Default;

  public String mHealthyAsString = BATTERY_HEALTHY_DEFAULT;
  /**
   * Defaults to false while its text still reads BATTERY_HEALTHY_UNKNOWN.
   */
  public boolean mHealthyAsBoolean = false;

  /**
   * Leaves every field at its declared default.
   */
  public BatteryManagerDataPoints() {
  }

  /**
   * Copies each of the eighteen fields, so the result equals other; a null other throws
   * NullPointerException on the first read.
   */
  public BatteryManagerDataPoints(final BatteryManagerDataPoints other) {
    mLevelAsString = other.mLevelAsString;
    mLevelAsInt = other.mLevelAsInt;

    mPlugTypeAsString = other.mPlugTypeAsString;
    mPlugTypeAsInt = other.mPlugTypeAsInt;

    mHealthAsString = other.mHealthAsString;
    mHealthAsInt = other.mHealthAsInt;

    mStatusAsString = other.mStatusAsString;
    mStatusAsInt = other.mStatusAsInt;

    mTechnology = other.mTechnology;

    mVoltageAsString = other.mVoltageAsString;
    mVoltageAsInt = other.mVoltageAsInt;

    mTemperatureAsString = other.mTemperatureAsString;
    mTemperatureAsInt = other.mTemperatureAsInt;

    mChargingAsString = other.mChargingAsString;
    mChargingAsBoolean = other.mChargingAsBoolean;

    mChargingAsBooleanOverride = other.mChargingAsBooleanOverride;
    mHealthyAsString = other.mHealthyAsString;

    mHealthyAsBoolean = other.mHealthyAsBoolean;
  }

  /**
   * Compares the primitive fields first, then the texts and the override with Guava's
   * Objects.equal, which treats two nulls as equal. Because getClass must match, a subclass
   * instance never equals a base instance.
   */
  @SuppressWarnings("RedundantIfStatement")
  @Override public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final BatteryManagerDataPoints that = (BatteryManagerDataPoints) o;
    if (mLevelAsInt != that.mLevelAsInt) return false;
    if (mPlugTypeAsInt != that.mPlugTypeAsInt) return false;
    if (mHealthAsInt != that.mHealthAsInt) return false;
    if (mStatusAsInt != that.mStatusAsInt) return false;
    if (mVoltageAsInt != that.mVoltageAsInt) return false;
    if (mTemperatureAsInt != that.mTemperatureAsInt) return false;
    if (mChargingAsBoolean != that.mChargingAsBoolean) return false;
    if (mHealthyAsBoolean != that.mHealthyAsBoolean) return false;
    if (!Objects.equal(mLevelAsString, that.mLevelAsString)) return false;
    if (!Objects.equal(mPlugTypeAsString, that.mPlugTypeAsString)) return false;
    if (!Objects.equal(mHealthAsString, that.mHealthAsString)) return false;
    if (!Objects.equal(mStatusAsString, that.mStatusAsString)) return false;
    if (!Objects.equal(mTechnology, that.mTechnology)) return false;
    if (!Objects.equal(mVoltageAsString, that.mVoltageAsString)) return false;
    if (!Objects.equal(mTemperatureAsString, that.mTemperatureAsString)) return false;
    if (!Objects.equal(mChargingAsString, that.mChargingAsString)) return false;
    if (!Objects.equal(mChargingAsBooleanOverride, that.mChargingAsBooleanOverride)) return false;
    if (!Objects.equal(mHealthyAsString, that.mHealthyAsString)) return false;
    return true;
  }

  @Override public int hashCode() {
    // Hashes the same eighteen fields that equals compares, so equal snapshots always hash alike.
    return Objects.hashCode(mLevelAsString, mLevelAsInt,
        mPlugTypeAsString, mPlugTypeAsInt,
        mHealthAsString, mHealthAsInt,
        mStatusAsString, mStatusAsInt,
        mTechnology,
        mVoltageAsString, mVoltageAsInt,
        mTemperatureAsString, mTemperatureAsInt,
        mChargingAsString, mChargingAsBoolean, mChargingAsBooleanOverride,
        mHealthyAsString, mHealthyAsBoolean
    );
  }

  /**
   * Labels each field without its m prefix and quotes the texts, e.g.
   * LevelAsString='BATTERY_LEVEL_UNKNOWN'. The override is printed through toString(), so a null
   * override throws here, while null texts just print as null.
   */
  @Override public String toString() {
    return "BatteryManagerDataPoints{" +
        "LevelAsString='" + mLevelAsString + '\'' +
        ", LevelAsInt=" + mLevelAsInt +
        ", PlugTypeAsString='" + mPlugTypeAsString + '\'' +
        ", PlugTypeAsInt=" + mPlugTypeAsInt +
        ", HealthAsString='" + mHealthAsString + '\'' +
        ", HealthAsInt=" + mHealthAsInt +
        ", StatusAsString='" + mStatusAsString + '\'' +
        ", StatusAsInt=" + mStatusAsInt +
        ", Technology='" + mTechnology + '\'' +
        ", VoltageAsString='" + mVoltageAsString + '\'' +
        ", VoltageAsInt=" + mVoltageAsInt +
        ", TemperatureAsString='" + mTemperatureAsString + '\'' +
        ", TemperatureAsInt=" + mTemperatureAsInt +
        ", ChargingAsString='" + mChargingAsString + '\'' +
        ", ChargingAsBoolean=" + mChargingAsBoolean +
        ", ChargingAsBooleanOverride=" + mChargingAsBooleanOverride.toString() +
        ", HealthyAsString='" + mHealthyAsString + '\'' +
        ", HealthyAsBoolean=" + mHealthyAsBoolean +
        '}';
  }
}
