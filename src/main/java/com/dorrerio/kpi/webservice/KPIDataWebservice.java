/*
 * Exposes the KPI endpoints under /ISKPIWebService as JAX-RS resources. Nearly every handler reads
 * the request's query parameters from the injected UriInfo, passes them to a fresh KPIDataClient
 * and returns that result as the response body. The tierInfo GET first builds its request object
 * from the nodeinfo and cctx headers, then joins the POST path in tierInfo. Some handlers catch
 * failures and answer with an empty string or null; others let exceptions reach the container. The
 * printInfo, setconfig and cache endpoints work on process-wide state held by ISStartupListener,
 * KPILog and EDConfig instead of calling a client.
 */
package com.dorrerio.kpi.webservice;

import com.dorrerio.kpi.bean.EDReqDTO;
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
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.FetchCctxFromHeader;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.execDashboard.AppTierDetails;
import pac1.Bean.execDashboard.EDConfig;

@Path("/ISKPIWebService")
public class KPIDataWebservice 
{
		private static final Logger logger = LogManager.getLogger(KPIDataWebservice.class);		
		
		/**
		 * Injected per request by the JAX-RS runtime; each handler reads its query parameters from
		 * it at call time.
		 */
		@Context
		private UriInfo info;
		
		/* Request Headers */
		@Context
		HttpServletRequest requestContext;
		
		/**
		 * Plain-text flowpath report. Any failure in the client is logged and answered with an
		 * empty string by flowpathReport.
		 */
		@GET
		@Path("/ddrFlowpath")
		@Produces("text/plain")
		public Object getFlowPathData()
		{
    		  logger.debug("ddrFlowpath");		
    		  MultivaluedMap<String, String> queryParam = info.getQueryParameters();		  
    		  return flowpathReport(queryParam);
		}

		/**
		 * The runtime binds the JSON body to EDReqDTO and it is passed on unchanged, unlike the
		 * GET form, which builds its own.
		 */
		@POST
    @Path("/tierInfo")
    @Produces("application/json")
		public Object getTierStatusData(EDReqDTO edReqDTO)
		{
  		logger.debug("POST");		
  		MultivaluedMap<String, String> queryParam = info.getQueryParameters();		  
  		return tierInfo(queryParam, edReqDTO);
		}

		
		/**
		 * GET form of tierInfo. A GET has no body, so the request object is assembled from
		 * headers.
		 */
		@GET
		@Path("/tierInfo")
		@Produces("application/json")
		public Object getTierStatusDataGet()
		{
  		logger.debug("Get");
  		MultivaluedMap<String, String> queryParam = info.getQueryParameters();
  		String encodeNodeInfo = requestContext.getHeader("nodeinfo");
  		
  		EDReqDTO edReqDTO = new EDReqDTO();
  		// Without a nodeinfo header, the encoded node info of the DTO stays unset.
  		if(encodeNodeInfo != null)
  		  edReqDTO.setEncodeNodeInfo(encodeNodeInfo);
  		
  		// Flags the DTO as coming from the GET endpoint; the POST path does not set this flag
  		// here.
  		edReqDTO.setGetCall(true);
  		// Returns null when there is no cctx header; otherwise it returns a copy of the parameters
  		// whose pk is taken from the header, so pk=1 with cctx {"pk":"7"} becomes pk=7. An
  		// exception from parsing the header is thrown from here, outside tierInfo's try.
  		MultivaluedMap<String, String> newMultiValuedMapWithPK = FetchCctxFromHeader.createNewMultiValuedMapWithPK(queryParam, requestContext.getHeader("cctx"));
  		if(newMultiValuedMapWithPK != null)
  		  return tierInfo(newMultiValuedMapWithPK, edReqDTO);

  		// With no cctx header, the query parameters go through as received.
  		return tierInfo(queryParam, edReqDTO);
		}
		
		@GET
		@Path("/storeInfo")
		@Produces("application/json")
		public Object getGeoMapData()
		{
    		  logger.debug("Get");		
    		  MultivaluedMap<String, String> queryParam = info.getQueryParameters();		  
    		  // There is no try here, so an exception from the client reaches the container.
    		  return new KPIDataClient().getStoreStatusData(queryParam);
		}
		
