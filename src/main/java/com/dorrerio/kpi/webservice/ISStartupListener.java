/*
 * Builds the KPI back end when the web application starts and stops its background work when it
 * shuts down. init sets up logging, the config, the data-center commons and the cache, then
 * creates one DataPollingAgent from the data-center map, the cache and the configured host, port
 * and proxy settings. These objects live in static fields that other classes reach through the
 * static getters and setters. init also starts a refresh thread that, every two minutes, walks the
 * cached data centers and tabs and asks the agent to fetch data for each. When caching is off, the
 * thread instead appends the cache's text to clearedDataFromCache and empties the cache.
 * contextDestroyed interrupts that thread and calls stopKPIPush on the agent.
 */
package com.dorrerio.kpi.webservice;

import com.dorrerio.kpi.cache.KPICache;
import com.dorrerio.kpi.client.DataPollingAgent;
import com.dorrerio.kpi.config.KPICommons;
import com.dorrerio.kpi.config.KPIConfig;
import com.dorrerio.kpi.config.KPILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.ModuleDebugLevel;

public class ISStartupListener implements ServletContextListener
{
    private static final Logger logger = LogManager.getLogger(ISStartupListener.class);
    private static KPICommons KPICommonobj = null;
    private static KPICache   KPICacheObj =  null;
    private static DataPollingAgent dataPollingAgentObj = null;
    private static KPIConfig kpiConfig = null;
    /**
     * These settings are read when the container creates the listener, before init runs.
     * createDataPollingAgentObj can later replace them in the agent.
     */
    private String ndPublicIP = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.ip", "");
    private String ndPublicPort = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.port", "");
    private String proxy_IP = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxyip", "");
    private String proxy_PORT = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxyport", "");
    private String proxy_username = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxyusername", "");
    private String proxy_pass = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxypassword", "");
    /**
     * Volatile so the refresh thread sees a value that setIsCacheEnable sets from another thread.
     */
    private static volatile String isCacheEnable = null;
    /**
     * Both the refresh thread and setClearedDataFromCache append to this buffer, which is a
     * StringBuffer and therefore synchronized.
     */
    private static StringBuffer clearedDataFromCache = null;
    /**
     * The cache refresh thread while it runs; contextDestroyed ends it.
     */
    private static volatile Thread refreshThread = null;
    /**
     * The static flags are read once, when the class loads, and default to "0".
     */
    private static String isSecureConnection = Config.getIntValue("netstorm.dashboard.KPIClient.UseSecureConnection", "0");
    private static String isKPISecureConnection = Config.getIntValue("netstorm.dashboard.KPIClient.NDPublic.UseSecureConnection", "0");
    
    @Override
    public void contextDestroyed(ServletContextEvent arg0)
    {
        // Ends the threads that init started; the next contextInitialized starts new ones.
        Thread stopped = refreshThread;
        // Clearing the field before the interrupt matters. When the sleep is interrupted, the loop
        // check refreshThread == this fails and the thread ends.
        refreshThread = null;
        if (stopped != null)
          stopped.interrupt();
        // The agent is still null if init failed before creating it.
        if (dataPollingAgentObj != null)
          dataPollingAgentObj.stopKPIPush();
    }

    @Override
    public void contextInitialized(ServletContextEvent arg0)
    {
        try {
            init();
        } catch(Exception e) {
            logger.error("printStackTrace -> " , e);
        }
    }
    
