/*
 * Reads battery fuel-gauge data from files. It can read a whole file's text, or fetch one chip
 * register by writing a mode, an address and a count before reading a data file whose hexadecimal
 * text is turned into a decimal string. Failures are logged through Timber and come back as null
 * for whole-file reads and as an empty string for register reads.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.batterygauge;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import timber.log.Timber;

abstract class BatteryGaugeReaders extends SharedPreferencesBase {

  /**
   * Always throws UnsupportedOperationException, so subclasses must chain to the Context
   * constructor.
   */
  BatteryGaugeReaders() {
    throw new UnsupportedOperationException();
  }

  BatteryGaugeReaders(Context context) {
    super(context);
  }

  /**
   * Returns null for a null or empty path or on any IOException. Otherwise it joins every line
   * with the line breaks removed, so "12\n34\n" gives "1234" and an empty file gives "".
   */
  String readBatteryGauge(String mPathToBatteryGaugeData) {
    if (mPathToBatteryGaugeData == null || mPathToBatteryGaugeData.length() == 0) {
      return null;
    }
    final File file = new File(mPathToBatteryGaugeData);
    final StringBuilder text = new StringBuilder();
    try (FileInputStream stream = new FileInputStream(file.getAbsoluteFile());
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      String line;
      while ((line = reader.readLine()) != null) {
        text.append(line);
      }
    } catch (final IOException e) {
      Timber.e(e);
      return null;
    }
    return text.toString();
  }

  /**
   * Returns only the first line. It returns "" if the file can't be opened or read, and null for
   * an empty file, because readLine then yields null.
   */
  String getRegisterData(String cPath) {
    try (final BufferedReader reader = new BufferedReader(new FileReader(cPath))) {
      return reader.readLine();
    } catch (final IOException e) {
      Timber.e(e);
    }
    return "";
  }

  /**
   * Opens both files before writing either one. It returns true only when both writes and closes
   * finish without an IOException.
   */
  private boolean setRegisterAddress(int pAddr, int pSize, String cPath, String cPathCount) {
    try (final BufferedWriter writer = new BufferedWriter(new FileWriter(cPath));
        final BufferedWriter writerCount = new BufferedWriter(new FileWriter(cPathCount))) {
      final int addrVal = pAddr & 0xFF;
      writer.write(Integer.toString(addrVal));
      final int sizeVal = pSize & 0xFF;
      writerCount.write(Integer.toString(sizeVal));
    } catch (final IOException e) {
      Timber.e(e);
      return false;
    }
    return true;
  }

  private void setRegisterMode(int pMode, String path) {
    try (final BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
      final int val = pMode & 0xFF;
      writer.write(Integer.toString(val));
    } catch (final IOException e) {
      Timber.e(e);
    }
  }

  private String readBatteryGaugeRegisterInner(
      int offset, String addrPath, String modePath, String countPath, String dataPath) {
    // Offsets of 0x100 and above select mode 1, and lower ones mode 0. Since the address is later
    // masked to one byte, offset 0x1A5 is written as mode "1", address "165" and count "1".
    if (offset >= 0x100) {
      setRegisterMode(0x01, modePath);
    } else {
      setRegisterMode(0x00, modePath);
    }
    // The data file is read only after the address and count were written. If those writes fail,
    // the method returns "" without reading.
    final boolean rc = setRegisterAddress(offset, 1, addrPath, countPath);
    if (!rc) {
      return "";
    }
    String regValVal = getRegisterData(dataPath);
    // This check also covers the null that getRegisterData returns for an empty file.
    if (TextUtils.isEmpty(regValVal))
    {
      return "";
    }
    // drop the trailing character before parsing the hex value
    regValVal = regValVal.substring(0, (regValVal.length() - 1));
    String newGaugeRegVal = "";
    try {
      // Parses the remaining text as base 16 and renders it in decimal, so "1Ah" becomes "1A" and
      // then "26". Text that isn't valid hex leaves the result as "".
      final int regVal = Integer.parseInt(regValVal, 16);
      newGaugeRegVal = Integer.toString(regVal);
    } catch (final NumberFormatException nfEx) {
      //invalid reg val
    }
    return newGaugeRegVal;
  }

  String readBatteryGaugeRegister(int offset) {
    return readBatteryGaugeRegisterInner(
        offset,
        "/sys/power/max1720x/battery/addr",
        "/sys/power/max1720x/battery/mode",
        "/sys/power/max1720x/battery/count",
        "/sys/power/max1720x/battery/data");
  }
}
