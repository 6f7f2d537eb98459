/*
 * Loads Config.ini once when the class initializes, and again on each loadConfigFile call, into a
 * static Properties set that getIntValue reads. Readers see either the old set or the complete new
 * one, because a load fills a separate object before swapping it in.
 */
package pac1.Bean;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings of <work>/webapps/sys/Config.ini. The work directory is the system property kpi.work,
 * by default "work" under the directory the container starts in.
 */
public class Config
{
  private static final Logger logger = LogManager.getLogger(Config.class);
  /**
   * Replaced as a whole on each load and never changed in place.
   */
  private static Properties configProps = new Properties();

  static
  {
    loadConfigFile();
  }

  public static String getWorkPath()
  {
    return System.getProperty("kpi.work", "work");
  }

  public static void loadConfigFile()
  {
    Properties props = new Properties();
    // The path is built from kpi.work at load time, so the property must be set before the first
    // use of this class.
    try (FileInputStream in = new FileInputStream(getWorkPath() + "/webapps/sys/Config.ini"))
    {
      props.load(in);
    }
    catch (Exception ex)
    {
      // A missing or unreadable file leaves props empty, so every lookup then returns its default.
      logger.error("Config.ini not loaded -> ", ex);
    }
    configProps = props;
  }

  /**
   * Returns the value as text, defValue when the key is absent.
   */
  public static String getIntValue(String key, String defValue)
  {
    // Both stored values and defaults are trimmed, so " 2 " gives "2".
    return configProps.getProperty(key, defValue).trim();
  }
}