		@POST
    @Path("/saveAppTierJson")
    @Consumes("application/json")
    @Produces("application/json")
    public Object saveAppTierJson(Map<String,AppTierDetails> inputMap) 
    {
        logger.debug("Post");
        MultivaluedMap<String, String> queryParam = info.getQueryParameters();      
        // Uses the two-argument overload of the storeInfo client call, which passes the posted map
        // of AppTierDetails along with the query parameters.
        return new KPIDataClient().getStoreStatusData(queryParam, inputMap);
    }
		
		/**
		 * Any exception is logged and turned into an empty string, so this method always returns a
		 * body.
		 */
		private Object flowpathReport(MultivaluedMap<String, String> queryParam)
		{
		  try{
    	    logger.debug("param{}",queryParam);
    		  return new KPIDataClient().getFlowPathReportData(queryParam);
		  }catch(Exception ex){
  	     logger.error("Exception - {}", ex);
		  }
		  return "";
		}


		/**
		 * Overload for callers without a request object; it forwards null as the EDReqDTO.
		 */
		private Object tierInfo(MultivaluedMap<String, String> queryParam)
		{
		  return tierInfo(queryParam, null);
		}
		
		/**
		 * Shared by both tierInfo endpoints. A failure is logged and yields null, which JAX-RS
		 * sends as a response without a body.
		 */
		private Object tierInfo(MultivaluedMap<String, String> queryParam, EDReqDTO edReqDTO)
		{
		  try{
    	    logger.debug("param{}",queryParam);
    		  return new KPIDataClient().getTierStatusData(queryParam, edReqDTO);
		  }catch(Exception ex){
  	     logger.error("Exception - {}", ex);
		  }
		  return null;
		}
		
		
		/**
		 * The POST and GET forms of kpiInfo both end in getKpidata with only the query parameters;
		 * no request body is read.
		 */
		@POST
		@Path("/kpiInfo")
		@Produces("application/json")
		public Object getKPIData()
		{
		    MultivaluedMap<String, String> queryParam = info.getQueryParameters();
		    
		    logger.debug("param{}",queryParam);
		    return new KPIDataClient().getKpidata(queryParam);
		}
		
		
		@GET
		@Path("/kpiInfo")
		@Produces("application/json")
		public Object getKPIDataGet()
		{
		    MultivaluedMap<String, String> queryParam = info.getQueryParameters();
		    
	        // Goes through kpiInfo, which only adds debug logging before making the same client
	        // call.
	        return kpiInfo(queryParam); 
		}
		
		private Object kpiInfo(MultivaluedMap<String, String> queryParam)
		{
		    logger.debug("param{}",queryParam);
	        return new KPIDataClient().getKpidata(queryParam); 
		}
		

		/**
		 * Both compareInfo methods make the same call, and neither catches exceptions from the
		 * client.
		 */
		@POST
		@Path("/compareInfo")
		@Produces("application/json")
		public Object getCompareData()
		{
			MultivaluedMap<String, String> queryParam = info.getQueryParameters();
		    return new KPIDataClient().getCompareData(queryParam);
		}
		
		@GET
		@Path("/compareInfo")
		@Produces("application/json")
		public Object getCompareDataGet()
		{
			MultivaluedMap<String, String> queryParam = info.getQueryParameters();
		    return new KPIDataClient().getCompareData(queryParam);
		}

		/**
		 * Served by getKpidata, the same call as kpiInfo, so both endpoints answer alike for the
		 * same parameters.
		 */
		@POST
		@Path("/systemStatusInfo")
		@Produces("application/json")
		public Object getSystemStatusData()
		{
        MultivaluedMap<String, String> queryParam = info.getQueryParameters();
        logger.debug("param{}",queryParam);
        return new KPIDataClient().getKpidata(queryParam);
		}
		
		/**
		 * The GET form always answers an empty string, whatever the parameters.
		 */
		@GET
		@Path("/systemStatusInfo")
		@Produces("application/json")
		public String getSystemStatusDataGet()
		{
		    return "";
		}
		

