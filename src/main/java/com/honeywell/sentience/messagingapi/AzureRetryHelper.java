package com.honeywell.sentience.messagingapi;

import java.util.concurrent.Callable;

/**
 * Runs a hub operation, trying again a few times with a growing pause when it throws.
 */
final class AzureRetryHelper {
  private static final int MAX_ATTEMPTS = 3;
  private static final long BASE_DELAY_MS = 200;

  private AzureRetryHelper() {
  }

  public static <T> T OperationWithBasicRetryAsync(final Callable<T> operation) throws Exception {
    for (int attempt = 1; ; attempt++) {
      try {
        return operation.call();
      } catch (Exception ex) {
        if (attempt >= MAX_ATTEMPTS) {
          throw ex;
        }
        Thread.sleep(BASE_DELAY_MS * attempt);
      }
    }
  }
}
