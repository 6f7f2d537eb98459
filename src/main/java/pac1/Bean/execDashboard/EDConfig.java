/*
 * Keeps the executive dashboard's debug level in a public static field that is read from
 * Config.ini and can be reloaded or overridden.
 */
package pac1.Bean.execDashboard;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;

/**
 * Settings of the executive dashboard: its debug level, read from Config.ini (key EDDebugLevel).
 */
public class EDConfig
{
  private static final Logger logger = LogManager.getLogger(EDConfig.class);
  /**
   * Evaluated when the class initializes, which also triggers Config's static load of Config.ini.
   */
  public static int debugLevel = Integer.parseInt(Config.getIntValue("EDDebugLevel", "0"));

  public static void loadConfig()
  {
    // Reloads all of Config.ini before reading the key, so other readers of Config also see the
    // new values.
    Config.loadConfigFile();
    setDebugLevel(Integer.parseInt(Config.getIntValue("EDDebugLevel", "0")));
  }

  public static void setDebugLevel(int level)
  {
    logger.debug("EDConfig debug level = {}", level);
    debugLevel = level;
  }
}
