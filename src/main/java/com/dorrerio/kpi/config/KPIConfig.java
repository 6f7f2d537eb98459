/*
 * Keeps KPIConfig.ini as one process-wide Properties table. The static block loads the file when
 * the class is first used, the getters read from the table, and setValue changes it in memory
 * until one of the save methods writes the whole table back. Reads made with loadIfFileModified
 * compare the file's modification time with the one recorded at the last load, and reload when the
 * two differ.
 */
package com.dorrerio.kpi.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.ExecutionDateTime;

public class KPIConfig
{
  private static final Logger logger = LogManager.getLogger(KPIConfig.class);
  private static boolean isStateChanged = false;
  /**
   * init fills this once from the work path and only while it is empty, so it is never recomputed.
   */
  private static String kpiConfigPath = "";
  private static Properties kpiProps = null;
  private static String configFileName = "KPIConfig.ini";
  private static File kpiConfigfileObj = null;
  /**
   * The modification time recorded just before the last load; any difference, older or newer,
   * triggers a reload.
   */
  private static long lastModifiedTS = 0;
  
  static
  {
    try
    {
      init();
      loadConfig();
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
  }

  public static void init()
  {
    try
    {
      if(kpiConfigPath.isEmpty())
        kpiConfigPath = Config.getWorkPath()+"/webapps/sys/"+configFileName;
      kpiProps = new Properties();
      kpiConfigfileObj = new File(kpiConfigPath);
      try (FileInputStream in = new FileInputStream(kpiConfigfileObj))
      {
        kpiProps.load(in);
      }
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
  }

  /**
   * A holder class: the JVM creates KPICONFIG_INSTANCE once, when getInstance first touches it.
   */
  private static class SingletonKPIConfig
  {
    private static final Properties KPICONFIG_INSTANCE = new Properties();
  }

  public static Properties getInstance()
  {
    return SingletonKPIConfig.KPICONFIG_INSTANCE;
  }

  public static void loadConfig()
  {
    try
    {
      if(kpiConfigfileObj != null)
          kpiConfigfileObj = new File(kpiConfigPath);

      if (!kpiConfigfileObj.exists())
      {
        // Creating an empty file lets the load and the later modification-time checks go ahead on
        // a fresh setup.
        kpiConfigfileObj.createNewFile();
      }
      
      lastModifiedTS = kpiConfigfileObj.lastModified(); 
      try (FileInputStream in = new FileInputStream(kpiConfigfileObj))
      {
        // Properties.load adds and replaces keys but does not clear existing ones, so a key
        // deleted from the file keeps its old value after a reload.
        getInstance().load(in);
      }
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
  }

  public static String getStringValue(String key, String defValue)
  {
    String str = defValue;
    try
    {
      str = getInstance().getProperty(key, defValue);
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
    return str;
  }
  
  public static String getStringValue(String key, String defValue, boolean loadIfFileModified)
  {
    String str = defValue;
    try
    {
      logger.debug("lastModifiedTS = {}, CurrModifiedTS = {}, loadIfFileModified = {}", ExecutionDateTime.convertDateTimeStampToFormattedString(lastModifiedTS, "MM/dd/yyyy HH:mm:ss", null), ExecutionDateTime.convertDateTimeStampToFormattedString(kpiConfigfileObj.lastModified(), "MM/dd/yyyy HH:mm:ss", null), loadIfFileModified);
      
      if(loadIfFileModified && (lastModifiedTS != kpiConfigfileObj.lastModified()))
        loadConfig();
      
      str = getInstance().getProperty(key, defValue);
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
    return str;
  }

  public static int getIntValue(String key, int defValue)
  {
    int i = defValue;
    try
    {
      // A missing key parses the default's text. A non-numeric value throws and leaves the
      // default, so "abc" returns defValue.
      i = Integer.parseInt(getInstance().getProperty(key, defValue + ""));
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
    return i;
  }

  public static boolean setValue(String key, String value)
  {
    try
    {
      String oldValue = getInstance().getProperty(key);
      // Properties rejects a null value by throwing, so the method returns false and the change
      // flag stays as it was.
      getInstance().setProperty(key, value);
      // Stays set until the change is saved, even when a later call sets an unchanged value.
      isStateChanged = isStateChanged || !value.equals(oldValue);
      return true;

    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
    return false;
  }

  public static boolean saveCurrentState()
  {
    try
    {
      try (FileOutputStream out = new FileOutputStream(kpiConfigPath))
      {
        // Writes every key currently held, changed or not, replacing the file's content.
        getInstance().store(out, null);
      }
      return true;
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
    return false;
  }

  public static boolean saveIfCurrentStateChaged()
  {
    try
    {
      if (isStateChanged)
      {
        try (FileOutputStream out = new FileOutputStream(kpiConfigPath))
        {
          getInstance().store(out, null);
        }
        // Cleared only after a successful write; a failed write leaves it set, so a later call
        // writes again.
        isStateChanged = false;
      }
      return true;
    } catch (Exception ex)
    {
      logger.error("printStackTrace -> ", ex);
    }
    return false;
  }

  public static void main(String[] args)
  {

  }
}