    /**
     * Graphical KPI data. The POST and GET forms make the same client call, with the query
     * parameters only.
     */
    @POST
    @Path("/graphicalKPIInfo")
    @Produces("application/json")
    public Object getGraphicalKPIData()
    {
        MultivaluedMap<String, String> queryParam = info.getQueryParameters();
        return new KPIDataClient().getGraphicalKpidata(queryParam);
    }
    
    @GET
    @Path("/graphicalKPIInfo")
    @Produces("application/json")
    public  Object getGraphicalKPIDataGet()
    {
        MultivaluedMap<String, String> queryParam = info.getQueryParameters();
        return new KPIDataClient().getGraphicalKpidata(queryParam);
    }
		
		@GET
    @Path("/DCInfo")
    @Produces("application/json")
    public Object getDCInfo()
    {
      // The client call takes no input from the request.
      return new KPIDataClient().getDCInfo();
    }
	
		
     /**
      * Diagnostic endpoint: builds one TierInfoDataDTO per comma-separated dcName and shows the
      * list before and after sorting with the KPI common object's tier comparator.
      */
     @GET
     @Path("/printInfo")
     @Produces("text/plain")
    public String printInfo()
    {
		  try
		  {
		    StringBuilder responseObj = new StringBuilder();
		    MultivaluedMap<String, String> queryParam = info.getQueryParameters();
		    // When dcName is missing, getFirst returns null and split throws, so the catch below
		    // answers an empty string. For example, dcName=DC2,DC1 gives two DTOs, DC2 then DC1.
		    String[] dcName = queryParam.getFirst("dcName").split(",");
		    
		    ArrayList<TierInfoDataDTO> dataList = new ArrayList<TierInfoDataDTO>();
		    
		    TierInfoDataDTO dto = null;
		    
		    
		    for(int i=0; i<dcName.length; i++)
		    {
		      dto = new TierInfoDataDTO();
		      dto.setDCName(dcName[i]);
		      dataList.add(dto);
		    }
		    
		    // init runs on every call before the data-center map is read, so the listed keys
		    // reflect a fresh init.
		    ISStartupListener.getKPICommonobj().init();
		   
        responseObj.append("DC's List: "+ISStartupListener.getKPICommonobj().getHmKPIDataCenters().keySet());

        responseObj.append("BeforSort: "+dataList+"<br>");
        // Sorts in place. Only setDCName was called on these DTOs, so that name is the only field
        // set. toString prints DCName and TRNum, which makes any change of order visible.
        Collections.sort(dataList,ISStartupListener.getKPICommonobj().getTierInfoComparator());
        responseObj.append("AfterSort: "+dataList);
        
        return responseObj.toString();
		  }catch(Exception ex){
		    logger.error("printStackTrace -> ", ex);
		  }
		  
		  return "";
    }

     
    @GET
    @Path("/setconfig")
    @Produces("text/html")
    public Object setConfig()
    {
     try
     {
      StringBuilder responseObj = new StringBuilder();
      MultivaluedMap<String, String> queryParam = info.getQueryParameters();

      String level = queryParam.getFirst("level");
      
      // Maps -1, 0, 1, 2 and 3 to OFF, SEVERE, WARNING, INFO and FINE. A missing level or any
      // other value changes nothing and puts "Unknown Option" in responseObj. For example, level=2
      // sets INFO and leaves responseObj empty.
      if("-1".equals(level))
     	KPILog.setLevel(Level.OFF);
      else if("0".equals(level))
     	KPILog.setLevel(Level.SEVERE);
      else if("1".equals(level))
     	KPILog.setLevel(Level.WARNING);
      else if("2".equals(level))
     	KPILog.setLevel(Level.INFO);
      else if("3".equals(level))
     	KPILog.setLevel(Level.FINE);
      else
     	responseObj.append("Unknown Option");

     return responseObj; 
     }catch(Exception ex){
    	  logger.error("printStackTrace -> ", ex);
     }    
     return "";
    }

