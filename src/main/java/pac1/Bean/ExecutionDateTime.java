/*
 * Formats epoch milliseconds as text with a given pattern and an optional zone ID.
 */
package pac1.Bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ExecutionDateTime
{
  /**
   * Formats millis with pattern, in timeZone or, when it is null, in the JVM's zone.
   */
  public static String convertDateTimeStampToFormattedString(long millis, String pattern, String timeZone)
  {
    // A new formatter on each call keeps concurrent callers apart, since SimpleDateFormat holds
    // mutable state.
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    if (timeZone != null)
      format.setTimeZone(TimeZone.getTimeZone(timeZone));
    return format.format(new Date(millis));
  }
}
