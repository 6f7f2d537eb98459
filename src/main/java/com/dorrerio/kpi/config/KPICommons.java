/*
 * Builds the list of known data centers and their KPI display settings, then hands them out as
 * ordered maps and a sorting comparator. init first checks whether dcinfo.json exists. Without it,
 * data centers come from the comma-separated datacentersprop.ini; with it, they come from the
 * non-remote entries of dcinfo.json, and a file watcher is started with this instance. Either way,
 * kpidatacentersprop.ini is read next and adds show tier, zone and table type to those same
 * DataCenterInfo objects, copying the matched ones into kpiDCMap. The comparator is built last and
 * orders tier records by each data center's position in hmKPIDataCenters.
 */
package com.dorrerio.kpi.config;

import com.dorrerio.kpi.utils.KPIDataUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.execDashboard.DCInfo;
import pac1.Bean.execDashboard.DCInfoFileWatcher;
import pac1.Bean.execDashboard.DcConfigIntf;
import pac1.Bean.rptUtilsBean;

public class KPICommons implements DcConfigIntf
{
  private static final Logger logger = LogManager.getLogger(KPICommons.class);
  
  /**
   * Names in the order they were read. The load methods append to this list without clearing it,
   * whereas they replace hmKPIDataCenters with a new map on each call.
   */
  ArrayList<String> arrDataCentersList = new ArrayList<String>();
  /**
   * Keyed by data center name in file order; it stays null until a load method runs, which
   * initTierInfoComparator checks for.
   */
  LinkedHashMap<String, DataCenterInfo> hmKPIDataCenters = null;
  private static String DATA_CENTER_CONFIG_FILE_NAME = "datacentersprop.ini";
  private Comparator<TierInfoDataDTO> tierInfoComparator = null;
  private static String KPI_DATA_CENTER_CONFIG_FILE_NAME = "kpidatacentersprop.ini";
  
  /**
   * Holds the subset of hmKPIDataCenters named in kpidatacentersprop.ini, in that file's order.
   * Its values are the same objects, not copies, so a change made through either map shows in
   * both.
   */
  LinkedHashMap<String, DataCenterInfo> kpiDCMap = null;
  /**
   * Only init assigns it, and only to true; initConfig reads it to pick the source file.
   */
  private boolean isOldConfig; //to check dcinfo file present or not.
  
  public void init()
  {
    logger.debug("Method Called.");
    try
    {
      String dcInfoPath =Config.getWorkPath() + "/webapps/sys/" + "dcinfo.json";

      File file = new File(dcInfoPath);
      // Checked once here, and nothing resets the flag, so if dcinfo.json appears later,
      // initConfig still reads the ini file.
      if (!file.exists())
        isOldConfig = true; //making it true for getting details from default config file 
      
      initConfig();
      // Runs after initConfig because it takes a snapshot of the names loaded there.
      initTierInfoComparator();
      
      if(!isOldConfig)
        new DCInfoFileWatcher().watchDCFile(this);
       
    }
    catch(Exception e)
    {
      logger.error("Exception = {}", e);
    }
  }
  
  public void initConfig()
  {
    if(isOldConfig)
      getDataCentersFromConfiguration(); //if dcinfo.json not find then read it from ini file 
    else
      getDataCentersFromDcInfo(); //read dcinfo.json. it generate in case of non-old config setup  
    
    // Runs after either loader because it only tags data centers already in hmKPIDataCenters; with
    // none loaded, every line is skipped.
    getKPIDataCentersFromConfiguration();//tagging showTier, zone and table type.
  }
  
  
  /*Synopsis: This method is used for getting details of dc from datacentersprop.ini file,
    used when dcinfo.json is not present.
  */
  
