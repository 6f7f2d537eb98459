/*
 * Caches KPI results in memory in three nested levels: data center name, then tab, then a
 * composite "key1|key2" string. put creates any missing level on demand. get walks the same path
 * and returns null at the first level that is absent. removeDCFromCache discards one data center
 * with all its tabs.
 */
package com.dorrerio.kpi.cache;

import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KPICache {

  private static final Logger logger = LogManager.getLogger(KPICache.class);
  
  /**
   * Outer key is the data center name, middle key the tab, inner key key1 and key2 joined with
   * "|".
   */
  public HashMap<String, HashMap<String, HashMap<String, Object>>> KPIDCMap;
  
  private HashMap<String, HashMap<String, Object>> KPICacheMap;
  
  public KPICache(){
    initCache();
  }
  
  private void initCache() {
    logger.debug("Method called");
    try{
    KPIDCMap = new HashMap<String, HashMap<String,HashMap<String,Object>>>();
    
    KPICacheMap = new HashMap<String, HashMap<String, Object>>();
    
  }catch(Exception e){
    logger.error("Exception:-{}",e);
  }
  }
  
  /**
   * Builds missing levels as needed and overwrites an existing entry. For example, put("All|DC1",
   * "Tier1", "5", "TierStatus", dto) with nothing cached for "All|DC1" creates both maps and
   * stores dto at ["All|DC1"]["TierStatus"]["Tier1|5"].
   */
  public void put(String dcName, String key1, String key2, String tab, Object value){
    logger.debug("Method called, DC present in cache keySet = {}",KPIDCMap.keySet());
    logger.debug("Inside cache tierInfoDataDTO ----- {}", new Gson().toJson(value));
    
    if(!KPIDCMap.containsKey(dcName)){
      logger.debug("no cache available for {} data center." , dcName);
      HashMap<String, HashMap<String, Object>> cacheMap = new HashMap<String, HashMap<String,Object>>();
      HashMap<String, Object> tempMap = new HashMap<String, Object>();
      tempMap.put((key1 + "|" + key2), value);
      cacheMap.put(tab, tempMap);
      KPIDCMap.put(dcName, cacheMap);
      return;
    }
    
    logger.debug("cacheMap available for {} data center." ,dcName);
    HashMap<String, HashMap<String, Object>> cacheMap = KPIDCMap.get(dcName);
    if(!(cacheMap.containsKey(tab))){
      HashMap<String, Object> tempMap = new HashMap<String, Object>();
      tempMap.put((key1 + "|" + key2), value);
      cacheMap.put(tab, tempMap);
    }else
    cacheMap.get(tab).put((key1 + "|" + key2), value);
    
  }
  
  /**
   * Uses the same "key1|key2" join as put, so lookups must pass the same pieces. A null return
   * means a missing data center, a missing tab, a missing key or a caught exception.
   */
  public Object get(String dcName,String key1, String key2, String tab){
    try{
      logger.debug("Method called, DC present in cache::{}",KPIDCMap.keySet());
      if(KPIDCMap == null || KPIDCMap.isEmpty()){
        logger.error("KPIDCMap isEmpty()");
      }
      if(!KPIDCMap.containsKey(dcName)){
        logger.error("no cache available for {} data center." , dcName);
        return null;
      }

      if(!KPIDCMap.get(dcName).containsKey(tab)){
        logger.error("no cache available for {} tab of {} data center." ,tab , dcName);
          return null;
      }
     
      HashMap<String, Object> tempMap = KPIDCMap.get(dcName).get(tab);
      if(tempMap.containsKey((key1 + "|" + key2))){
      return tempMap.get((key1 + "|" + key2));
      }
    
      logger.error("no data available for key {}|{} in cache for .{} tab of {} data center."  ,key1 ,key2  , tab , dcName);
      return null;
    }catch(Exception e){
      logger.error("Exception in get Method : {}" ,e);
      return null;
    }
  }
  
  /**
   * Drops the whole data center entry, so every tab cached under that name goes with it.
   */
  public void removeDCFromCache(String dcName){
    if(KPIDCMap.containsKey(dcName)){
     logger.debug("Removing dc = {} from cache." ,dcName);
      KPIDCMap.remove(dcName);
    }else{
      logger.debug("DC = {} not present in cache." ,dcName);
    }
  }
  
  public static void main(String args[]){
    
  }

}