    /**
     * Method use to init ModuleDebugLevel, KPILog, KPIConfig, KPICommons
     */
    private void init() {
        try {
          // Logging is set up first, and KPICommons is initialised before its data-center map goes
          // to the agent.
          ModuleDebugLevel.init();
          KPILog.init("");
          KPILog.setLogLevel(Level.ALL);
          kpiConfig = new KPIConfig();
          KPICommonobj = new KPICommons();
          KPICommonobj.init();
          KPICacheObj = new KPICache();
          // Caching starts enabled. The refresh thread compares this value with CACHE_ENABLE on
          // every cycle.
          isCacheEnable = KPIConstants.CACHE_ENABLE;
          clearedDataFromCache = new StringBuffer();
          logger.debug("values of ndPublicIP and ndPublicPort are = {}:{}:proxy_IP:{}:proxy_PORT:{}:proxy_username:{}:proxy_pass:{}, ModuleDebugLevel.KPILogs Level = {}",
          ndPublicIP,ndPublicPort,proxy_IP, proxy_PORT,proxy_username,"****", ModuleDebugLevel.KPILogs);
          dataPollingAgentObj = new DataPollingAgent(KPICommonobj.getHmKPIDataCenters(),KPICacheObj,ndPublicIP,ndPublicPort,proxy_IP, proxy_PORT,proxy_username,proxy_pass);
          
          logger.debug("isCacheEnable = {}", isCacheEnable);
          
          // Background refresh that runs every 120000 ms (2 minutes) until contextDestroyed ends it.
          refreshThread = new Thread() {
            public void run() {
              // The loop also ends when a later init replaces refreshThread, so only the newest
              // thread keeps running.
              while(refreshThread == this) {
                // A runtime exception inside a cycle is logged and the next cycle still runs.
                try {
                  // The sleep comes first, so the first refresh happens two minutes after start.
                  Thread.sleep(120000);
                  if(!ISStartupListener.isCacheEnable.equals(KPIConstants.CACHE_ENABLE)) {
                    // Each disabled cycle appends the map's text and then clears it, so the buffer
                    // keeps growing across cycles.
                    clearedDataFromCache.append(KPICacheObj.KPIDCMap.toString());
                    KPICacheObj.KPIDCMap.clear();
                    continue;
                  }
                  if(KPICacheObj.KPIDCMap.size() == 0)
                    continue;
                  // A copy of the keys: getData drops a data center that answers nothing from the map.
                  for(String key : new ArrayList<String>(KPICacheObj.KPIDCMap.keySet())) {
                    MultivaluedMap<String, String> parametersMap = new MultivaluedHashMap<String, String>();
                    // The part after the first '|' is taken, so a key "x|DC1" gives "DC1". A key
                    // without '|' throws, which abandons the remaining data centers for this
                    // cycle.
                    parametersMap.add("dcName", key.split("\\|")[1]);
                    HashMap<String, HashMap<String, Object>> dcMap = KPICacheObj.KPIDCMap.get(key); 
                    
                    for(String tab : dcMap.keySet()) {
                      // parametersMap is built once per data center, so each tab replaces the
                      // values of tab, key_TR, serverType and isAll that the tab before it set.
                      parametersMap.putSingle("tab", tab);
                      HashMap<String, Object> cChartMap = dcMap.get(tab);
                      Iterator<String> it = cChartMap.keySet().iterator();
                      String keyTR = "";
                      while(it.hasNext()) {
                        // Each chart key is cut at '#' and the parts are joined with commas, so
                        // "a#1" and "b#2" give "a,b" in the map's iteration order.
                        String keyPart = it.next().split("#")[0];
                        keyTR = keyTR + keyPart;
                        if(it.hasNext()) {
                          keyTR = keyTR + ",";
                        }
                      }
                      parametersMap.putSingle("key_TR", keyTR);  
                      parametersMap.putSingle("serverType", "1");
                      parametersMap.putSingle("isAll", "All");
                      // Each tab is fetched in turn on this thread, so a slow fetch delays the
                      // rest of the cycle.
                      dataPollingAgentObj.getData(parametersMap);
                      
                    }
                  }
                } catch(InterruptedException ie) {
                  // The interrupt from contextDestroyed arrives here; the loop check then stops
                  // the thread.
                  logger.error("printStackTrace -> " , ie);
                } catch(RuntimeException re) {
                  // Only RuntimeExceptions are kept in the loop; an Error ends the thread.
                  logger.error("printStackTrace -> " , re);
                }
              }
            }
          };
          refreshThread.start();
        } catch(Exception e) {
          logger.error("printStackTrace -> " , e);
        }  
    }
    
    /**
     * Updates the existing agent rather than creating one, and throws NullPointerException if init
     * never built it.
     */
    public static void createDataPollingAgentObj(String ndPublicIP,String ndPublicPort,String proxy_IP, String proxy_PORT,String proxy_username,String proxy_pass) {
      
      dataPollingAgentObj.setNdPublicIP(ndPublicIP);
      dataPollingAgentObj.setNdPublicPort(ndPublicPort);
      dataPollingAgentObj.setProxy_IP(proxy_IP);
      dataPollingAgentObj.setProxy_PORT(proxy_PORT);
      dataPollingAgentObj.setProxy_username(proxy_username);
      dataPollingAgentObj.setProxy_pass(proxy_pass);
      
    }

    public static KPICommons getKPICommonobj()
    {
      return KPICommonobj;
    }

    public static void setKPICommonobj(KPICommons kPICommonobj)
    {
      KPICommonobj = kPICommonobj;
    }

    public static KPICache getKPICacheObj()
    {
      return KPICacheObj;
    }

    public static void setKPICacheObj(KPICache kPICacheObj)
    {
      KPICacheObj = kPICacheObj;
    }

    public static DataPollingAgent getDataPollingAgentObj()
    {
      return dataPollingAgentObj;
    }

    /**
     * A replaced agent is used by the refresh thread's next getData call and is the one
     * contextDestroyed stops.
     */
    public static void setDataPollingAgentObj(DataPollingAgent dataPollingAgentObj)
    {
      ISStartupListener.dataPollingAgentObj = dataPollingAgentObj;
    }
   
    public static String getIsCacheEnable() {
      return isCacheEnable;
    }

    /**
     * Any value other than CACHE_ENABLE makes the next refresh cycle empty the cache.
     */
    public static void setIsCacheEnable(String isCacheEnable) {
      ISStartupListener.isCacheEnable = isCacheEnable;
    }

    /**
     * Returns the live buffer, which the refresh thread keeps appending to.
     */
    public static StringBuffer getClearedDataFromCache() {
      return clearedDataFromCache;
    }

    /**
     * Appends to the buffer instead of replacing it, and throws NullPointerException before init
     * has created the buffer.
     */
    public static void setClearedDataFromCache(String clearedDataFromCache) {
      ISStartupListener.clearedDataFromCache.append(clearedDataFromCache);
    }

    public static String getIsSecureConnection() {
      return isSecureConnection;
    }

    /**
     * The secure-connection flags are only stored here; no method in this class reads them.
     */
    public static void setIsSecureConnection(String isSecureConnection) {
      ISStartupListener.isSecureConnection = isSecureConnection;
    }
    
    public static String getIsKPISecureConnection() {
      return isKPISecureConnection;
    }

    public static void setIsKPISecureConnection(String isKPISecureConnection) {
      ISStartupListener.isKPISecureConnection = isKPISecureConnection;
    }
}
