package com.dorrerio.kpi.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.execDashboard.ExtendedTierJSONData;
import pac1.Bean.execDashboard.TierNodeInfo;

/**
 * The flowmap choice, the mapping flag and the three Properties live on the instance. Each merge
 * overwrites flowmap and globalMapping but loads into the same Properties without clearing them,
 * so keys from an earlier call on this instance stay.
 */
public class TierInfoDataDTOMerge {
  private static final Logger logger = LogManager.getLogger(TierInfoDataDTOMerge.class);

  private boolean globalMapping = true;
  String flowmap = "default";
  Properties tierMappingProp = new Properties();
  Properties tierGroupingProp = new Properties();
  Properties tierCordinateProp = new Properties();

  /**
   * Always returns null.
   */
  public Object getResponse() {
    return null;
  }

  public TierInfoDataDTO mergeNodeInfo(ArrayList<TierInfoDataDTO> tierInfoDataDTOList, MultivaluedMap<String, String> multivaluedMap) {
    // Same as the three-argument form with no EDReqDTO.
    return mergeNodeInfo(tierInfoDataDTOList,multivaluedMap,null);
  }

  public TierInfoDataDTO mergeNodeInfo(ArrayList<TierInfoDataDTO> tierInfoDataDTOList, MultivaluedMap<String, String> multivaluedMap, EDReqDTO edReqDTO) {
    String requestType;
    String btCategory;
    try {

      // A null or empty list returns null before the map is read.
      if (tierInfoDataDTOList == null || tierInfoDataDTOList.size() == 0)
        return null;

      TierInfoDataDTO tierInfoDataDTO = null;
      // A null multivaluedMap throws here, and the catch below turns that into a null result.
      requestType = (String) multivaluedMap.getFirst(KPIConstants.REQUEST_TYPE);
      btCategory = (String) multivaluedMap.getFirst(KPIConstants.BT_CATAGORY);

      // Without a flowmap parameter "default" is used. Any GLOBAL_RENAMING value other than a
      // case-insensitive "true" turns global mapping off.
      flowmap = multivaluedMap.getFirst(KPIConstants.FLOWMAP_NAME) == null ? "default" : (String) multivaluedMap.getFirst(KPIConstants.FLOWMAP_NAME);
      globalMapping = multivaluedMap.getFirst(KPIConstants.GLOBAL_RENAMING) == null ? true : Boolean.parseBoolean((String) multivaluedMap.getFirst(KPIConstants.GLOBAL_RENAMING));
      logger.debug("Request Type {}, btCategory = {}", requestType, btCategory);

      // Must run after flowmap and globalMapping are set, because the file paths are built from
      // them.
      initPropertyFiles();

      // store top transactions are processed as BT table data
      if (requestType != null && requestType.equals("storeTopTrans")) {
        requestType = "BTTableData";
      }

      HashMap<String, TierNodeInfo> duplicateNodeMap = null;
      // Duplicates are only looked up when no request type was sent. Otherwise setDCNameInNode
      // gets a null map.
      if(requestType == null)
        duplicateNodeMap = findDuplicateNodeInList(tierInfoDataDTOList);



      // This re-reads the request type from the map, so it sees "storeTopTrans" and not the
      // "BTTableData" it was rewritten to.
      setDCNameInNode(tierInfoDataDTOList, multivaluedMap, duplicateNodeMap);

      //taking first not null object
      for(int i=0;i< tierInfoDataDTOList.size();i++)
      {
        tierInfoDataDTO = tierInfoDataDTOList.get(i);
        if(tierInfoDataDTO != null )
          break;
      }
      if(tierInfoDataDTO == null)
        return tierInfoDataDTO;

      // The base entry is grouped with itself first, with the extra true flag. The loop below then
      // folds in the others.
      tierInfoDataDTO.group(tierInfoDataDTO,tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory,true);

      for (int i = 1; i < tierInfoDataDTOList.size(); i++) {

        tierInfoDataDTO.group(tierInfoDataDTOList.get(i), tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory);

      }

      // Runs once, after every entry has been grouped into the base.
      tierInfoDataDTO.postProcess(requestType, btCategory);
      return tierInfoDataDTO;
    } catch (Exception ex) {
      // Any failure in the merge yields null.
      logger.error("printStackTrace -> ", ex);
    }
    return null;
  }

  /**
   * return tierNodeList of duplicate nodes
   * node is duplicate if two DC Have same ActualTierName
   */
  public HashMap<String, TierNodeInfo> findDuplicateNodeInList(ArrayList<TierInfoDataDTO> list)
  {
    TierNodeInfo tierNodeInfo;
    ExtendedTierJSONData extendedTierJSONData;
    HashSet<String> actualTierList = new HashSet<>();
    HashMap<String, TierNodeInfo> duplicateNodeList = new HashMap<>();
    String actualTierName;
    for(int i=0; i< list.size(); i++)
    {
      extendedTierJSONData = list.get(i).getExtTierJSONData();
      // Entries without extended data are skipped, but a null entry throws here.
      if(extendedTierJSONData == null)continue;
      ArrayList<TierNodeInfo> tierNodeInfoList = extendedTierJSONData.getNodeInfo();
      for(int j=0;j<tierNodeInfoList.size();j++)
      {
        tierNodeInfo = tierNodeInfoList.get(j);
        actualTierName = tierNodeInfo.getActualTierName();
        // add returns false from the second sighting onward, and repeats inside one entry count
        // too. The map keeps the last node seen per name. For names A, B, A, A it holds A mapped
        // to the fourth node, and B is absent.
        if(!actualTierList.add(actualTierName))
        {
          duplicateNodeList.put(actualTierName, tierNodeInfo);
        }
      }
    }
    return duplicateNodeList;
  }

