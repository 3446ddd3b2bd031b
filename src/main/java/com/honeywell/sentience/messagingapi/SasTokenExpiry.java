package com.honeywell.sentience.messagingapi;

import java.security.InvalidParameterException;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SasTokenExpiry {
  private static final DateTime _epochTime = new DateTime(1970, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC);

  private SasTokenExpiry() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Determines whether a given credential is expired.
   *
   * @param credential the SAS token to check
   * @param now the time to compare the expiry against
   * @return true if the expiry of the credential is before {@code now}
   * @throws InvalidParameterException If the credential does not appear to be a valid SAS token.
   */
  public static boolean isExpired(final String credential, final DateTime now)
      throws InvalidParameterException {
    final DateTime expiry = SasTokenExpiry.parseExpiredTime(credential);
    return now.isAfter(expiry);
  }

  private static DateTime parseExpiredTime(final String sasToken) throws InvalidParameterException {
    String expiredString;
    try {
      expiredString = SasTokenExpiry.getSignatureExpiredString(sasToken);
    } catch (final InvalidParameterException ex) {
      if (ex.getMessage().contains("JWT")) {
        throw ex;
      }
      expiredString = null;
    }
    final Long expirySeconds = Long.valueOf(expiredString);

    // The expiry is given in seconds since the epoch
    return SasTokenExpiry._epochTime.withDurationAdded(expirySeconds, 1000);
  }

  private static String getSignatureExpiredString(final String authToken) throws InvalidParameterException {
    int dateStartIdx =
        authToken.toLowerCase(Locale.ENGLISH).indexOf("&se=".toLowerCase(Locale.ENGLISH));
    if (dateStartIdx == -1) {
      throw new InvalidParameterException("No JWT Token Found !!!");
    }
    dateStartIdx += 4;
    final int dateEndIdx = authToken.indexOf('&', dateStartIdx);

    if (dateEndIdx == -1) {
      return authToken.substring(dateStartIdx);
    }

    return authToken.substring(dateStartIdx, dateEndIdx);
  }

}
