package com.dorrerio.kpi.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KPIDataUtils {
    
    private static final Logger logger = LogManager.getLogger(KPIDataUtils.class);
    
    public ArrayList<String> readFileInArrayList(File f){
        try {
           logger.debug("Method Called.");
           ArrayList<String> list = new ArrayList<>();
           if(f == null){
               logger.error("File object must not be null.");
               return null;
           }
           Scanner scanner = new Scanner(f);
           //now read the file line by line...
           while (scanner.hasNextLine()) {
                 list.add(scanner.nextLine());
           }
           scanner.close();
           return list;
        } catch (Exception e) {
            logger.error("printStackTrace -> ", e);
            return null;
        } 
    }
    
    public static <T> T convertStringToObject(String jsonString, Class<T> clazz){
        T obj = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeSpecialFloatingPointValues();
            Gson gson = gsonBuilder.create();
            obj = gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            logger.error("printStackTrace -> ", e);
        }
        return obj;
    }
    
    public static String convertTOJSONString(Object obj){
        String jsonString = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            jsonString = gson.toJson(obj);
        } catch (Exception e) {
            logger.error("printStackTrace -> ", e);
        }
        return jsonString;
    }
    
}