  public void getDataCentersFromConfiguration()
  {
    logger.debug("Method Called.");
    ArrayList<String> list = null;

    try
    {
      // A fresh map on every call, so a missing or empty file leaves it empty rather than null.
      this.hmKPIDataCenters = new LinkedHashMap<String, DataCenterInfo>();
      
      String filePath = Config.getWorkPath()+"/webapps/sys/"+ DATA_CENTER_CONFIG_FILE_NAME;

      File file = new File(filePath);
      if(!file.exists())
      {
        logger.error("Data Center Configuartion file not exist.");
        return;
      }
      
      list = ((new KPIDataUtils()).readFileInArrayList(file));
      
      if( (list == null) || (list.size() == 0) )
      {
        logger.error("Data Center Configuartion is not available.");
        return;
      }
      
      for (int i = 0; i < list.size(); i++)
      {
        String line = list.get(i).trim();
        
        if(line.isEmpty())
          continue;
        
        if (line.startsWith("#"))
        {
          logger.trace("Skipping Comment line. line = {}", line);
          continue;
        }
        
        // Fields are name, IP, port, test run and protocol. Lines with fewer fields are skipped
        // and extra fields are ignored; for example, "DC1,host1,8080,1234,http" gives port 8080
        // and protocol "http".
        String[] arrTemp = rptUtilsBean.split(line , ",");
        if( (arrTemp == null) || (arrTemp.length < 5) )
        {
          logger.trace("Invalid entry in configuration file. line = {}" , line);
          continue;
        }
        
        DataCenterInfo obj = new DataCenterInfo();
        obj.setDataCenterName(arrTemp[0]);
        obj.setDataCenterIP(arrTemp[1]);
        // A non-numeric port throws out of the loop into the outer catch, so later lines are not
        // read while earlier ones stay loaded.
        obj.setDataCenterPort(Integer.parseInt(arrTemp[2]));
        obj.setTestRunNo(arrTemp[3]);
        obj.setProtocol(arrTemp[4]);
        
        arrDataCentersList.add(arrTemp[0]);
        // A repeated name replaces the earlier map entry but is appended to arrDataCentersList a
        // second time.
        hmKPIDataCenters.put(arrTemp[0], obj);

        logger.debug("Adding Object in HashMap = {}", obj);  
      }
    }
    catch (Exception e)
    {
      logger.error("Exception = {}", e);
    }
  }
  
  
  
/*Synopsis: getting dc details from dcinfo.json (non-remote dcs only).
*/
public void getDataCentersFromDcInfo()
{
   Gson gson; //for getting details from dcinfo.json
    String jsonFilePath; //contain path of dcinfo.json.
    File file = null; //for get dcinfo.json file
    JsonReader reader;
    ArrayList<DCInfo> dcInfoList; //dcinfo.json file data convert into a list. 
   try 
    {
      // Replaced before the file check, so a missing dcinfo.json leaves an empty map.
      hmKPIDataCenters = new LinkedHashMap<String, DataCenterInfo>(); //initializing map which is used for adding dc details 
      jsonFilePath =Config.getWorkPath() + "/webapps/sys/" + "dcinfo.json";

      file = new File(jsonFilePath);

      if (!file.exists()) {
          logger.debug("jsonFilePath = {}", jsonFilePath);
          logger.error("Json file doesn't exists.Not going for further processing.");
          return;
      }
      reader = new JsonReader(new FileReader(file));
      gson = new Gson();
      try
      {
        dcInfoList = gson.fromJson(reader,new  TypeToken<ArrayList<DCInfo>>(){}.getType());
      }
      finally
      {
        reader.close();
      }
      if(dcInfoList.size() == 0)
      {
          logger.error("DC Info file empty.");
          return;
      }

      //adding dc only which is non-remote dc. 
      DCInfo dc = null;
      for(int index=0; index<dcInfoList.size(); index++)
      {
         dc = dcInfoList.get(index);

         // Remote entries are left out of both the map and the name list.
         if(!dc.isRemote())
         {
            DataCenterInfo dcObj = new DataCenterInfo();
            dcObj.setDataCenterName(dc.getDc());
            dcObj.setDataCenterIP(dc.getIp());
            // The JSON port is a string; a non-numeric one ends the loop through the outer catch,
            // keeping the entries already added.
            dcObj.setDataCenterPort(Integer.parseInt(dc.getPort()));
            dcObj.setTestRunNo(dc.getTestRun());
            // A colon is appended here, so "https" becomes "https:", whereas the ini loader stores
            // the protocol field exactly as written.
            dcObj.setProtocol(dc.getProtocol()+":");
            dcObj.setMaster(dc.isMaster());

            arrDataCentersList.add(dc.getDc());
            hmKPIDataCenters.put(dc.getDc(), dcObj);

            logger.debug("Adding Object in HashMap = {}", dcObj);  
         }
      }
    }
    catch (Exception e)
    {
        logger.error("Exception = {}", e);
    }
  
}




  
  
  /*Synopsis: This method tags show-tier, zone and table type from kpidatacentersprop.ini
  ** onto the already known data centers and collects them in kpiDCMap.
  */
  
