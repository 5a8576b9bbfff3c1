package com.valtevik.text.search.service.util;

import java.time.Instant;

/**
 * Date utility class.
 */
public class DateUtils {

  /**
   * Gets the current time in UTC.
   * 
   * @return The current time in UTC.
   */
  public static long getCurrentUTCTime() {
    // Epoch milliseconds are the same in every time zone, so no conversion is needed here.
    return Instant.now().toEpochMilli();
  }


}
