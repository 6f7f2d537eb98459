/*
 * Static wrapper around String.split, which drops trailing empty strings.
 */
package pac1.Bean;

public class rptUtilsBean
{
  /**
   * Splits text around matches of regex, as String.split does.
   */
  public static String[] split(String text, String regex)
  {
    return text.split(regex);
  }
}
