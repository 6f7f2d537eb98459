/*
 * Sets up two java.util.logging loggers for the KPI server, one writing to KPIServer.log and one
 * to KPIError.log under the work path, after reading KPILog.properties. init must run before any
 * log or level method, because those methods use the logger fields directly and the fields stay
 * null until configureLogger assigns them.
 */
package com.dorrerio.kpi.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import pac1.Bean.Config;

public class KPILog
{
  private static String className = "KPILog";
  private static Logger serverDebugLog = null;
  private static Logger serverErrorLog = null;
  private static final LogManager logManager = LogManager.getLogManager();
  private static String debugLogFileName = "KPIServer.log";
  private static String errorLogFileName = "KPIError.log";
  private static int kpiLogLevel = 0;
  private static String contextPath = "";
  /**
   * The byte limit for each log file, replaced by the maxLogSize setting when that setting is
   * positive.
   */
  private static int maxLogFileSize = 10240000;

  public static void init(String context)
  {
    try
    {
      contextPath = context;
      configureLogger();
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static void setLogLevel(Level level)
  {
    serverDebugLog.setLevel(level);
  }

  public static void debugLog(Level level, String className, String methodName, String debugMsg)
  {
    serverDebugLog.logp(level, className, methodName, debugMsg);
  }

  public static void errorLog(Level level, String className, String methodName, String errorMsg)
  {
    serverErrorLog.logp(level, className, methodName, errorMsg);
  }

  public static void stackTraceLog(Level level, String className, String methodName, String errorMsg, Exception ex)
  {
    serverErrorLog.logp(level, className, methodName, errorMsg, ex);
  }

  private static void configureLogger()
  {
    try
    {
      Config.loadConfigFile();  
      kpiLogLevel = Integer.parseInt(KPIConfig.getStringValue("netstorm.kpi.debugLevel", "0"));
      
      String configPath = Config.getWorkPath()+"/webapps/sys/KPILog.properties";
      File logPropFile = new File(configPath);
      
      if(!logPropFile.exists())
        logPropFile.createNewFile();
      
      try (FileInputStream configStream = new FileInputStream(configPath))
      {
        // readConfiguration resets the JVM-wide logging setup, so it has to run before the
        // handlers are added. An empty properties file, created above when missing, still causes
        // that reset.
        logManager.readConfiguration(configStream);
      }

      serverDebugLog = Logger.getLogger("com.dorrerio.kpi");
      // "com.dorrerio" is the parent of "com.dorrerio.kpi"; disabling parent handlers below keeps
      // debug records out of the error file.
      serverErrorLog = Logger.getLogger("com.dorrerio");
      
      logManager.addLogger(serverDebugLog);
      logManager.addLogger(serverErrorLog);
      
      maxLogFileSize = Integer.parseInt(Config.getIntValue("maxLogSize", "10240000"));
      
      // A size of zero or less falls back to the default.
      if(maxLogFileSize <= 0)
        maxLogFileSize = 10240000;
      
      // Each handler rotates through 10 files of up to maxLogFileSize bytes and appends to
      // existing files across restarts.
      FileHandler fh = new FileHandler(Config.getWorkPath() + "/webapps/netstorm/logs/" + debugLogFileName, maxLogFileSize, 10, true);
      FileHandler efh = new FileHandler(Config.getWorkPath() + "/webapps/netstorm/logs/" + errorLogFileName, maxLogFileSize, 10, true);
      
      serverDebugLog.addHandler(fh);
      serverErrorLog.addHandler(efh);
      
      KPILogFormatter formatter = new KPILogFormatter();
      // One formatter instance is shared by both handlers.
      fh.setFormatter(formatter);
      efh.setFormatter(formatter);
      
      // Also keeps records from both loggers off the root logger's handlers, such as the console.
      serverDebugLog.setUseParentHandlers(false);
      serverErrorLog.setUseParentHandlers(false);

      serverDebugLog.logp(Level.INFO, className, "configureLogger", "Configuring Logger for KPI Server. Context = "+contextPath);

    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public static void main(String[] a)
  {
  }
  /**
   * Changes only the handlers' thresholds. A record must also pass the logger's own level, which
   * setLogLevel sets on the debug logger alone.
   */
  public static void setLevel(Level l)
  {
    try
    {
      Handler[] h = serverDebugLog.getHandlers();
      for(int i=0;i<h.length;i++)
        h[i].setLevel(l);
      
      h = serverErrorLog.getHandlers();
      for(int i=0;i<h.length;i++)
        h[i].setLevel(l);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
   
  }
}
