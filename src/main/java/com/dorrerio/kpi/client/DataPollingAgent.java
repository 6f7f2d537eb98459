/*
 * Fetches KPI data from configured data centers and keeps the tier-status part in a shared
 * KPICache. When a public IP and port are given, the constructor starts a thread that forwards KPI
 * data to that endpoint through the optional proxy once a minute, until stopKPIPush ends it.
 * getData polls each requested data center in parallel, one task per name, and caches every
 * TierStatus result under "All|" plus the data center name. A data center whose poll returns null
 * has its cached entry removed.
 */
package com.dorrerio.kpi.client;

import com.dorrerio.kpi.cache.KPICache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.dorrerio.kpi.config.DataCenterInfo;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.CommonInfoDataDTO;
import pac1.Bean.KPI.dto.TierInfoDataDTO;

public class DataPollingAgent {
  private static final Logger logger = LogManager.getLogger(DataPollingAgent.class);
  
  /**
   * Maps a data center name to its connection details. getData uses it to resolve the requested
   * names and to size its thread pool.
   */
  LinkedHashMap<String, DataCenterInfo> hmKPIDataCenters = null;
  
  private String ndPublicIP = null;
  private String ndPublicPort = null;
  private String proxy_IP = null;
  private String proxy_PORT = null;
  private String proxy_username = null;
  private String proxy_pass = null;
  
  /**
   * Shared with whoever built this agent; getData writes to it and removes from it.
   */
  KPICache kpiCache = null;
  
  /**
   * The KPI push thread while it runs; stopKPIPush ends it.
   */
  private volatile Thread kpiPushThread = null;
  
  public DataPollingAgent(LinkedHashMap<String, DataCenterInfo> hmKPIDataCenters, KPICache kpiCache, String ndPublicIP, String ndPublicPort, String proxy_IP, String proxy_PORT, String proxy_username, String proxy_pass) {
    this.hmKPIDataCenters = hmKPIDataCenters;
    this.kpiCache = kpiCache;
    this.ndPublicIP = ndPublicIP;
    this.ndPublicPort = ndPublicPort;
    this.proxy_IP = proxy_IP;
    this.proxy_PORT = proxy_PORT;
    this.proxy_username = proxy_username;
    this.proxy_pass = proxy_pass;
    
    
    logger.debug("values in the ndpublic ip and ndpublic port = {}:{}{}:{}{}", ndPublicIP , ndPublicPort, proxy_IP, proxy_PORT, proxy_username);
    // The background sender starts only when both the public IP and the port are non-empty. Its
    // loop ends when stopKPIPush is called.
    if(ndPublicIP != null && !ndPublicIP.equals("") && ndPublicPort != null && !ndPublicPort.equals("")){
      final KPIDataClient kpiDataClient = new KPIDataClient();
      // send KPI data to the public endpoint once a minute
      kpiPushThread = new Thread(){
        public void run(){
          while(kpiPushThread == this){
            try{
              // The getters are read on every pass, so setter changes to the endpoint or proxy
              // take effect on the next send.
              kpiDataClient.getAndSendKPIData(getNdPublicIP(), getNdPublicPort(), getProxy_IP(), getProxy_PORT(), getProxy_username(), getProxy_pass());
              Thread.sleep(60000);
            }catch(Exception e){
              logger.error("Exception in the data polling agent constructor : {}" ,e);
            }
          }
        }
      };
      kpiPushThread.start();
    } 
    
  }
  
