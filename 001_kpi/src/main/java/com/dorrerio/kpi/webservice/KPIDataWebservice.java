package com.dorrerio.kpi.webservice;

import com.dorrerio.kpi.bean.TransQueryParam;
import com.dorrerio.kpi.client.KPIDataClient;
import com.dorrerio.kpi.config.KPILog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.execDashboard.AppTierDetails;
import pac1.Bean.execDashboard.EDConfig;

@Path("/ISKPIWebService")
public class KPIDataWebservice {
    private static final Logger logger = LogManager.getLogger(KPIDataWebservice.class);
    @Context private UriInfo info;
    @Context HttpServletRequest requestContext;
    
    
    @GET
    @Path("/storeInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getGeoMapData() 
    {
      logger.debug("Get");
      MultivaluedMap<String, String> param = info.getQueryParameters();
      return new KPIDataClient().getStoreStatusData(param);
    
    }
   @POST
   @Path("/saveAppTierJson")
   @Consumes(MediaType.APPLICATION_JSON)
   @Produces(MediaType.APPLICATION_JSON) 
   public Object saveAppTierJson(Map<String, AppTierDetails> map)    
   {
    logger.debug("Post");
    MultivaluedMap<String, String> param = info.getQueryParameters();
    return new KPIDataClient().getStoreStatusData(param, map);

   }
   @POST
    @Path("/kpiInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getKPIData() 
    {
      String param="";
      MultivaluedMap<String, String> paramMap = info.getQueryParameters();
      logger.debug("param{}", paramMap);
      return new KPIDataClient().getKpidata(paramMap);
    }
   @GET
    @Path("/kpiInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getKPIDataGet()    
   {
    return kpiInfo(info.getQueryParameters());
   }
    
    private Object kpiInfo(MultivaluedMap<String,String> paramMap)
    {
      String param="";      
      logger.debug("param{}", paramMap);      
      return new KPIDataClient().getKpidata(paramMap);
    }
    
   @POST
    @Path("/compareInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getCompareData() 
    {
      MultivaluedMap<String, String> paramMap = info.getQueryParameters();
      String param="";
      return new KPIDataClient().getCompareData(paramMap);
    }
   @GET 
    @Path("/compareInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getCompareDataGet()    
   {
    MultivaluedMap<String, String> paramMap = info.getQueryParameters();
    String param="";
    return new KPIDataClient().getCompareData(paramMap);
   }
   @POST
    @Path("/systemStatusInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getSystemStatusData() 
    {
      MultivaluedMap<String, String> paramMap = info.getQueryParameters();
      logger.debug("param{}", paramMap);
      String param="";
      return new KPIDataClient().getKpidata(paramMap);
    }
   @GET 
    @Path("/systemStatusInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public String getSystemStatusDataGet()    
   {
    String data = "";
    return data;
   }
   @POST
    @Path("/graphicalKPIInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getGraphicalKPIData() 
    {
      MultivaluedMap<String, String> paramMap = info.getQueryParameters();
      String param="";
      return new KPIDataClient().getGraphicalKpidata(paramMap);
    }
   @GET 
    @Path("/graphicalKPIInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getGraphicalKPIDataGet()    
   {
    MultivaluedMap<String, String> paramMap = info.getQueryParameters();
    String param="";
    return new KPIDataClient().getGraphicalKpidata(paramMap);
   }
    
    @GET 
    @Path("/DCInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getDCInfo()    
   {
    MultivaluedMap<String, String> paramMap = info.getQueryParameters();
    String param="";
    return new KPIDataClient().getDCInfo();
   }
    
    @GET 
    @Path("/printInfo")
    @Produces({MediaType.TEXT_PLAIN})
    public String printInfo()    
    {
     try
     {
       StringBuilder sb = new StringBuilder();
       MultivaluedMap<String, String> paramMap = info.getQueryParameters();
       String dcList_ = paramMap.getFirst("dcName");
       String[] dcnameArr = dcList_.split(",");
       ArrayList<TierInfoDataDTO> tierInfoArr = new ArrayList<>();
       TierInfoDataDTO TierInfoObj = null;  
       for(int i=0; i<dcnameArr.length; i++){
           TierInfoObj = new TierInfoDataDTO();
           TierInfoObj.setDCName(dcnameArr[i]);
           tierInfoArr.add(TierInfoObj);
       }
        ISStartupListener.getKPICommonobj().init();// init KPI Common object
        sb.append("DC's List: "+ISStartupListener.getKPICommonobj().getHmKPIDataCenters().keySet());
        sb.append("BeforSort: "+tierInfoArr+"<br>");
        Collections.sort(tierInfoArr, ISStartupListener.getKPICommonobj().getTierInfoComparator());
        sb.append("AfterSort: "+tierInfoArr);
        return sb.toString();
     }
     catch(Exception e)
     {
       logger.error("printStackTrace -> ", e);
       return "";
     } 
   }
   
   
    
    // this method is to set the debug level 
    @GET 
    @Path("/setconfig")
    @Produces({MediaType.TEXT_HTML})
    public Object setConfig()    
   {
    try
    {
      StringBuilder sb = new StringBuilder();
      MultivaluedMap<String, String> paramMap = info.getQueryParameters();
      String level = paramMap.getFirst("level");
      
      if("-1".equals(level))
      {
        KPILog.setLevel(Level.OFF);
      }
      else if("0".equals(level))
      {
        KPILog.setLevel(Level.SEVERE);
      }
      else if("1".equals(level))
      {
        KPILog.setLevel(Level.WARNING);
      }
      else if("2".equals(level))
      {
        KPILog.setLevel(Level.INFO);
      }
      else if("3".equals(level))
      {
        KPILog.setLevel(Level.FINE);
      }
      else
      {
        sb.append("Unknown Option");
      }
      return sb;
    }
    catch(Exception e)
    {
      logger.error("printStackTrace -> ", e);
      return "";
    }
    
   }
   
   @POST
    @Path("/cache")
    @Produces({MediaType.APPLICATION_JSON})
    public Object setCacheEnablePost()    
   {
     logger.debug("setCacheEnablePost Post");
     MultivaluedMap<String, String> paramMap = info.getQueryParameters();
     if(paramMap.getFirst(KPIConstants.IS_ENABLE_CACHE) != null) // set Get Cache Data
         ISStartupListener.setIsCacheEnable(paramMap.getFirst(KPIConstants.IS_ENABLE_CACHE));
     if(paramMap.getFirst(KPIConstants.IS_CLEAR_CACHE) != null && paramMap.getFirst(KPIConstants.IS_CLEAR_CACHE).equals("1"))
     {
        if(ISStartupListener.getKPICacheObj().KPIDCMap != null)
        {  
            ISStartupListener.setClearedDataFromCache(ISStartupListener.getKPICacheObj().KPIDCMap.toString());//To Get Cleared Data
            ISStartupListener.getKPICacheObj().KPIDCMap.clear();// Cleared Data From Cache
        }    
     }
     return ISStartupListener.getClearedDataFromCache();
    
   }
   
   @GET
    @Path("/cache")
    @Produces({MediaType.APPLICATION_JSON})
    public Object setCacheEnableGet()    
   {
     MultivaluedMap<String, String> paramMap = info.getQueryParameters();
     logger.debug("setCacheEnablePost Post param = {}", paramMap);
     if(paramMap.getFirst(KPIConstants.IS_ENABLE_CACHE) != null) // set Get Cache Data
         ISStartupListener.setIsCacheEnable(paramMap.getFirst(KPIConstants.IS_ENABLE_CACHE));
     if(paramMap.getFirst(KPIConstants.IS_CLEAR_CACHE) != null && paramMap.getFirst(KPIConstants.IS_CLEAR_CACHE).equals("1"))
     {
        if(ISStartupListener.getKPICacheObj().KPIDCMap != null)
        {  
            ISStartupListener.setClearedDataFromCache(ISStartupListener.getKPICacheObj().KPIDCMap.toString());//To Get Cleared Data
            ISStartupListener.getKPICacheObj().KPIDCMap.clear();// Cleared Data From Cache
        }    
     }
     
     if(paramMap.getFirst("printCache") != null){
         return ISStartupListener.getKPICacheObj().KPIDCMap.toString();
     }
     
     if(paramMap.getFirst(KPIConstants.EDCONFIG_DEBUGLEVEL) != null){    
        if(paramMap.getFirst(KPIConstants.EDCONFIG_LOAD) != null){
             EDConfig.loadConfig();
        }
        EDConfig.setDebugLevel(Integer.parseInt(paramMap.getFirst(KPIConstants.EDCONFIG_DEBUGLEVEL)));
     }
     
     return ISStartupListener.getClearedDataFromCache();
    
   }
   @GET 
    @Path("/transInfo")
    @Produces({MediaType.APPLICATION_JSON})
    public Object getDCTransactionData(@QueryParam("tier") String tier,
                                       @QueryParam("dc") String dc,
                                       @QueryParam("startTime") String startTime,
                                       @QueryParam("endTime") String endTime,
                                       @QueryParam("tx") String tx,
                                       @QueryParam("mode") String mode,
                                       @QueryParam("viewBy") String viewBy)
    {
      try {
        logger.debug("service called.");
        TransQueryParam transQueryParam = new TransQueryParam();
        transQueryParam.setDc(dc);
        transQueryParam.setStartTime(startTime);
        transQueryParam.setEndTime(endTime);
        transQueryParam.setTier(tier);
        transQueryParam.setTx(tx);
        transQueryParam.setViewBy(viewBy);
        transQueryParam.setMode(mode);
        logger.debug("Parameters passed ={}", transQueryParam);
        String uri= "";
        return new KPIDataClient().getTransInfoData(transQueryParam, info.getAbsolutePath());
      } catch (Exception e) {
        logger.error("Exception : ", e);
      }
      return null;
    }
}
