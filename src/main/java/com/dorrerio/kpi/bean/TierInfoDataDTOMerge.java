/*
 * Merges the tier graph data fetched from several data centers into one TierInfoDataDTO. The
 * network-map path only concatenates node and edge lists. The other path first reads tier mapping,
 * grouping and coordinate properties for the requested flowmap. It then stamps DC names on nodes
 * and folds every DTO into the first non-null one through group, ending with postProcess.
 * mergeNodeInfo sets flowmap and globalMapping from the query before initPropertyFiles reads them,
 * and the loaded Properties are then handed to both setDCNameInNode and group, so loading must
 * come first.
 */
package com.dorrerio.kpi.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.execDashboard.ExtendedTierJSONData;
import pac1.Bean.execDashboard.TierNodeInfo;

public class TierInfoDataDTOMerge
{
 private static final Logger logger = LogManager.getLogger(TierInfoDataDTOMerge.class);
 /**
  * When true, TierMapping.properties is looked up under the default flowmap whatever flowmap
  * holds. mergeNodeInfo resets this field on each call.
  */
 private boolean globalMapping = true;
 /**
  * Subdirectory name under .flowmapsAll. It may contain "/", and its first segment is then used as
  * the fallback directory.
  */
 String flowmap = "default";
 
 /**
  * Properties.load adds to what is already held, so a second load on the same instance keeps keys
  * from files read earlier.
  */
 Properties tierMappingProp = new Properties();    
 Properties tierGroupingProp = new Properties();
 Properties tierCordinateProp = new Properties();

  public Object getResponse(){
    
      return null;
	  
  }

  /*
   * Merging all data center's node and edge data into a single object without any aggregation and without any mapping.
   * @param tierInfoDataList list of data center data.
   * 
   */
  
  public TierInfoDataDTO mergeNeworkTopologyMapData(ArrayList<TierInfoDataDTO> tierInfoDataList, MultivaluedMap<String, String> queryParam, EDReqDTO edReqDTO)
  {
    try
    {
      if(tierInfoDataList == null || tierInfoDataList.size() == 0)
       return null;
           
      ArrayList<TierNodeInfo> mergedNodes = new ArrayList<TierNodeInfo>();
      ArrayList mergedEdges = new ArrayList();

      // Lists are appended in list order with no duplicate removal. For example, node lists of
      // sizes 3 and 2 give 5 merged nodes.
      for(int i=0; i<tierInfoDataList.size();i++)
      {
         TierInfoDataDTO mergeDTO = tierInfoDataList.get(i);

         if(mergeDTO == null)
          continue;
           
         ExtendedTierJSONData extTierGraphObj = mergeDTO.getExtTierJSONData();

         if(extTierGraphObj == null)
          continue;

         ArrayList<TierNodeInfo> nodes = extTierGraphObj.getNodeInfo();
         if(nodes != null  && nodes.size() > 0)
         {
           mergedNodes.addAll(nodes);
         }

         List edges = extTierGraphObj.getEdgeInfo();
         if(edges != null && edges.size() > 0)
         {
           mergedEdges.addAll(edges);
         }
      }

      ExtendedTierJSONData mergedTierGraphObj = new ExtendedTierJSONData();
      mergedTierGraphObj.setNodeInfo(mergedNodes);
      mergedTierGraphObj.setEdgeInfo(mergedEdges);

      // The returned DTO carries only the merged graph data and no other fields of the inputs.
      TierInfoDataDTO mergedDTO = new TierInfoDataDTO();
      mergedDTO.setExtTierJSONData(mergedTierGraphObj);

      return mergedDTO;

    }catch(Exception ex){
      logger.error("Exception {} -> ", ex);
    }

    return null;
  }

  /*
   * Merging all data center's data into a single object without any aggregation.
   * @param tierInfoDataList list of data center data.
   * 
   */
  public TierInfoDataDTO mergeNodeInfo(ArrayList<TierInfoDataDTO> tierInfoDataList, MultivaluedMap<String, String> queryParam)
  {
    return mergeNodeInfo(tierInfoDataList, queryParam, null);
  }