  public void getKPIDataCentersFromConfiguration()
  {
    logger.debug("Method Called.");
    
    ArrayList<String> list = null;

    try
    {
      int delta = 0;
      this.kpiDCMap = new LinkedHashMap<String, DataCenterInfo>();
      
      String filePath = Config.getWorkPath()+"/webapps/sys/"+KPI_DATA_CENTER_CONFIG_FILE_NAME;
     
      File file = new File(filePath);
      if(!file.exists())
      {
        logger.error("Data Center Configuartion file not exist.");
        return;
      }
      
      list = (new KPIDataUtils()).readFileInArrayList(file);
      
      if( (list == null) || (list.size() == 0) )
      {
        logger.error("Data Center Configuartion is not available.");
        return;
      }
      
      for (String rawLine: list)
      {
        String line = rawLine.trim();
        
        if(line.isEmpty())
          continue;
        
        if (line.startsWith("#"))
        {
          logger.error("Skipping Comment line. line = {}", line);
          continue;
        }
        
        //This '\\' is only used for regular expr
        String[] arrTemp = rptUtilsBean.split(line , "\\|");
        // With four fields the order is name, show tier, zone and table type. With eight, the name
        // stays first and the last three are used, so delta shifts the indexes by four; for
        // example, "DC1|a|b|c|d|T|Z|H" gives show tier T, zone Z and table type H. Any other count
        // is skipped.
        if( (arrTemp == null) || ((arrTemp.length != 4) && (arrTemp.length != 8)) )
        {
          logger.error("Invalid entry in configuration file. line = {}" , line);
          continue;
        }
        
        delta = (arrTemp.length == 8)?4:0;
        
        // Names that the earlier loader did not load are skipped. A repeated name overwrites the
        // settings on the same object but keeps its first position in kpiDCMap.
        if(this.hmKPIDataCenters.containsKey(arrTemp[0]))
        {
           DataCenterInfo dc = this.hmKPIDataCenters.get(arrTemp[0]);

           dc.setShowTierInfo(arrTemp[1 + delta]);
           dc.setZone(arrTemp[2 + delta]);
           dc.setTableType(arrTemp[3 + delta]);

           kpiDCMap.put(arrTemp[0], dc);
        }
        
        // Also runs for names that were not found, in which case it logs null.
        logger.debug("Adding Object in HashMap = {}", this.hmKPIDataCenters.get(arrTemp[0]));  
      }
    }
    catch (Exception e)
    {
      logger.error("Exception = {}", e);
    }
  }
  
  private void initTierInfoComparator()
  {
    try
    {
      // Leaves tierInfoComparator null when no map was loaded.
      if(hmKPIDataCenters == null)
        return;
      
      // Copied once, so the comparator keeps this order even if the map is later reloaded or
      // replaced.
      final ArrayList<String>  orderedDCList = new ArrayList<>(hmKPIDataCenters.keySet());
      
      tierInfoComparator = new Comparator<TierInfoDataDTO>()
      {
        @Override
        public int compare(TierInfoDataDTO dc1, TierInfoDataDTO dc2)
        {
          // Null records and names not in the list get -1 and sort before every known data center.
          // For example, with the order [DC1, DC2], a record for DC3 sorts before DC1, and DC1
          // sorts before DC2.
          int index1 = -1, index2 = -1;
         
          if(dc1 != null)
            index1 = orderedDCList.indexOf(dc1.getDCName());
          
          if(dc2 != null)
            index2 = orderedDCList.indexOf(dc2.getDCName());
          
          return Integer.compare(index1, index2);
        }
      };
    }
    catch(Exception ex) {logger.error("printStackTrace -> ", ex);}
  }

  public ArrayList<String> getArrDataCentersList() {
    // Returns the live list, not a copy.
    return arrDataCentersList;
  }

  public Comparator<TierInfoDataDTO> getTierInfoComparator()
  {
    return tierInfoComparator;
  }

  public void setTierInfoComparator(Comparator<TierInfoDataDTO> tierInfoComparator)
  {
    this.tierInfoComparator = tierInfoComparator;
  }

  public void setArrDataCentersList(ArrayList<String> arrDataCentersList) {
    this.arrDataCentersList = arrDataCentersList;
  }

  public LinkedHashMap<String, DataCenterInfo> getHmKPIDataCenters() {
    return hmKPIDataCenters;
  }

  public void setHmKPIDataCenters(LinkedHashMap<String, DataCenterInfo> hmKPIDataCenters) {
    this.hmKPIDataCenters = hmKPIDataCenters;
  }

  public LinkedHashMap<String, DataCenterInfo> getKpiDCMap() {
    return kpiDCMap;
  }

  public void setKpiDCMap(LinkedHashMap<String, DataCenterInfo> kpiDCMap) {
    this.kpiDCMap = kpiDCMap;
  }
  
  
  
  
}