    /**
     * Cache control by POST: enableCache is handed to ISStartupListener as given, and clearCache=1
     * clears the cached data-center map.
     */
    @POST
    @Path("/cache")
    @Produces("application/json")
    public Object setCacheEnablePost() {
      logger.debug("setCacheEnablePost Post");
      MultivaluedMap<String, String> queryParam = info.getQueryParameters();
      
      String optionForCache = queryParam.getFirst(KPIConstants.IS_ENABLE_CACHE);
      
      if(optionForCache != null) {
        ISStartupListener.setIsCacheEnable(optionForCache);
      }
      optionForCache = queryParam.getFirst(KPIConstants.IS_CLEAR_CACHE);
      
      // Only the exact value 1 clears the map, and nothing happens while the map has never been
      // created.
      if(optionForCache != null && optionForCache.equals("1")) {
      if(ISStartupListener.getKPICacheObj().KPIDCMap != null) {
        // The map's text is saved before clear(); otherwise the saved snapshot would show an
        // already emptied map.
        ISStartupListener.setClearedDataFromCache(ISStartupListener.getKPICacheObj().KPIDCMap.toString());
        ISStartupListener.getKPICacheObj().KPIDCMap.clear();
      }
      }
      
      // Returns the last saved snapshot, which may come from an earlier request when this one
      // cleared nothing.
      return ISStartupListener.getClearedDataFromCache();
    }  
    
    /**
     * GET form of the cache endpoint. It adds two extras, printCache and the executive-dashboard
     * debug level, both handled after any clear.
     */
    @GET
    @Path("/cache")
    @Produces("application/json")
    public Object setCacheEnableGet() {
      
      MultivaluedMap<String, String> queryParam = info.getQueryParameters();
      logger.debug("setCacheEnablePost Post param = {}",queryParam);
      
      if(queryParam.getFirst(KPIConstants.IS_ENABLE_CACHE) != null) {
        ISStartupListener.setIsCacheEnable(queryParam.getFirst(KPIConstants.IS_ENABLE_CACHE));
      }
      
      if(queryParam.getFirst(KPIConstants.IS_CLEAR_CACHE) != null && 
                queryParam.getFirst(KPIConstants.IS_CLEAR_CACHE).equals("1")) {
       if(ISStartupListener.getKPICacheObj().KPIDCMap != null) {
        ISStartupListener.setClearedDataFromCache(ISStartupListener.getKPICacheObj().KPIDCMap.toString());
        ISStartupListener.getKPICacheObj().KPIDCMap.clear();
       }
       }
      
      // Any printCache value returns the current map as text and skips the debug-level step. After
      // a clear in the same request, it shows the emptied map.
      if(queryParam.getFirst("printCache") != null) {
        return ISStartupListener.getKPICacheObj().KPIDCMap.toString();
      }
      
      // When edLoadConfig is present, Config.ini is reloaded first, which sets the level from the
      // file; the query's edDebugLevel then overrides it, so edDebugLevel=2 ends at 2 either way.
      // A non-numeric value makes parseInt throw, and nothing here catches it.
      if(queryParam.getFirst(KPIConstants.EDCONFIG_DEBUGLEVEL) != null) {
        if(queryParam.getFirst(KPIConstants.EDCONFIG_LOAD) != null)
         EDConfig.loadConfig();
        EDConfig.setDebugLevel(Integer.parseInt(queryParam.getFirst(KPIConstants.EDCONFIG_DEBUGLEVEL)));
      }  
      return ISStartupListener.getClearedDataFromCache();
    } 
    
    /*
     * this service is used for fetching transaction data of DC
     */
    @GET
    @Path("/transInfo")
    @Produces("application/json")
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
        
        // Copies each query value into TransQueryParam. Absent parameters stay null, and no
        // defaults are applied here.
        TransQueryParam inputParam = new TransQueryParam();
        
        inputParam.setDc(dc);
        inputParam.setStartTime(startTime);
        inputParam.setEndTime(endTime);
        inputParam.setTier(tier);
        inputParam.setTx(tx);
        inputParam.setViewBy(viewBy);
        inputParam.setMode(mode);
        
        logger.debug("Parameters passed ={}",inputParam);
        // The request's absolute URI is passed along with the parameters.
        return new KPIDataClient().getTransInfoData(inputParam, info.getAbsolutePath());
      } catch(Exception e) {
        logger.error("Exception : ",e );
      }
        // Reached only after a logged exception.
        return null;
    }
}