  /*
   * Merging all data center's data into a single object without any aggregation and with tier mapping merging done by the "group" function.
   * @param tierInfoDataList list of data center data.
   * 
   */
  public TierInfoDataDTO mergeNodeInfo(ArrayList<TierInfoDataDTO> tierInfoDataList, MultivaluedMap<String, String> queryParam, EDReqDTO edReqDTO)
   {
    try
    {
      if(tierInfoDataList == null || tierInfoDataList.size() == 0)
       return null;
      
      TierInfoDataDTO dto = null; 
      String requestType = queryParam.getFirst(KPIConstants.REQUEST_TYPE);
      String btCategory = queryParam.getFirst(KPIConstants.BT_CATAGORY);
      // Both fields must be set before initPropertyFiles, which builds its file paths from them.
      // An absent GLOBAL_RENAMING counts as true, and any value other than "true" in any case
      // gives false.
      flowmap = (queryParam.getFirst(KPIConstants.FLOWMAP_NAME) == null)?"default":queryParam.getFirst(KPIConstants.FLOWMAP_NAME);
      globalMapping = (queryParam.getFirst(KPIConstants.GLOBAL_RENAMING) == null)?true:Boolean.parseBoolean(queryParam.getFirst(KPIConstants.GLOBAL_RENAMING));
      logger.debug("Request Type {}, btCategory = {}",requestType, btCategory);
      initPropertyFiles();
      
      // From here on, storeTopTrans is handled exactly as BTTableData, including in group and
      // postProcess.
      if(requestType != null && requestType.equals("storeTopTrans"))
        requestType = "BTTableData"; 
      
      HashMap<String, TierNodeInfo> duplicateNodesInList = null;
      
      // Duplicates are looked for only when no request type is given. Otherwise null is passed on.
      if(requestType == null) 
        duplicateNodesInList = findDuplicateNodeInList(tierInfoDataList); //finding duplicate node in list
      
      // This runs after initPropertyFiles, so the node stamping sees the loaded mapping, grouping
      // and coordinate properties.
      setDCNameInNode(tierInfoDataList, queryParam, duplicateNodesInList);
 
      dto = tierInfoDataList.get(0);
      for(int i=0; i<tierInfoDataList.size() ; i++){
        dto = tierInfoDataList.get(i);
        if(dto != null)
          break;
      }
      
     if(dto == null)
       return dto;
     // The first non-null DTO becomes the merge target. It is grouped with itself, with the extra
     // true argument, before any other entry is folded in.
     dto.group(dto, tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory, true);

     // The loop starts just after the target's position as found by indexOf.
     for(int i=tierInfoDataList.indexOf(dto)+1; i< tierInfoDataList.size() ; i++){
        TierInfoDataDTO tobeMergedDTO = tierInfoDataList.get(i);
        dto.group(tobeMergedDTO, tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory);
     }

      //Post processing data
      dto.postProcess(requestType, btCategory);
      return dto;
    }catch(Exception ex){
      logger.error("printStackTrace -> ", ex);
    }

    return null;
  }

  /**
   * The first node seen with a given name enters the set, and every later repeat overwrites the
   * map entry, so the value is the last occurrence. For example, "A" in DC1 and DC2 maps to DC2's
   * node. Names found once are absent from the map.
   */
  public HashMap<String, TierNodeInfo> findDuplicateNodeInList(ArrayList<TierInfoDataDTO> tierInfoDataList) 
  {
    HashSet<String> nodeNames = new HashSet<String>();
    HashMap<String, TierNodeInfo> duplicateNodes = new HashMap<String, TierNodeInfo>();
    
    for(int i=0; i<tierInfoDataList.size(); i++)
    {
      ExtendedTierJSONData graphData = tierInfoDataList.get(i) == null ? null : tierInfoDataList.get(i).getExtTierJSONData();
      if(graphData == null)
        continue;
      
      ArrayList<TierNodeInfo> nodeData = graphData.getNodeInfo();
      
      for(int j = 0; j < nodeData.size(); j++)
      {
        TierNodeInfo nodeInfo = nodeData.get(j);
        
        String nodeName = nodeInfo.getActualTierName();
        if(!nodeNames.add(nodeName))
        {
          duplicateNodes.put(nodeName, nodeInfo);
        }
      }
    }
    
    return duplicateNodes;
  }
  
  private void setDCNameInNode(ArrayList<TierInfoDataDTO> tierInfoDataList, MultivaluedMap<String, String> queryParam) 
  {
    setDCNameInNode(tierInfoDataList, queryParam, null);
  }
  
  
  /**
   * An exception ends the loop. DTOs after the failing one are not stamped, while the merge in
   * mergeNodeInfo still goes on.
   */
  private void setDCNameInNode(ArrayList<TierInfoDataDTO> tierInfoDataList, MultivaluedMap<String, String> queryParam, HashMap<String, TierNodeInfo> duplicateNodes) 
  {
    try { 
    String requestType = queryParam.getFirst(KPIConstants.REQUEST_TYPE);
    String btCategory = queryParam.getFirst(KPIConstants.BT_CATAGORY);
    logger.debug("Request Type {}",requestType);
                        
        for(int i=0; i<tierInfoDataList.size() ; i++)
        {
          TierInfoDataDTO dto = tierInfoDataList.get(i);

          if(dto != null && dto.getExtTierJSONData() != null)
          {
            dto.setDCNameInNode(tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory, duplicateNodes);
          }
        }
    } catch(Exception e) {
      logger.error("Exception {}", e);
    }
    
  }