  /**
   * Expects the DC_NAME parameter to hold one or more names separated by "|" and a "tab"
   * parameter. It blocks until every poll finishes or times out, and only the TierStatus tab is
   * written to the cache.
   */
  public void getData(final MultivaluedMap<String, String> param)
  {
    logger.debug("Method called, param{}",param);
    
    try 
    {
      // "DC1|DC2" yields two names and therefore two tasks. A missing DC_NAME ends in the outer
      // catch with nothing polled.
      String[] dcNames = param.getFirst(KPIConstants.DC_NAME).split("\\|");
      
      HashSet<Callable<HashMap<String, CommonInfoDataDTO>>> tasks = new HashSet<Callable<HashMap<String, CommonInfoDataDTO>>>();
      
      for(final String dataCenterName : dcNames)
      {
        // get dataCenterInfo from dcName
        final DataCenterInfo dataCenterInfo = hmKPIDataCenters.get(dataCenterName);
 
        tasks.add(new Callable<HashMap<String, CommonInfoDataDTO>>(){ 
          
          @Override 
          public HashMap<String, CommonInfoDataDTO> call() throws Exception {
            
            KPIDataClient client = new KPIDataClient();
            
            // Each task gets its own copy so that setting its dcName does not change the caller's
            // map or the other tasks.
            MultivaluedHashMap<String, String> listParam = new MultivaluedHashMap<String, String>(param);
            
          
            listParam.putSingle("dcName", dataCenterName);
            
            HashMap<String, CommonInfoDataDTO> obj = client.poll(dataCenterInfo.getDataCenterIP(),dataCenterInfo.getDataCenterPort(), listParam);
            
            // A failed or empty poll removes the data center's cached data, so stale tier status
            // is not served from the cache afterwards.
            if(obj==null){
              kpiCache.removeDCFromCache("All|" + dataCenterName);
            }
            return obj;
          }
        });
      }

      // One thread per configured data center, whatever number of names the request lists.
      ExecutorService executor = Executors.newFixedThreadPool(hmKPIDataCenters.size());
      
      try
      {
        // Waits up to 120 minutes for all tasks; any still running then are cancelled and their
        // get throws CancellationException.
        List<Future<HashMap<String, CommonInfoDataDTO>>> futures = executor.invokeAll(tasks, 120, TimeUnit.MINUTES);
        
        for(Future<HashMap<String, CommonInfoDataDTO>> result : futures)
        {
          try
          {
            if(result == null) {
              logger.error("result == null");
              continue;
            }

            HashMap<String, CommonInfoDataDTO> obs = result.get();
            if(obs == null) {
              logger.error("obj == null");
              continue;
            }

            for(String keyName : obs.keySet())
            {
              // Result keys are "|"-separated, and only the first part is used as key1 in the
              // cache.
              String[] keySplitName = keyName.split("\\|");
              CommonInfoDataDTO tempCommonInfoDataDTO = obs.get(keyName);
              if(param.getFirst("tab").equals("TierStatus"))
              {
                TierInfoDataDTO tierDTO = tempCommonInfoDataDTO.getTierInfoDataDTO();
                // A result key "Tier1|x" with DC name "DC1" and TR number "5" is stored at
                // ["All|DC1"]["TierStatus"]["Tier1|5"].
                kpiCache.put("All|" + tierDTO.getDCName(), keySplitName[0],tierDTO.getTRNum(), "TierStatus",tempCommonInfoDataDTO.getTierInfoDataDTO());          
              }
            }
          } catch(CancellationException | ExecutionException ce)  
          {
            // A cancelled or failed data center is left out; the others are still cached.
            logger.error("Exception : {}", ce);
          }
        }
      } finally 
      {
        // Shutdown the task executor
        executor.shutdown();
      }
    } 
    catch(Exception e) 
    {
      logger.error("Exception : {}", e);
    }      
  }

  /**
   * Ends the KPI push thread, if one runs; the web app's stop calls it.
   */
  public void stopKPIPush() {
    // Reads the field before clearing it so the thread can be interrupted out of its sleep, and
    // the cleared field makes its loop check fail. A second call finds null and does nothing.
    Thread pushThread = kpiPushThread;
    kpiPushThread = null;
    if (pushThread != null)
      pushThread.interrupt();
  }

  public String getNdPublicIP() {
    return ndPublicIP;
  }

  public void setNdPublicIP(String ndPublicIP) {
    this.ndPublicIP = ndPublicIP;
  }

  public String getNdPublicPort() {
    return ndPublicPort;
  }

  public void setNdPublicPort(String ndPublicPort) {
    this.ndPublicPort = ndPublicPort;
  }
  
  public String getProxy_IP() {
    return proxy_IP;
  }

  public void setProxy_IP(String proxy_IP) {
    this.proxy_IP = proxy_IP;
  }

  public String getProxy_PORT() {
    return proxy_PORT;
  }

  public void setProxy_PORT(String proxy_PORT) {
    this.proxy_PORT = proxy_PORT;
  }

  public String getProxy_username() {
    return proxy_username;
  }

  public void setProxy_username(String proxy_username) {
    this.proxy_username = proxy_username;
  }

  public String getProxy_pass() {
    return proxy_pass;
  }

  public void setProxy_pass(String proxy_pass) {
    this.proxy_pass = proxy_pass;
  }
  
}
