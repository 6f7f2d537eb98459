package com.dorrerio.kpi.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.TierInfoDataDTO;

/**
 * Merges the per-data-center TierInfoDataDTOs into one result. Tier renaming, grouping and
 * coordinate properties come from the requested flowmap's directory.
 */
public class TierInfoDataDTOMerge {
  
  private static final Logger logger = LogManager.getLogger(TierInfoDataDTOMerge.class);
	private boolean globalMapping = true;
	String flowmap = "default";
	
	Properties tierMappingProp = new Properties();
	Properties tierGroupingProp = new Properties();
	Properties tierCordinateProp = new Properties();

  public Object getResponse() {
    return null;
  }
  
  public TierInfoDataDTO mergeNodeInfo(ArrayList<TierInfoDataDTO> tierInfoDataDTOs, MultivaluedMap<String, String> queryParams) {
    try {
      if(tierInfoDataDTOs == null || tierInfoDataDTOs.size() == 0)
        return null;
      
      String requestType = queryParams.getFirst(KPIConstants.REQUEST_TYPE);
      String btCategory = queryParams.getFirst(KPIConstants.BT_CATAGORY);
      
      // A missing flowmap name means "default". A missing global-renaming flag means true, which
      // reads the mapping from the default directory.
      flowmap = queryParams.getFirst(KPIConstants.FLOWMAP_NAME) == null ? "default" : queryParams.getFirst(KPIConstants.FLOWMAP_NAME);
      globalMapping = queryParams.getFirst(KPIConstants.GLOBAL_RENAMING) == null ? true : Boolean.parseBoolean(queryParams.getFirst(KPIConstants.GLOBAL_RENAMING));
      logger.debug("Request Type {}, btCategory = {}", requestType, btCategory);
      
      // Must run before setDCNameInNode and group, since both read the three Properties objects.
      // Loading adds to these instance fields, so keys from earlier calls stay unless the new file
      // overwrites them.
      initPropertyFiles();
      
       // An "storeTopTrans" request is grouped the same way as "BTTableData".
       if(requestType != null && requestType.equals("storeTopTrans"))
         requestType = "BTTableData";
       
      setDCNameInNode(tierInfoDataDTOs, queryParams);
      
      TierInfoDataDTO tierInfoDataDTO = tierInfoDataDTOs.get(0);
      
       // use the first non-null dto as the merge target
       for(int i = 0 ; i < tierInfoDataDTOs.size() ; i++ ){
          tierInfoDataDTO = tierInfoDataDTOs.get(i);
          if(tierInfoDataDTO != null)
            break;
       }
       if(tierInfoDataDTO == null )
       	return tierInfoDataDTO;
      
      // The target is first grouped with itself. Only this self-merge passes the trailing true
      // flag.
      tierInfoDataDTO.group(tierInfoDataDTO, tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory, true);
      
      // Entries from index 1 onward are merged into the target. postProcess then runs once, after
      // every merge.
      for(int i = 1; i < tierInfoDataDTOs.size(); i++)
      {
        TierInfoDataDTO dto = tierInfoDataDTOs.get(i);
        
        tierInfoDataDTO.group(dto, tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory);
      }
      
      tierInfoDataDTO.postProcess(requestType, btCategory);
      
      return tierInfoDataDTO;
      
    } catch (Exception e) {
      // Any failure returns null rather than a partly merged DTO.
      logger.error("printStackTrace -> ",e );
    }
    
    return null;
  }
  

  
  private void setDCNameInNode(ArrayList<TierInfoDataDTO> infoDataDTO, MultivaluedMap<String, String> queryParams) {
    try {
      String requestType = queryParams.getFirst(KPIConstants.REQUEST_TYPE);
      String btCategory = queryParams.getFirst(KPIConstants.BT_CATAGORY);
      
      logger.debug("Request Type {}", requestType);
      
      for(int i = 0; i < infoDataDTO.size(); i++)
        infoDataDTO.get(i).setDCNameInNode(tierMappingProp, tierGroupingProp, tierCordinateProp, requestType, btCategory);
    
    } catch (Exception e) {
      logger.error("Exception {}", e);
    }
    
  }
  
  
  void initPropertyFiles() {
    logger.debug("Method called.");
    try {
      String mappingFileName;
      
      // With global mapping on, the default directory's TierMapping.properties is used whatever
      // flowmap was requested.
      if (globalMapping) {
        mappingFileName=Config.getWorkPath() + "/webapps/.flowmapsAll/" +  "default" + "/TierMapping.properties";
      } else {
        mappingFileName=Config.getWorkPath() + "/webapps/.flowmapsAll/" +  flowmap + "/TierMapping.properties";
      }
      File tierMappingFileName = new File(mappingFileName);
      if(isInsideFlowmapsDir(tierMappingFileName) && tierMappingFileName.exists()){
      	tierMappingProp.load(new FileInputStream(tierMappingFileName));
      }else{
    	// fall back to the top-level flowmap directory
    	String tempPath = flowmap;
    	// A nested name falls back to its first segment, e.g. "east/web" reads from "east".
    	if(flowmap.indexOf("/") != -1)
    	{
    		String[] fieldValue = flowmap.split("/");
    		tempPath = fieldValue[0];
    	}
      	mappingFileName=Config.getWorkPath() + "/webapps/.flowmapsAll/" +  tempPath + "/TierMapping.properties";
      	tierMappingFileName = new File(mappingFileName);
      	if(isInsideFlowmapsDir(tierMappingFileName) && tierMappingFileName.exists()){
      		tierMappingProp.load(new FileInputStream(tierMappingFileName));
      	}
      }
      
      // The coordinates file always follows flowmap and ignores globalMapping.
      String coordinateFileName=Config.getWorkPath() + "/webapps/.flowmapsAll/" +  flowmap + "/TierCoordinates.properties";  
      File tierCoordinateFFileName = new File(coordinateFileName);
      if(isInsideFlowmapsDir(tierCoordinateFFileName) && tierCoordinateFFileName.exists()){
          tierCordinateProp.load(new FileInputStream(tierCoordinateFFileName));
      }else{
    	  // fall back to the top-level flowmap directory
    	  String tempPath = flowmap;
      	if(flowmap.indexOf("/") != -1)
      	{
      		String[] fieldValue = flowmap.split("/");
      		tempPath = fieldValue[0];
      	}
      	coordinateFileName=Config.getWorkPath() + "/webapps/.flowmapsAll/" +  tempPath + "/TierCoordinates.properties";
      	tierCoordinateFFileName = new File(coordinateFileName);
      	if(isInsideFlowmapsDir(tierCoordinateFFileName) && tierCoordinateFFileName.exists()){
      		tierCordinateProp.load(new FileInputStream(tierCoordinateFFileName));
      	}
      }
      
      
      // Grouping has no fallback to the parent directory, so a nested flowmap without its own file
      // gets no grouping.
      String GroupingFileName=Config.getWorkPath() + "/webapps/.flowmapsAll/" +  flowmap + "/TierGroupMapping.properties"; 
      File tierGroupFFileName = new File(GroupingFileName);
      if(isInsideFlowmapsDir(tierGroupFFileName) && tierGroupFFileName.exists()){
          tierGroupingProp.load(new FileInputStream(tierGroupFFileName));
      }
      logger.debug(" Tier Mapping FileName = {}, Tier Grouping FileName = {}, globalMapping = {}",mappingFileName, GroupingFileName ,globalMapping );
    } catch (Exception e) {
      logger.error("Exception {}", e);
    }
  }

  /**
   * Compares canonical paths, so a flowmap name that resolves outside .flowmapsAll through ".." or
   * links is never loaded.
   */
  private boolean isInsideFlowmapsDir(File file) throws IOException {
    File baseDir = new File(Config.getWorkPath() + "/webapps/.flowmapsAll/").getCanonicalFile();
    return file.getCanonicalFile().toPath().startsWith(baseDir.toPath());
  }

}