  void initPropertyFiles()
  {
    logger.debug("Method called.");
    InputStream mappingStream = null;
    InputStream cordinateStream = null;
    InputStream groupingStream = null;
    String tierMappingFileName = null;
    File mappingFile = null;
    File groupMappingFile = null;
    
    try
    {
        //Load Tier Mapping file 
       if(globalMapping)
          tierMappingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/default"+"/TierMapping.properties";
       else
          tierMappingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/"+flowmap+"/TierMapping.properties";
          
        mappingFile = new File(tierMappingFileName);
        if (mappingFile.exists() && isInFlowmapsDir(mappingFile)) 
        {
            mappingStream = new FileInputStream(mappingFile);
            tierMappingProp.load(mappingStream);
        }  
        else //try with default partition
        {
          // The fallback uses the flowmap's first segment, so "site1/view2" falls back to "site1".
          // Without "/", the same path is tried a second time.
          String defaultflowmap = flowmap;
          if(flowmap.indexOf("/") != -1){
            String[] arr = flowmap.split("/");
            defaultflowmap = arr[0];
          }
          tierMappingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/"+defaultflowmap+"/TierMapping.properties";
          mappingFile = new File(tierMappingFileName);
          if (mappingFile.exists() && isInFlowmapsDir(mappingFile)) 
          {
            mappingStream = new FileInputStream(mappingFile);
            tierMappingProp.load(mappingStream);
          }
        }
      
       //Load Cordinate file
       String tierCordinatelFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/"+flowmap+"/TierCoordinates.properties";
       File cordinateFile = new File(tierCordinatelFileName);

       if (cordinateFile.exists() && isInFlowmapsDir(cordinateFile)) 
       {
         cordinateStream = new FileInputStream(cordinateFile);
         tierCordinateProp.load(cordinateStream);
       }
       else //try with default partition
       {
          String defaultflowmap = flowmap;
          if(flowmap.indexOf("/") != -1){
            String[] arr = flowmap.split("/");
            defaultflowmap = arr[0];
          }
          tierCordinatelFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/"+defaultflowmap+"/TierCoordinates.properties";
          cordinateFile = new File(tierCordinatelFileName);
          if (cordinateFile.exists() && isInFlowmapsDir(cordinateFile)) 
          {
            cordinateStream = new FileInputStream(cordinateFile);
            tierCordinateProp.load(cordinateStream);
          }
       }

       //Load Tier Grouping mapping file if exists
       String tierGroupingFileName = Config.getWorkPath() + "/webapps/.flowmapsAll/"+flowmap+"/TierGroupMapping.properties";
       groupMappingFile = new File(tierGroupingFileName);
       if (groupMappingFile.exists() && isInFlowmapsDir(groupMappingFile)) 
       {
         groupingStream = new FileInputStream(groupMappingFile);
         tierGroupingProp.load(groupingStream);
       }
        
      logger.debug(" Tier Mapping FileName = {}, Tier Grouping FileName = {}, globalMapping = {}",tierMappingFileName,tierGroupingFileName,globalMapping);
    }catch(Exception ex){
      logger.error("Exception {}", ex);
    }finally{
      // Streams are closed only after all three loads. An exception midway still closes those
      // already opened.
      for(InputStream stream : new InputStream[] { mappingStream, cordinateStream, groupingStream })
      {
        try
        {
          if(stream != null)
            stream.close();
        }catch(IOException ex){
          logger.error("Exception {}", ex);
        }
      }
    }

  }

  /**
   * Both paths are canonicalized, so ".." segments and links are resolved before the check. The
   * file must sit strictly below the base directory; a flowmap such as "../x" resolves outside it
   * and is not loaded. An IOException reaches initPropertyFiles' handler and skips the remaining
   * loads.
   */
  private static boolean isInFlowmapsDir(File file) throws IOException
  {
    File baseDir = new File(Config.getWorkPath() + "/webapps/.flowmapsAll").getCanonicalFile();
    return file.getCanonicalPath().startsWith(baseDir.getPath() + File.separator);
  }

}
