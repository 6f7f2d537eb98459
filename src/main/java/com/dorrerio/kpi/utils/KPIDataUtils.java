/*
 * Helpers for the KPI web service: reading a file into a list of lines, converting between JSON
 * strings and objects with Gson, and merging the business-transaction tier parameters of a request
 * map. The methods share no state besides the logger. Each method catches any exception and logs
 * it, then returns null, or simply returns for the void method.
 */
package com.dorrerio.kpi.utils;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.rptUtilsBean;

/**
 * Class Consists util methods
 */

public class KPIDataUtils {

  private static final Logger logger = LogManager.getLogger(KPIDataUtils.class);
  
  /**
   * Method used to read file data and set it into the list
   * @param file
   * @return List
   */
  public ArrayList<String> readFileInArrayList(File file) {
    try{
      logger.debug("Method Called.");
      
      ArrayList<String> data = new ArrayList<String>();
      // A null file gives null, the same result as a read failure, while an empty file gives an
      // empty list.
      if(file == null) {
        logger.error("File object must not be null.");
        return null;
      }

      // A missing or unreadable file throws here, and the catch below turns that into a null
      // result.
      Scanner sc = new Scanner(file);

      while(sc.hasNextLine()) {
        data.add(sc.nextLine());
      }

      sc.close();
      return data;
    } catch(Exception e) {
      logger.error("printStackTrace -> " , e);
      return null;
    }
  }
  
  /**
   * Method use to convert String to Object
   * @param data
   * @param className
   * @return Object
   */
  public static <T> T convertStringToObject(String data, Class<T> className){
      try {
          GsonBuilder builder = new GsonBuilder();
          builder.serializeSpecialFloatingPointValues();
          // A new Gson is built on every call. A null string gives null, and malformed JSON is
          // caught and also gives null.
          return builder.create().fromJson(data, className);
      }catch(Exception e) {
          logger.error("printStackTrace -> " , e);
          return null;
      }
  }
  
  /**
   * Method to check and manipulate the params for Bt Actual Tier
   * @param parametersMap
   */
  
  public static void chkBTActualTierParam(MultivaluedMap<String, String> parametersMap){
    try {
      // Both an absent key and an empty value leave the map unchanged.
      if(!parametersMap.containsKey("arrBTActualTier")){
        return;
      }
      String bTActualtier = parametersMap.getFirst("arrBTActualTier");
      if(bTActualtier == null || bTActualtier.length() == 0){
        return;
      }
      HashSet<String> arrAllTier = new HashSet<String>();
      // The loop takes entries separated by ';', each with a name, then ':', then comma-separated
      // values. For example, "T1:a,b;T2:b,c" collects {a,b,c}. Index 1 is the second piece, so an
      // entry that splits into one piece throws, and the map is left as it was.
      for(String tier : rptUtilsBean.split(bTActualtier, ";")){
        tier = rptUtilsBean.split(tier, ":")[1];
        for(String bt : rptUtilsBean.split(tier,",")){
          if(!arrAllTier.contains(bt)) {
            arrAllTier.add(bt); 
          }
        }
      }
      // Any existing comma-separated arrBTTier values join the set, which drops duplicates.
      String btTier = parametersMap.getFirst("arrBTTier");
      if (btTier != null && btTier.length() != 0)
      {
          arrAllTier.addAll(Arrays.asList(btTier.split(",")));
      }
      StringBuilder arrBTTierAll = new StringBuilder();

      // Every value gets a trailing comma, in HashSet order, which is unspecified; {a,b} becomes
      // "a,b," or "b,a,".
      for (Iterator<String> iterator = arrAllTier.iterator(); iterator.hasNext();) 
      {
        if(iterator.hasNext()){
          arrBTTierAll.append(iterator.next()+",");
        } else {
          arrBTTierAll.append(iterator.next()+",");
        }
      }
      parametersMap.putSingle("arrBTTier", arrBTTierAll.toString());
      // arrBTActualTier is emptied, so a second call returns at the length check and merges
      // nothing again.
      parametersMap.putSingle("arrBTActualTier", "");
    } catch(Exception e) {
      logger.error("printStackTrace -> " , e);
    }
  }
  
  /**
   * convert Object to JsonString
   * @param data
   * @return
   */
  public static String convertTOJSONString(Object data){
      try {
          // Gson writes a null object as the text "null".
          return new GsonBuilder().create().toJson(data);
      }catch(Exception e) {
          logger.error("printStackTrace -> " , e);
          return null;
      }
  }
  
}