  /**
   * Same as passing no duplicate map.
   */
  private void setDCNameInNode(ArrayList<TierInfoDataDTO> tierInfoDataDTOList, MultivaluedMap<String, String> multivaluedMap)
  {
    setDCNameInNode(tierInfoDataDTOList,multivaluedMap,null);
  }

    private void setDCNameInNode(ArrayList<TierInfoDataDTO> tierInfoDataDTOList, MultivaluedMap<String, String> multivaluedMap,HashMap<String, TierNodeInfo> duplicateNodeList) {

      try {
        String requestType = (String) multivaluedMap.getFirst(KPIConstants.REQUEST_TYPE);
        String btCategory = (String) multivaluedMap.getFirst(KPIConstants.BT_CATAGORY);
        logger.debug("Request Type {}", requestType);
        for (int i = 0; i < tierInfoDataDTOList.size(); i++) {
          TierInfoDataDTO tierInfoDTO = tierInfoDataDTOList.get(i);
          if (tierInfoDTO.getExtTierJSONData() == null)
            continue;
          tierInfoDTO.setDCNameInNode(tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory,duplicateNodeList);
        }

      }catch (Exception e)
      {
        // One failing entry ends the loop, so the entries after it keep no DC name.
        logger.error("Exception {}",e );
      }

    }

  //******************************Methods are used for Common Properties*********************************
  void initPropertyFiles() {
    logger.debug("Method called.");
    String tierMappingFileName = null;
    String tierCoordinateFileName = null;
    String tierGroupingFileName = null;
    File tierCordinatesFile = null;
    File tierGroupingFile = null;
    try {
      // The global flag only redirects the tier mapping file. Coordinates and grouping always
      // follow flowmap.
      if (globalMapping) {
        tierMappingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/" + "default" + "/TierMapping.properties";
      } else {
        tierMappingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/" + flowmap + "/TierMapping.properties";
      }

      File tierMappingFilePath = new File(tierMappingFileName);
      // Loaded only when the canonical path stays under .flowmapsAll, so a flowmap such as "../x"
      // loads nothing.
      if (isInsideFlowmapsDir(tierMappingFilePath) && tierMappingFilePath.exists()) {//Tier Mapping
        tierMappingProp.load(new FileInputStream(tierMappingFilePath));
      } else { //failed to get tier mapping for the flow map, then default flow map will be load.
        String defaultFlowMapName = flowmap;
        if (flowmap.indexOf("/") != -1) {

          // For "default/sub" the fallback is "default". Without a slash the fallback retries the
          // same path.
          defaultFlowMapName = flowmap.split("/")[0]; //this may give us a default flow map name
        }
        tierMappingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/" + defaultFlowMapName + "/TierMapping.properties";//For getting tier mapping.
        tierMappingFilePath = new File(tierMappingFileName);
        if (isInsideFlowmapsDir(tierMappingFilePath) && tierMappingFilePath.exists()) {
          tierMappingProp.load(new FileInputStream(tierMappingFilePath));
        }

      }

      tierCoordinateFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/" + flowmap + "/TierCoordinates.properties";
      tierCordinatesFile = new File(tierCoordinateFileName);
      if (isInsideFlowmapsDir(tierCordinatesFile) && tierCordinatesFile.exists()) { //adding tier coordinates on success of checking
        tierCordinateProp.load(new FileInputStream(tierCordinatesFile));
      } else {
        String defaultFlowMapName = flowmap;
        if (flowmap.indexOf("/") != -1) {
          defaultFlowMapName = flowmap.split("/")[0]; //this will give default flow map name
        }
        tierCoordinateFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/" + defaultFlowMapName + "/TierCoordinates.properties";//For getting tier coordinates
        tierCordinatesFile = new File(tierCoordinateFileName);
        if (isInsideFlowmapsDir(tierCordinatesFile) && tierCordinatesFile.exists()) {
          tierCordinateProp.load(new FileInputStream(tierCordinatesFile));
        }
      }

      tierGroupingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/" + flowmap + "/TierGroupMapping.properties";
      tierGroupingFile = new File(tierGroupingFileName);
      // Grouping has no fallback, so a missing file leaves tierGroupingProp as it was.
      if (isInsideFlowmapsDir(tierGroupingFile) && tierGroupingFile.exists()) 	//load tier grouping file
      {
        tierGroupingProp.load(new FileInputStream(tierGroupingFile));
      }

      logger.debug(" Tier Mapping FileName = {}, Tier Grouping FileName = {}, globalMapping = {}", tierMappingFileName, tierGroupingFileName, globalMapping);

    } catch (Exception ex) {
      // An error stops the remaining loads, but properties already loaded stay in place.
      logger.error("Exception {}", ex);
    }
  }

  private static boolean isInsideFlowmapsDir(File file) throws IOException {
    File baseDir = new File(Config.getWorkPath() + "/webapps/.flowmapsAll").getCanonicalFile();
    File target = file.getCanonicalFile();
    // Path.startsWith compares whole name elements, so a sibling such as .flowmapsAllX does not
    // match.
    return target.toPath().startsWith(baseDir.toPath());
  }
}
