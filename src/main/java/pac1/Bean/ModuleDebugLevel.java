/*
 * Holds the KPI module's debug level, which stays 0 until init parses Config.ini's KPILogs value.
 */
package pac1.Bean;

/**
 * Debug level of the KPI module, read from Config.ini (key KPILogs).
 */
public class ModuleDebugLevel
{
  public static int KPILogs = 0;

  public static void init()
  {
    KPILogs = Integer.parseInt(Config.getIntValue("KPILogs", "0"));
  }
}
