/*
 * Fetches KPI, tier-status, compare, flow-path, store and transaction data from one or more remote
 * dashboard servers over JAX-RS (Jersey) REST calls, and posts a KPI snapshot to a remote
 * endpoint. Data-center addresses come from shared maps held by ISStartupListener, keyed by name,
 * and a caller-supplied query map names the data centers and carries the request options. Before
 * each call, addQueryParam rewrites that map for one data center, filling in its run number, its
 * name and its own tier filters from the map built by initDCTiersFilterMap. Multi-center methods
 * build one task per data center, run the tasks on a fixed pool sized to the name count, collect
 * the results, and on the cached tier-info path also store them in a shared cache. Failures are
 * mostly logged and turned into null, an empty string or a partial list rather than thrown. The
 * fields param, dcTierFilterMap and transQueryparam hold per-instance state, so worker tasks
 * create their own KPIDataClient.
 */
package com.dorrerio.kpi.client;

import com.dorrerio.kpi.bean.EDReqDTO;
import com.dorrerio.kpi.bean.NodeInfoData;
import com.dorrerio.kpi.bean.TierInfoDataDTOMerge;
import com.dorrerio.kpi.bean.TransQueryParam;
import com.dorrerio.kpi.config.KPIConfig;
import com.dorrerio.kpi.utils.KPIDataUtils;
import com.dorrerio.kpi.webservice.ISStartupListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.message.GZipEncoder;

import pac1.Bean.Config;
import pac1.Bean.HttpsRequestResolver;
import com.dorrerio.kpi.config.DataCenterInfo;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.CommonInfoDataDTO;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.KPI.dto.TransInfoJSONDataDTO;
import pac1.Bean.execDashboard.AppTierDetails;
import pac1.Bean.execDashboard.ExtendedGraphicalKPI;

public class KPIDataClient
{
  private final static Logger logger = LogManager.getLogger(KPIDataClient.class);
  /**
   * Maps a data-center name to (filter key -> comma-joined filter values with the "DC." prefix
   * removed). It is built at most once, by initDCTiersFilterMap, and is never rebuilt after it
   * becomes non-null; transient keeps it out of Java serialization.
   */
  private transient HashMap<String, HashMap<String, String>> dcTierFilterMap = null;
  /**
   * Config key whose value restCall parses as the connect timeout in milliseconds.
   */
  private static final String timeOutKey = "ED_CONNECTION_TIMEOUT";
  /**
   * Query map given at construction; executeThreadPool hands it to each worker client so those
   * clients build their filter maps from it.
   */
  MultivaluedMap<String, String> param = null;
  /**
   * Set by getTransInfoData and read by getTransInfoDataDTO and addQueryParamForTransInfo, so it
   * must be set before either runs, and overlapping calls on one instance would share it.
   */
  TransQueryParam transQueryparam=null;

  // Disables SSL verification for HTTPS connections
  static {
    // Runs once, when the class is initialised, before any instance exists.
    HttpsRequestResolver.disableSslVerification();
  }

  /**
   * Leaves param and the filter map null; getFilteredHMap builds the map later from whatever query
   * it is given.
   */
  public KPIDataClient()
  {
   
  }
  
  
  /**
   * Builds the tier filter map right away from param, so later calls on this client reuse those
   * filters.
   */
  public KPIDataClient(MultivaluedMap<String, String> param)
  {
    this.param = param;
    initDCTiersFilterMap(param);
  }

  /**
   * When a non-null map is passed, initDCTiersFilterMap returns at once and this client uses that
   * same map object; only a null map is built from param.
   */
  public KPIDataClient(MultivaluedMap<String, String> param, HashMap<String, HashMap<String, String>> dcTierFilterMap)
  {
    this.param = param;
    this.dcTierFilterMap = dcTierFilterMap;
    initDCTiersFilterMap(param);
  }

  private static URI getBaseURI(String ipAddr, int port, String protocol)
  {
    return UriBuilder.fromUri(protocol+"//" + ipAddr + ":" + port + "/DashboardServer/RestService/").build();
  }

  /**
   * Points at a page, not a REST root, so addCompareQueryParam adds query parameters straight to
   * it with no extra path segments.
   */
  private static URI getCompareBaseURI(String ipAddr, int port, String protocol)
  {
    return UriBuilder.fromUri(protocol+"//" + ipAddr + ":" + port + "/DashboardServer/view/compareInfo.jsp").build();
  }

  private static URI getURIForDDR(String ipAddr, int port, String protocol)
  {
    return UriBuilder.fromUri(protocol+"//" + ipAddr + ":" + port + "/netdiagnostics/v1/dorrerio/netdiagnostics/ddr/").build();
  }

  /**
   * The data center is looked up by the "dcName" value only to get its protocol and parameter
   * overrides; the host and port used are the ipAddr and port arguments. An unknown name fails on
   * dcInfo and the method returns null.
   */
  public HashMap<String, CommonInfoDataDTO> poll(String ipAddr, int port, MultivaluedMap<String, String> queryParam)
  {
    logger.debug("method called{}", queryParam);
    HashMap<String, CommonInfoDataDTO> res = null;
    try
    {
      DataCenterInfo dcInfo = ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(queryParam.getFirst("dcName"));
      
      Client client = getClientBasedOnProtocol(dcInfo.getProtocol());
      
      logger.debug("Client = {}", client);
      
      WebTarget resource = addQueryParam(client.target(getBaseURI(ipAddr, port, dcInfo.getProtocol())).path("KPIWebService").path("commonInfo"), queryParam, dcInfo);
      logger.debug("URI =  {}", resource.getUri());

      // The body is read as text and then parsed by Gson into a map of DTOs, so a body that is not
      // a JSON object ends in the JsonSyntaxException branch and returns null.
      String response = resource.request().accept(MediaType.APPLICATION_JSON).get(String.class);
      
      Gson gson = new GsonBuilder().create();
      Type type = new TypeToken<HashMap<String, CommonInfoDataDTO>>() {
      }.getType();
      res = gson.fromJson(response, type);
    }
    catch (JsonSyntaxException e) 
    {
      logger.error("JsonSyntaxException - {}", e);
      res = null;
    }
    catch (Exception e)
    {
      logger.error("Exception = {}", e);
      res = null;
    }
    return res;
  }

  /**
   * Only the first value of each key is sent. Overrides apply in order, with the filter-map value
   * winning: reqTestRunNum gets this data center's run number, the DC_NAME key gets its name, then
   * any tier-filter value for that key. Example with default filter keys: DC_NAME "DC1,DC2",
   * TIER_NAME "DC1.A,DC2.C" and the all-mode flag set; for DC1 this sends DC_NAME=DC1 and
   * TIER_NAME=A.
   */
  private WebTarget addQueryParam(WebTarget client, MultivaluedMap<String, String> queryParam, DataCenterInfo dcInfo)
  {
    Iterator<String> it = queryParam.keySet().iterator();
    String key;
    String value;
    //Check if tier filter is on
    HashMap<String, String> dcFilterMap = getFilteredHMap(dcInfo.getDataCenterName(), queryParam);
    
    while (it.hasNext())
    {
      key = it.next();
      value = queryParam.getFirst(key);
      if (key.equals("reqTestRunNum"))// for reqTestRunNum send corrospoding dc TestRunNo
        value = dcInfo.getTestRunNo();
      if(key.equals(KPIConstants.DC_NAME))
        value = dcInfo.getDataCenterName();
        
      if(dcFilterMap != null)//Tier filter on, send the particular filtered tiers corresponding to DC's 
      {
        String filterValue = dcFilterMap.get(key);
        if(filterValue != null)
          value = filterValue;
      }
      
      // queryParam returns a new WebTarget instead of changing this one, so the result must be
      // reassigned or the parameter is lost.
      client = client.queryParam(key, value);
    }
    return client;
  }

  /**
   * Same rewrite rules as addQueryParam, except that the key replaced with the data center's run
   * number is "runningTest", the name the compare page reads.
   */
  private WebTarget addCompareQueryParam(WebTarget client, MultivaluedMap<String, String> queryParam, DataCenterInfo dcInfo)
  {
    Iterator<String> it = queryParam.keySet().iterator();
    String key;
    String value;
    //Check if tier filter is on
    HashMap<String, String> dcFilterMap = getFilteredHMap(dcInfo.getDataCenterName(), queryParam);
    
    while (it.hasNext())
    {
      key = it.next();
      value = queryParam.getFirst(key);
      if (key.equals("runningTest"))// for runningTest send corrospoding dc TestRunNo
        value = dcInfo.getTestRunNo();
      if(key.equals(KPIConstants.DC_NAME))
        value = dcInfo.getDataCenterName();
        
      if(dcFilterMap != null)//Tier filter on, send the particular filtered tiers corresponding to DC's 
      {
        String filterValue = dcFilterMap.get(key);
        if(filterValue != null)
          value = filterValue;
      }
      
      client = client.queryParam(key, value);
    }
    return client;
  }
  
  //Return filtered HashMap for corresponding dc Name
  public HashMap<String, String> getFilteredHMap(String dcName, MultivaluedMap<String, String> queryParam)
  {
    HashMap<String, String> res = null;

    try
    {
      if (dcTierFilterMap == null)
        initDCTiersFilterMap(queryParam);

      // Null-tolerant test: a missing value or "" gives false, while "all" or "ALL" gives true.
      boolean isAll = queryParam.getFirst(KPIConstants.IS_ALL) == null? false:(queryParam.getFirst(KPIConstants.IS_ALL).equalsIgnoreCase("All") ? true : false);
      // Check tierFilter on or off, isAll = All is there or not
      if (isAll)
        res = dcTierFilterMap.get(dcName);
      else
        res = null;
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
      res = null;
    }

    return res;
  }

  // Connection timeout in milliseconds is read from ED_CONNECTION_TIMEOUT, by default 10 sec.
  private <T> T restCall(String ipAddr, int port, MultivaluedMap<String, String> queryParam, String path, DataCenterInfo dcInfo, Class<T> classType) 
  {
    // Passing a null request DTO makes the call below always a GET.
    return restCall(ipAddr, port, queryParam, path, dcInfo, classType, null);
  }
  
  /**
   * Builds the endpoint from the TSDB flag and adds this data center's parameters, then sends a
   * GET, or a POST when a non-GET request DTO is given. The raw body text goes to KPIDataUtils for
   * conversion to classType. Any exception is logged and yields null, and the finally block always
   * logs the elapsed time.
   */
  private <T> T restCall(String ipAddr, int port, MultivaluedMap<String, String> queryParam, String path, DataCenterInfo dcInfo, Class<T> classType, EDReqDTO edReqDTO) 
  {
    T response = null;
    long responceTime = 0;
    long startTime = System.currentTimeMillis();
   try
   {
      // Config.getIntValue yields text that is parsed here. A non-numeric value throws, and the
      // call returns null. Only the connect timeout is set on the client.
      int timeOut = Integer.parseInt(Config.getIntValue(timeOutKey, "10000")); //timeout in milisecond
      Client client = getClientBasedOnProtocol(dcInfo.getProtocol()).property(ClientProperties.CONNECT_TIMEOUT, timeOut);
      
      WebTarget resource = null;
      String tsdbFlagData = queryParam.getFirst(KPIConstants.TSDB_FLAG);
      if(tsdbFlagData == null)
        tsdbFlagData = "false";
      
      if (tsdbFlagData.equalsIgnoreCase("true"))
      {
        String protocol = dcInfo.getProtocol();
        resource = client.target(UriBuilder.fromUri(protocol+"//" + ipAddr + ":" + port + "/DashboardServer/v2/geoend2end/").build());
        resource = resource.path("ExecDashbaord").path(path);
        
      }
      else
      {
        resource = client.target(getBaseURI(ipAddr, port, dcInfo.getProtocol())).path("KPIWebService").path(path);
      }
     
      // Both endpoint forms get the same per-data-center parameters after their path is fixed.
      resource = addQueryParam(resource, queryParam, dcInfo);
      logger.debug("Poll: URI = {}", resource.getUri());
      Response res = null;
      // If edReqDTO is given and it is not a get call, it is posted as JSON; otherwise a plain get is done.
      if (edReqDTO!=null && !edReqDTO.isGetCall()) {
        res = resource.request().accept(MediaType.APPLICATION_JSON).post(javax.ws.rs.client.Entity.entity(edReqDTO, MediaType.APPLICATION_JSON));
      }else {
        res = resource.request().accept(MediaType.APPLICATION_JSON).get(Response.class);
      }
      
      // Taken as soon as the response object returns and before the body is read, so the success
      // time leaves out reading and parsing. It stays 0 if the request throws, which selects the
      // error message in finally.
      responceTime = System.currentTimeMillis();
      // The body comes from the response's raw entity stream, and the HTTP status is not examined,
      // so whatever body arrives is handed to the converter.
      String output = readInputStreamAsString((InputStream) res.getEntity());
      logger.debug(" DC : {}, RESULT = {}", dcInfo.getDataCenterName(), output);
      response = KPIDataUtils.convertStringToObject(output, classType);
      
      logger.debug("RESPONSE = {}", response);
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
    }
    finally
    {
      // Durations are whole seconds, truncated; for example 2999 ms logs as 0 and 3500 ms as 3.
      // Both outcomes are logged at error level.
      if (responceTime > 0)
        logger.error("DC : {} | Time taken with success in sec: {} ", dcInfo.getDataCenterName(), ((responceTime - startTime)/1000));
      else 
        logger.error("DC : {} | Time taken with error in sec: {} ", dcInfo.getDataCenterName(), ((System.currentTimeMillis() - startTime)/1000));
    }
    return response;
  }
  
  // Reads the whole stream through a buffer and returns it as a string.
  public static String readInputStreamAsString(InputStream in)
  {
    try
    {
      BufferedInputStream bis = new BufferedInputStream(in);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // read() returns -1 at end of stream, which ends the copy.
      for (int result = bis.read(); result != -1; result = bis.read())
      {
        buf.write((byte) result);
      }
      return buf.toString();
    }
    catch (Exception e)
    {
      logger.error("Exception in readInputStreamAsString = {}", e);
      return null;
    }
  }

  /**
   * Uses a plain new client without getClientBasedOnProtocol's SSL setup or a connect timeout. It
   * decodes gzip responses and returns null after logging on any failure.
   */
  private <T> T compareRestCall(String ipAddr, int port, MultivaluedMap<String, String> queryParam, String path, DataCenterInfo dcInfo, Class<T> classType)
  {
    T response = null;
    try
    {
      WebTarget resource = ClientBuilder.newClient().target(getCompareBaseURI(ipAddr, port, dcInfo.getProtocol()));
      // register changes this target's configuration in place, and the targets derived from it by
      // queryParam carry that configuration, so the return value need not be kept.
      resource.register(GZipEncoder.class);

      resource = addCompareQueryParam(resource, queryParam, dcInfo);
      logger.debug(" Method called with URI = {}", resource.getUri());
      // The header sent is literally named "contentType" with value text/plain; it is a separate
      // header from Content-Type.
      String output = resource.request().header("contentType", "text/plain").accept(MediaType.APPLICATION_JSON).get(String.class);
      response = KPIDataUtils.convertStringToObject(output, classType);
      if (output != null)
      {
        logger.debug("Poll: RES = {}, URI = {}", output.length(), resource.getUri());
      }
      else
      {
        logger.debug("Poll: RES = {}, URI = {}", output, resource.getUri());
      }
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
    }
    return response;
  }

  /**
   * Returns "" at once when the DC name is "All" in any case, without calling any server.
   * Otherwise it asks that single data center's DDR service for a text/plain flow-path report. A
   * missing name, an unknown name or a failed call logs and returns the initial "".
   */
  public Object getFlowPathReportData(MultivaluedMap<String, String> queryParam)
  {
    logger.debug("method called{}", queryParam);
    String result = "";
    try
    {
      String dcName = queryParam.getFirst("dcName");
      if(dcName.equalsIgnoreCase("All"))
        return "";
      
      DataCenterInfo dcInfo = ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(dcName);
      Client client = ClientBuilder.newClient();

      WebTarget resource = client.target(getURIForDDR(dcInfo.getDataCenterIP(), dcInfo.getDataCenterPort(), dcInfo.getProtocol())).path("flowpathreport");
      resource = addQueryParam(resource, queryParam, dcInfo);
      result = resource.request().accept(MediaType.TEXT_PLAIN).get(String.class);
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
    }
    return result;
  }

  /**
   * Works in one of two modes. In single mode it makes one synchronous call and returns the DTO's
   * answer object as is. In All mode it fans out to every listed data center, merges the results
   * and returns them as a JSON string. Any exception returns "".
   */
  public Object getTierStatusData(MultivaluedMap<String, String> queryParam, EDReqDTO edReqDTO)
  {
    logger.debug("method called{}", queryParam);
    try
    {
      // In single mode the whole value is used as one map key, so it must name exactly one data
      // center; a comma list finds nothing and fails.
      String dcName = queryParam.getFirst(KPIConstants.DC_NAME); //DC can be list
      String isAll = queryParam.getFirst("isAll");
      
      
      logger.debug("isAll =  {}", isAll);

      //Two mode of operation for tier info, It can come in single mode i.e. for single dc or All mode i.e. for multiple dc
      if (isAll == null || !isAll.equalsIgnoreCase("All"))
      {
        initDCTiersFilterMap(queryParam);

        DataCenterInfo dataCenterInfo = ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(dcName);

        Client client = ClientBuilder.newClient();

        WebTarget resource = client.target(getBaseURI(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), dataCenterInfo.getProtocol())).path("KPIWebService").path("tierInfo"); //path used in web services.
        resource = addQueryParam(resource, queryParam, dataCenterInfo);

        String response = resource.request().accept(MediaType.APPLICATION_JSON).get(String.class);

        // Gson parses the body directly into the tier DTO, and the answer chosen by requestType
        // and btCategory is returned without converting it to JSON.
        TierInfoDataDTO tierInfoDataDTO = new GsonBuilder().create().fromJson(response, TierInfoDataDTO.class);
        
        String requestType = queryParam.getFirst("requestType");
        String btCategory = queryParam.getFirst("btCategory");
        return tierInfoDataDTO.getResponseByRequestType(requestType, btCategory);
      }
      else // All Mode
      {
        // All mode first adjusts the query through KPIDataUtils, then makes sure the filter map
        // exists before it is handed to the fan-out.
        KPIDataUtils.chkBTActualTierParam(queryParam);
        initDCTiersFilterMap(queryParam);
        TierInfoDataDTOMerge tierInfoDataDTOMerge = new TierInfoDataDTOMerge();
        // Passes this instance's filter map, which the line above has just built unless the query
        // was null.
        ArrayList<TierInfoDataDTO> TierInfoDataDTOList = getTierInfoDataDTOList(queryParam, dcTierFilterMap, edReqDTO);
        TierInfoDataDTO TierInfoDataDTOMain = null;
        
        String requestTyp = queryParam.getFirst(KPIConstants.REQUEST_TYPE);
        
        
        // The network-map merge is chosen only when no request type is given and the DTO's view
        // type is "networkMap", ignoring case; every other case uses mergeNodeInfo.
        if(requestTyp == null && edReqDTO != null && edReqDTO.getViewType()!= null && 
           edReqDTO.getViewType().equalsIgnoreCase("networkMap"))
        {
           TierInfoDataDTOMain = tierInfoDataDTOMerge.mergeNeworkTopologyMapData(TierInfoDataDTOList, queryParam, edReqDTO);
        }
        else
        {
          TierInfoDataDTOMain = tierInfoDataDTOMerge.mergeNodeInfo(TierInfoDataDTOList, queryParam, edReqDTO);
        }
        // A merge that produces nothing gives "" instead of the JSON text "null".
        if (TierInfoDataDTOMain == null)
          return "";
        String requestType = queryParam.getFirst(KPIConstants.REQUEST_TYPE);
        String btCategory = queryParam.getFirst(KPIConstants.BT_CATAGORY);
        return convertToJSONData(TierInfoDataDTOMain.getResponseByRequestType(requestType, btCategory));
      }
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
      return "";
    }
  }

  /**
   * Gson serialises a null argument as the text "null".
   */
  private Object convertToJSONData(Object returnedObj)
  {
    return new GsonBuilder().create().toJson(returnedObj);
  }

  /**
   * Follows one of three paths. With the cache disabled, it fetches every data center
   * synchronously with no run-number overrides and sorts the results. With the cache enabled and
   * no request type, it fetches asynchronously, stores each result in the shared cache and returns
   * the copies; if none arrive, it falls back to one synchronous round. With a request type, it
   * makes one synchronous fetch with overrides and caches nothing. Any exception returns null.
   */
  public static ArrayList<TierInfoDataDTO> getTierInfoDataDTOList(MultivaluedMap<String, String> queryParam, HashMap<String, HashMap<String, String>> dcTierFilterMap, EDReqDTO edReqDTO)
  {
    // get data from each dc's
    logger.debug("Method called with param = {}", queryParam);
    ArrayList<TierInfoDataDTO> TierInfoDataDTOList = new ArrayList<TierInfoDataDTO>();
    ExecutorService executor = null;
    
    try
    {
      
      logger.debug("Enable Cache - {}",ISStartupListener.getIsCacheEnable());
      
      if(!ISStartupListener.getIsCacheEnable().equals(KPIConstants.CACHE_ENABLE))
      {
        logger.debug("Cache is disable so going to get data from DC's");
    
        TierInfoDataDTOList = (ArrayList<TierInfoDataDTO>) getAllDCdata(queryParam, TierInfoDataDTO.class, dcTierFilterMap);
        Collections.sort(TierInfoDataDTOList, ISStartupListener.getKPICommonobj().getTierInfoComparator());
        
        return TierInfoDataDTOList;
      }
      
      logger.debug("Cache enable");
      LinkedHashMap<String, DataCenterInfo> hmDatacenters = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
      // Run numbers per data-center name decoded from the request DTO; the map is empty when the
      // DTO or its encoded data is null.
      HashMap<String, String> mapForTRNum = getNodeInfoMap(edReqDTO);
      // Names are comma-separated here and the pool gets one thread per name. Unlike getAllDCdata,
      // an unknown name is not skipped: get returns null, clone throws, and the whole method
      // returns null.
      String[] allDCNames = queryParam.getFirst(KPIConstants.DC_NAME).split(",");
      
      executor = Executors.newFixedThreadPool(allDCNames.length);
      
      @SuppressWarnings("unchecked")
      CompletableFuture<Boolean>[] futureData = new CompletableFuture[allDCNames.length];
      
      TierInfoDataDTO tierInfoDataDTO;
      boolean loadDataFromDC = false;
      ArrayList<TierInfoDataDTO> cacheData = new ArrayList<TierInfoDataDTO>();
      
      if(queryParam.getFirst("requestType") == null) //To make sure request type is null from client.
      {
      
        String graphKey = queryParam.getFirst("GRAPH_KEY");
        boolean isDiscontainous = queryParam.getFirst(KPIConstants.INC_DISCONTINOUS_GRAPH) == null? false:Boolean.parseBoolean(queryParam.getFirst(KPIConstants.INC_DISCONTINOUS_GRAPH));
               
        // Discontinuous specified-time graphs get their own cache key; for example
        // "SPECIFIED_TIME_X" with the flag true becomes "SPECIFIED_TIME_X#true", while any other
        // key is left unchanged.
        if(graphKey != null && graphKey.startsWith("SPECIFIED_TIME") && isDiscontainous){
          graphKey = graphKey + "#" + String.valueOf(isDiscontainous);
        }
               
        // graphKey is reassigned above, so the lambdas need this final copy to capture it.
        final String key = graphKey;
      
        for (int i = 0; i < allDCNames.length; i++)
        {
          DataCenterInfo dcInfo = hmDatacenters.get(allDCNames[i]).clone();
            
          String TRNum = mapForTRNum.get(dcInfo.getDataCenterName());
        
          if(TRNum != null && TRNum.length() > 0)
          {
            // This changes this request's copy of the DataCenterInfo before its task runs.
            // addQueryParam then sends this run number as reqTestRunNum for that DC.
            dcInfo.setTestRunNo(TRNum);
          }
          
          logger.debug(" CacheDTO = {}, dcInfo = {}", new Gson().toJson(ISStartupListener.getKPICacheObj()), new Gson().toJson(dcInfo));
          
          logger.debug("no data preset for {}"+ "in cache", allDCNames[i]);
          // Each task gets its own client but shares the same query map and filter map; the
          // request path only reads them.
          KPIDataClient dClient = new KPIDataClient(queryParam, dcTierFilterMap);
          // A task completes with true even when restCall gave null, because restCall swallows its
          // own errors. Only an exception thrown inside the lambda becomes false through
          // exceptionally.
          futureData[i] = CompletableFuture.supplyAsync(() ->{
            
              TierInfoDataDTO tierInfoDataDTOCacheNew  = dClient.restCall(dcInfo.getDataCenterIP(), dcInfo.getDataCenterPort(), queryParam, "tierInfo", dcInfo, TierInfoDataDTO.class, edReqDTO);
              
              
              logger.debug(" DC : {}, tierInfoDataDTO = {}",dcInfo.getDataCenterName(), new Gson().toJson(tierInfoDataDTOCacheNew));
              
              if(tierInfoDataDTOCacheNew != null)
              {
                // copyObject fills a new DTO from the fetched one. The new DTO goes to the
                // returned list and the fetched DTO goes to the cache, so the two are separate
                // top-level objects.
                TierInfoDataDTO tierInfoDataDTOCache = new TierInfoDataDTO();
                tierInfoDataDTOCacheNew.copyObject(tierInfoDataDTOCache);
                // Several pool threads append to this one ArrayList, so adds are serialised on the
                // list itself.
                synchronized (cacheData)
                {
                  cacheData.add(tierInfoDataDTOCache);
                }
                logger.debug("before cache tierInfoDataDTO----------{}",new Gson().toJson(tierInfoDataDTOCacheNew.getExtTierJSONData()));
                // Cache entries are keyed by "All|" plus the data-center name, the graph key, the
                // DTO's run number and "TierStatus".
                ISStartupListener.getKPICacheObj().put("All|" + tierInfoDataDTOCacheNew.getDCName(), key, tierInfoDataDTOCacheNew.getTRNum(), "TierStatus",  tierInfoDataDTOCacheNew);
              }      
              return true;
          }, executor)
              .exceptionally((ex) -> false);
          
        }
          
          CompletableFuture<Void> allOf = CompletableFuture.allOf(futureData);
          
          long timeOut = 30;
          try {
          
          // Waiting limit in seconds; a missing or unparsable config value falls back to 30.
          timeOut = Long.parseLong(Config.getIntValue("END_TO_END_VIEW_DATA_TIME_OUT_IN_SEC", "30")); //timeout in second
          }
          catch(Exception e) {timeOut = 30;}
          
          try {

            // Waits until all tasks finish or the limit passes. A timeout throws TimeoutException,
            // which these catches do not handle, so the method returns null while tasks still
            // running may go on writing to the cache. An interrupt is rethrown as IOException and
            // also ends in null.
            allOf.get(timeOut, TimeUnit.SECONDS);

          } catch (ExecutionException e) {            
          } catch (InterruptedException e) {
            throw new IOException(e.getMessage());            
          }
          
          // shutdown lets running tasks finish and accepts no new ones; the second call in finally
          // has no further effect.
          executor.shutdown();
          
          // Empty means no data center returned data in time. All are then fetched again
          // synchronously and the fetched list is returned; on this path the copies, not the
          // originals, go into the cache, under the same graph key.
          if(cacheData.size() == 0)
          {
            logger.error("DTOLIST is Empty ");
            loadDataFromDC = true;
            TierInfoDataDTOList = (ArrayList<TierInfoDataDTO>) getAllDCdata(queryParam, TierInfoDataDTO.class, dcTierFilterMap, mapForTRNum, edReqDTO);
            
            for(int i = 0; i < TierInfoDataDTOList.size(); i++)
            {
              tierInfoDataDTO = TierInfoDataDTOList.get(i);
              TierInfoDataDTO tierInfoDataDTOCache = new TierInfoDataDTO();
              tierInfoDataDTO.copyObject(tierInfoDataDTOCache);
              ISStartupListener.getKPICacheObj().put("All|" + tierInfoDataDTO.getDCName(), graphKey, tierInfoDataDTO.getTRNum(), "TierStatus",  tierInfoDataDTOCache);
            }
            logger.debug("Data from DC");
          }
          else
            logger.debug("Data from cache");
         
      }
         
      else
      {
        // With a request type the data is fetched with run-number overrides and is not cached.
        TierInfoDataDTOList = (ArrayList<TierInfoDataDTO>) getAllDCdata(queryParam, TierInfoDataDTO.class, dcTierFilterMap, mapForTRNum, edReqDTO);
        
      }
      
      //comparator to sort Tier Info according with DC's
      if(loadDataFromDC || queryParam.getFirst("requestType") != null)
        Collections.sort(TierInfoDataDTOList, ISStartupListener.getKPICommonobj().getTierInfoComparator());
     
      else
        Collections.sort(cacheData, ISStartupListener.getKPICommonobj().getTierInfoComparator());

      if(loadDataFromDC || queryParam.getFirst("requestType") != null)
        return TierInfoDataDTOList;

      // It can hold fewer entries than there are data centers when some calls returned null. Its
      // order comes from the sort above, not from completion order.
      return cacheData;
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
      return null;
    }
    finally
    {
      if (executor != null)
      {
        executor.shutdown();
      }
    }
  }
  
  /**
   * Looks up data centers in getKpiDCMap, not the map the tier paths use, and skips unknown names.
   * It runs one compareRestCall per known name with a 10-minute overall limit. The results can
   * include nulls, and their order follows the task set's iteration order rather than the listed
   * name order.
   */
  private static <T> List<T> getCompareAllDCdata(final MultivaluedMap<String, String> param, final Class<T> classType)
  {
    logger.debug("Method Called");
    List<T> res = new ArrayList<T>();
    ExecutorService executor = null;
    int no_of_threads = 0;
    try
    {
      // The anonymous callables use identity equality, so the set removes no duplicates; a name
      // listed twice is called twice.
      Set<Callable<T>> callables = new HashSet<Callable<T>>();

      String[] allDCNames = param.getFirst(KPIConstants.DC_NAME).split(",");
      LinkedHashMap<String, DataCenterInfo> datacenters = ISStartupListener.getKPICommonobj().getKpiDCMap();

      for (String dcName : allDCNames)
      {
        if (!datacenters.containsKey(dcName))
        {
          logger.error("Data center = {} does not exist in datacenter config file", dcName);
          continue;
        }

        no_of_threads++;
        final DataCenterInfo dataCenterInfo = datacenters.get(dcName);

        callables.add(new Callable<T>()
        {
          public T call() throws Exception
          {
            KPIDataClient dClient = new KPIDataClient();
            return dClient.compareRestCall(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), param, "compareInfo", dataCenterInfo, classType);
          }
        });
      }
      logger.debug("No. of Threads = {}", no_of_threads);

      if (no_of_threads > 0)
      {
        executor = Executors.newFixedThreadPool(no_of_threads);
        // invokeAll blocks until every task ends or the limit passes, and cancels whatever is
        // still running, so get on those futures throws CancellationException.
        List<Future<T>> futures = executor.invokeAll(callables, 10, TimeUnit.MINUTES);
        for (Future<T> future : futures)
        {
          // add result to list. 
          try
          {
            // A task failure here would throw ExecutionException, which this inner catch does not
            // handle. The outer catch then ends collection and returns what was gathered so far.
            T data = future.get();
            res.add(data);
          }
          catch (CancellationException e)
          {
            logger.error("Request Time out...........", e);
            // ignor, do not add result to list.
          }
        }
      }
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
    }
    finally
    {
      if (executor != null)
      {
        executor.shutdown();
      }
    }
    return res;
  }

  private static <T> List<T> getAllDCdata(MultivaluedMap<String, String> queryParam, Class<T> classType, HashMap<String, HashMap<String, String>> dcTierFilterMap)
  {
    // Fetches without run-number overrides and without a request DTO, so every call is a GET.
    return getAllDCdata(queryParam, classType, dcTierFilterMap, null, null);
  }
  /**
   * Fetches tierInfo from every listed known data center in parallel, with a 10-minute overall
   * limit. Each task works on a clone of the data-center info so run-number overrides leave the
   * shared map unchanged. Null results are kept in the list, cancelled tasks are left out, and any
   * other failure returns the partial list.
   */
  private static <T> List<T> getAllDCdata(final MultivaluedMap<String, String> param, final Class<T> classType, final HashMap<String, HashMap<String, String>> dcFilterMap, HashMap<String, String> mapForTRNum, EDReqDTO edReqDTO)
  {
    List<T> res = new ArrayList<T>();
    ExecutorService executor = null;
    int no_of_threads = 0;
    try
    {
      Set<Callable<T>> callables = new HashSet<Callable<T>>();

      // Names are comma-separated here, while executeThreadPool splits on "|".
      String[] allDCNames = param.getFirst(KPIConstants.DC_NAME).split(",");
      LinkedHashMap<String, DataCenterInfo> datacenters = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();

      for (String dcName : allDCNames)
      {
        if (!datacenters.containsKey(dcName))
        {
          logger.error("Data center = {} does not exist in datacenter config file", dcName);
          continue;
        }

        no_of_threads++;
        final DataCenterInfo dataCenterInfo = datacenters.get(dcName).clone();
        final String dataCenterName = dataCenterInfo.getDataCenterName();
   
        // The run number must be set on this request's copy before the callable runs, because
        // restCall reads it from dataCenterInfo at call time.
        if (mapForTRNum != null)
        {
          String TRNum = mapForTRNum.get(dataCenterName);
          if(TRNum != null && TRNum.length() > 0)
          {
            dataCenterInfo.setTestRunNo(TRNum);
          }
      
        }
        callables.add(new Callable<T>()
        {
          public T call() throws Exception
          {
            // Each task builds its own client from the shared query and filter map, so no client
            // instance is used by two threads.
            KPIDataClient dClient = new KPIDataClient(param, dcFilterMap);
            return dClient.restCall(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), param, "tierInfo", dataCenterInfo, classType, edReqDTO);
          }
        });
      }

      if (no_of_threads > 0)
      {
        executor = Executors.newFixedThreadPool(no_of_threads);
        List<Future<T>> futures = executor.invokeAll(callables, 10, TimeUnit.MINUTES);
        for (Future<T> future : futures)
        {
          // add result to list. 
          try
          {
            res.add(future.get());
          }
          catch (CancellationException e)
          {
            logger.error("Request Time out...........Execption{}",e);
            // ignor, do not add result to list.
          }
        }
      }
    }
    catch (Exception e)
    {
      logger.error("Execption{}", e);
    }
    finally
    {
      if (executor != null)
      {
        executor.shutdown();
      }
    }
    return res;
  }

  /**
   * Collects kpiInfo from each data center named in the pipe-separated "dcName" value. The list
   * can contain nulls for data centers whose call failed, and null is returned only if building it
   * throws.
   */
  public Object getKpidata(MultivaluedMap<String, String> queryParam)
  {
    try
    {
      logger.debug("Poll: Method Called. param = {}", queryParam);
      ArrayList<Object> arrKPIInfoDataDTO = new ArrayList<Object>();
      executeThreadPool(queryParam, "kpiInfo", arrKPIInfoDataDTO);
      logger.debug("Poll: Method End arrKPIInfoDataDTO = {}", arrKPIInfoDataDTO);
      return arrKPIInfoDataDTO;
    }
    catch (Exception e)
    {
      logger.error("Exception{}", e);
      return null;
    }
  }
  
  /**
   * Same fan-out as getKpidata but for graphicalKPIInfo, and with no outer catch.
   */
  public Object getGraphicalKpidata(MultivaluedMap<String, String> queryParam)
  {
    logger.debug("Method Called. param = {}", queryParam);

    ArrayList<Object> arrGraphicalKPIInfoDataDTO = new ArrayList<Object>();
    executeThreadPool(queryParam, "graphicalKPIInfo", arrGraphicalKPIInfoDataDTO);
    return arrGraphicalKPIInfoDataDTO;
  }
  
  /**
   * Flattens every data center's array, drops entries with empty series, sorts by data-point count
   * and groups entries that ExtendedGraphicalKPI.equals treats as equal, then post-processes each
   * group. The cast works because getCompareAllDCdata returns an ArrayList.
   */
  public Object getCompareData(MultivaluedMap<String, String> queryParam)
  {
    logger.debug("Method Called. param = {}", queryParam);
    ArrayList<ExtendedGraphicalKPI[]> arrGraphicalKPIInfoDataDTO = (ArrayList<ExtendedGraphicalKPI[]>) getCompareAllDCdata(queryParam, ExtendedGraphicalKPI[].class);
    ArrayList<ExtendedGraphicalKPI> grouped = new ArrayList<ExtendedGraphicalKPI>();
    ArrayList<ExtendedGraphicalKPI> res = removeZeroSeries(arrGraphicalKPIInfoDataDTO);
    Collections.sort(res, extGraphicalComp);
    
    for(int i = 0; i < res.size(); i++)
    {
      // The first equal entry is kept as the group's head, and later ones are merged into it
      // through group.
      int index = grouped.indexOf(res.get(i));
      if(index == -1)
        grouped.add(res.get(i));
      else
        grouped.get(index).group(res.get(i));
    }
    for(int i = 0; i < grouped.size(); i++)
    {
      grouped.get(i).postProcess();
    }
    
    return grouped;
  }

  /**
   * Orders entries ascending by the size of the first data list of the first inner series of the
   * first series; for example sizes 5 and 12 compare as -7. Any exception, such as an empty series
   * list, returns -1.
   */
  Comparator<ExtendedGraphicalKPI> extGraphicalComp = new Comparator<ExtendedGraphicalKPI>() {
    @Override
    public int compare(ExtendedGraphicalKPI o1, ExtendedGraphicalKPI o2) {
      try {
        return o1.getGraphSeries().get(0).getGraphSeries().get(0).getData().size()
              - o2.getGraphSeries().get(0).getGraphSeries().get(0).getData().size();
      }
      catch (Exception e) {
        return -1;
      }
    }
  };
        
  /**
   * Keeps an entry only when its first series, that series' first inner series and that inner
   * series' data are all non-empty. A null array for a failed data center throws on length; the
   * catch then stops the loop and returns what was kept so far.
   */
  public ArrayList<ExtendedGraphicalKPI> removeZeroSeries(ArrayList<ExtendedGraphicalKPI[]> arrExtendedGraphicalKPI)
  {
    ArrayList<ExtendedGraphicalKPI> newArrExtendedGraphicalKPI = new ArrayList<ExtendedGraphicalKPI>();
    
    try
    {
      for (int i = 0; i < arrExtendedGraphicalKPI.size(); i++)
      {
        for (int j = 0; j < arrExtendedGraphicalKPI.get(i).length; j++)
        {  
          if (arrExtendedGraphicalKPI.get(i)[j].getGraphSeries().size() != 0 
              && arrExtendedGraphicalKPI.get(i)[j].getGraphSeries().get(0).getGraphSeries().size() != 0 
              && arrExtendedGraphicalKPI.get(i)[j].getGraphSeries().get(0).getGraphSeries().get(0).getData().size() != 0)
          { 
            newArrExtendedGraphicalKPI.add(arrExtendedGraphicalKPI.get(i)[j]);
          }
        }
      }
    }
    catch (Exception e)
    {
      logger.error("printStackTrace -> ", e);
    }
    return newArrExtendedGraphicalKPI;
  }
  
  /**
   * Returns Gson's JSON text, or null if serialisation throws.
   */
  public String convertTOJSONString(Object object)
  {
    try
    {
      return new GsonBuilder().create().toJson(object);
    }
    catch (Exception e)
    {
      logger.error("printStackTrace -> ", e);
    }
    return null;

  }

  /**
   * Calls tabPath on each known data center named in the pipe-separated "dcName" value, with a
   * 60-second overall limit, and appends each result, null included, to arrObj. Unknown names are
   * skipped, but the pool is still sized by the full name count. Any failure, including a missing
   * "dcName", leaves arrObj with whatever was added.
   */
  @SuppressWarnings("unchecked")
  public void executeThreadPool(MultivaluedMap<String, String> param, String tabPath, ArrayList<Object> arrObj)
  {
    logger.debug("Method called. param = {}, tabPath = {}", param, tabPath);
    
    ExecutorService executor = null;
    
    try
    {
      // "|" is regex alternation, so it is escaped to split on the literal character; for example
      // "DC1|DC2" gives DC1 and DC2.
      String[] dcNames = param.getFirst("dcName").split("\\|");
      Set<Callable<Object>> callables = new HashSet<Callable<Object>>();
      
      LinkedHashMap<String, DataCenterInfo> kpiDCMap = ISStartupListener.getKPICommonobj().getKpiDCMap();

      for (final String dataCenterName : dcNames)
      {
        if (!kpiDCMap.containsKey(dataCenterName))
        {
          logger.error("Data center = {} does not exist in datacenter config file", dataCenterName);
          continue;
        }

        final DataCenterInfo dataCenterInfo = kpiDCMap.get(dataCenterName);

        callables.add(new Callable<Object>()
        {
          public Object call()
          {
            Object  obj =  null;
            try
            {
              // Inside this callable, param means the method argument. The worker is therefore
              // built from this instance's field through KPIDataClient.this, while the query it
              // sends is a copy of the argument.
              KPIDataClient dClient = new KPIDataClient(KPIDataClient.this.param);
              // Each task works on its own copy, so putSingle here never changes the map the other
              // tasks copy from.
              MultivaluedHashMap queryParam = new MultivaluedHashMap<>(param);
              queryParam.putSingle("dcName", dataCenterName);
              queryParam.putSingle("reqTestRunNum", dataCenterInfo.getTestRunNo());//for one dc only

              obj =  dClient.restCall(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), queryParam, tabPath, dataCenterInfo, Object.class);
            }
            catch(Exception e)
            {
              logger.error("Exception occur in adding callable data{}", e);
              return null;
            }
            return obj;
          }
        });
      }
      executor = Executors.newFixedThreadPool(dcNames.length);
      List<Future<Object>> futures = executor.invokeAll(callables, 60, TimeUnit.SECONDS);
      for (Iterator<Future<Object>> iterator = futures.iterator(); iterator.hasNext();)
      {
        Future<Object> future = iterator.next();
        // add result to list. 
        try
        {
          arrObj.add(future.get());
        }
        catch (CancellationException e)
        {
          logger.error("Request Time out...........{}", e);
          // ignor, do not add result to list.
        }
      }
    }
    catch (Exception e)
    {
      logger.error("Exception {}", e);
    }
    finally
    {
      if (executor != null)
        executor.shutdown();
    }
  }

  /**
   * Returns the object that getHmKPIDataCenters returns, not a copy made here.
   */
  public Object getDCInfo()
  {
    return ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
  }
  
  /**
   * Builds the filter map once from the query. For example, DC_NAME "DC1,DC2" with the default
   * TIER_NAME key "DC1.A,DC2.C,DC1.B" gives {DC1: {TIER_NAME: "A,B"}, DC2: {TIER_NAME: "C"}}. A
   * null query returns without building anything, and errors are only logged.
   */
  public void initDCTiersFilterMap(MultivaluedMap<String, String> queryParam)
  {
    try
    {
      logger.debug("Method called. param = {}", queryParam);
      
      if (queryParam == null)
        return;

      // Once built, the map is kept even if a later call brings a different query.
      if (dcTierFilterMap != null) // already execute
        return;
      
      // The map is created before the DC list is checked, so a missing DC list leaves an empty map
      // that will not be rebuilt later.
      dcTierFilterMap = new HashMap<String, HashMap<String, String>>();
      String strFilterDc = queryParam.getFirst(KPIConstants.DC_NAME);// this can be list
      if (strFilterDc == null || strFilterDc.length() == 0)
        return;

      String[] allDc = strFilterDc.split(",");

      //user can selected multiple nodes
      String tierName = "tierName";
      // The only filter key is TIER_NAME unless the FILTER_KEYS config gives a comma list, in
      // which case each listed key is trimmed and used instead.
      String[] filterKeys = { KPIConstants.TIER_NAME };

      String strFilterKey = KPIConfig.getStringValue(KPIConstants.FILTER_KEYS, null, true);

      if (strFilterKey != null) // for support multiple keys
        filterKeys = strFilterKey.split(",");

      for (int i = 0; i < filterKeys.length; i++)
      {
        tierName = filterKeys[i].trim();

        String strTierList = queryParam.getFirst(tierName);

        // A key with no value or an empty value adds no filters.
        if (strTierList == null || strTierList.length() == 0 || strTierList.equals(""))
          continue;

        String[] tierList = strTierList.split(",");

        updateFiltValues(allDc, tierList, tierName);
      }
    }
    catch (Exception e)
    {
      logger.error("Exception {}", e);
    }
  }

  /**
   * Gives every listed data center an entry, even one with no matching value. It then appends, in
   * list order, each value that starts with that data center's name plus ".", with the prefix
   * stripped. The map key is the raw name, while the prefix uses the trimmed name.
   */
  private void updateFiltValues(String[] allDc, String[] tierList, String tierName)
  {
    logger.debug("Method called. filteredKey = {}", tierName);
    
    try
    {
      for (int i = 0; i < allDc.length; i++)
      {
        HashMap<String, String> filterMapForDC = dcTierFilterMap.get(allDc[i]);
        if (filterMapForDC == null)
        {
          filterMapForDC = new HashMap<String, String>(1);//store only one key (here tierName), so taking only 1. 
          dcTierFilterMap.put(allDc[i], filterMapForDC);
        }
        // The trailing dot keeps one name from matching a longer one; "DC1." does not match
        // "DC10.A".
        String strDC = allDc[i].trim() + ".";

        for (int j = 0; j < tierList.length; j++)
        {
          String tier = tierList[j].trim();
          if (tier.startsWith(strDC))
          {
            String hasTier = filterMapForDC.get(tierName);
            //has value can be     null , A , A,B
            String fltValue = tier.substring(strDC.length(), tier.length());
            logger.debug("fltValue = {}, fltValue = {}, indexOf = {}, strDC = {}", fltValue, fltValue, tierList[j].lastIndexOf(strDC), strDC);
            // With "DC1.A,DC1.B" the first match stores "A" and the second turns it into "A,B".
            if (hasTier == null)
              filterMapForDC.put(tierName, fltValue);
            else
              filterMapForDC.put(tierName, hasTier + "," + fltValue);
          }
        }
      }
    }
    catch (Exception e)
    {
      logger.error("Exception {}", e);
    }
  }

  /**
   * Serialises with Gson and returns null if that throws; a null argument gives the text "null".
   */
  private static String createJSONData(Object obj)
  {
    try
    {
      logger.debug("Method called.");
     
      return new GsonBuilder().create().toJson(obj);
    }
    catch (Exception ex)
    {
      logger.error("Exception {}", ex);
    }
    return null;
  }

  /**
   * Builds a sample three-center query and runs the filter-map build on it; the result is visible
   * only through debug logging. The "Ok" and "Hello" keys count only when FILTER_KEYS lists them,
   * and the empty "HWRU" list has no first value, so it is skipped.
   */
  public static void main(String a[])
  {
    try
    {

      KPIDataClient dataCenterHub = new KPIDataClient();
      MultivaluedHashMap<String, String> param = new MultivaluedHashMap();

      ArrayList<String> arrParam = new ArrayList<String>();
      arrParam.add("PKY,SCS,IBM");
      param.put(KPIConstants.DC_NAME, arrParam);

      ArrayList<String> arrParam1 = new ArrayList<String>();
      arrParam1.add("PKY.A,SCS.A,IBM.A,PKY.B,SCS.C,IBM.B");
      param.put(KPIConstants.TIER_NAME, arrParam1);
      
      ArrayList<String> arrParam2 = new ArrayList<String>();
      arrParam2.add("PKY.OkA,SCS.OkA,IBM.OkA,PKY.OkB,SCS.OkC,IBM.OkB");
      param.put("Ok", arrParam2);
      
      ArrayList<String> arrParam3 = new ArrayList<String>();
      arrParam3.add("PKY.HelloA,SCS.HelloA,IBM.HelloA,PKY.HelloB,SCS.HelloC,IBM.HelloB");
      param.put("Hello", arrParam3);
      
      ArrayList<String> arrParam4 = new ArrayList<String>();
      param.put("HWRU", arrParam4);
      
      dataCenterHub.initDCTiersFilterMap(param);
      
    }
    catch (Exception e)
    {

    }

  }
  
  /**
   * Gathers last-hour kpiInfo from every data center in getKpiDCMap and serialises it to JSON. It
   * posts that JSON to the target's requestKPIData endpoint, directly or through an HTTP proxy,
   * and logs the reply. Every failure is caught and logged, so the declared exception is never
   * thrown from here.
   */
  public void getAndSendKPIData(String publicIP, String port, String proxy_IP, String proxy_PORT, String proxy_username, String proxy_pass) throws Exception {
    
    try {
      
      Object obj = null;  // Object can be kpiInfo or graphicalKPIInfo
      String jsonData;
      MultivaluedMap<String, String> queryParam = new MultivaluedHashMap();
      
      LinkedHashMap<String, DataCenterInfo> kpiDCMap = ISStartupListener.getKPICommonobj().getKpiDCMap();
      ArrayList<String> dcNamesList = new ArrayList<String>(kpiDCMap.keySet());
      // Produces the pipe-joined name list that executeThreadPool splits on "|".
      String pipeSeparatedDCString = ObjectToString(dcNamesList);
      
      queryParam.putSingle("GRAPH_KEY", "Last_60_Minutes");
      queryParam.putSingle("appliedTimePeriodStr", "Last 1 hour");
      queryParam.putSingle("sessLoginName", "netstorm");
      queryParam.putSingle("dcName", pipeSeparatedDCString);
      queryParam.putSingle("serverType", "1");
      queryParam.putSingle("isAll", "");

      obj = getKpidata(queryParam);
      logger.debug("Data Object {}", obj);
      
      jsonData = createJSONData(obj);
      
      // Only a serialisation exception gives null here; a null KPI result serialises to "null" and
      // is still sent.
      if(jsonData == null) {
        logger.error("Error in Getting JSON Data. Enable to send KPI Client Machine.");
        return ;
      }
      logger.debug("JSON length before sending to KPI Client Machine = {}", jsonData.length());
      
      // Authenticator.setDefault is JVM-wide, so the credentials are given to a proxy only, not
      // to any other host that asks for credentials.
      Authenticator authenticator = new Authenticator() {
        public PasswordAuthentication getPasswordAuthentication() {
        // Returning null gives no credentials to any requestor other than a proxy.
        if (getRequestorType() != RequestorType.PROXY)
          return null;
        return (new PasswordAuthentication(proxy_username,
                proxy_pass.toCharArray()));
        }
      };
      Authenticator.setDefault(authenticator);
      
      // proxy_PORT is the proxy port, 80 when empty or null. port is the target's port.
      int proxyPort = 80;
      if(proxy_PORT != null && !proxy_PORT.equals(""))
        proxyPort = Integer.parseInt(proxy_PORT);
      logger.debug("ndPublicIP == {}, ndPublicPort = {}, proxy_username = {}, proxy_pass = {}, proxy_IP = {}, port = {}", publicIP, port, proxy_username, "****", proxy_IP, proxyPort); 
      java.net.Proxy proxy = null;
      // Only an exactly empty address means a direct connection; a null address goes to the proxy
      // branch, where creating the socket address fails and the send is abandoned.
      if ("".equals(proxy_IP))
        proxy = java.net.Proxy.NO_PROXY;
      else       
        proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxy_IP, proxyPort));
      // A flag of "1" selects https; any other value selects http.
      String protocol = ISStartupListener.getIsKPISecureConnection().equals("1")? "https": "http";
      URL url = new URL(protocol+"://"+publicIP+":"+port+"/DashboardServer/RestService/KPIWebService/requestKPIData");
      HttpURLConnection urlcon = (HttpURLConnection) url.openConnection(proxy);

      urlcon.setRequestProperty("connection", "Keep-Alive");
      urlcon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      urlcon.setDoOutput(true);
      urlcon.setDoInput(true);
      urlcon.setUseCaches(false);
      urlcon.setDefaultUseCaches(false);
      urlcon.connect();
      OutputStream outputStream = urlcon.getOutputStream();
      outputStream.write(jsonData.getBytes("UTF-8"));
      logger.debug("URL for KPI Client REST API = {}", urlcon.toString());

      // Receiving acknowledgement
      BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
      StringBuilder responseStringBuilder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        responseStringBuilder.append(line);
      }
      logger.debug("Recieving Acknowdegement = {}", responseStringBuilder.toString());

      urlcon.disconnect();
    } catch (Exception e) {
      logger.error("Error in sending data to NDE Dorrerio KPI Client Service. Exception = {}", e);
    }
  }
  
  /**
   * Stores the query on the instance before fetching, because the helpers below read it from the
   * field; returns null on failure.
   */
  public Object getTransInfoData(TransQueryParam transQueryParam, URI baseURI) {
    
    logger.debug("method called.");
    try {
      this.transQueryparam = transQueryParam;
      return getTransInfoDataDTO(baseURI);
    } catch (Exception e) {
      logger.error("Exception :", e);
    }
    return null;
  }
  
  /**
   * An unknown data center is only logged and the call goes on with null, which makes makeRestCall
   * use baseURI instead.
   */
  private Object getTransInfoDataDTO(URI baseURI){
    
    try
    {
      logger.debug("method called."); 
      String dataCenter = transQueryparam.getDc();
      
      logger.debug("dataCenterName ={}",dataCenter);
      
      DataCenterInfo dcInfo = ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(dataCenter);
      if (dcInfo == null) 
      {
        logger.error("getting dataCenterInfo null for Data Center {}. So returning.", dataCenter);
      }
      
      return makeRestCall(dcInfo, baseURI);
    }catch (Exception e) {
      logger.error("Exception :" , e);
      return null;
    }
  }
  
  /**
   * Targets the known data center's REST root, or baseURI when none was found, then adds
   * KPIWebService/transInfo and the transaction parameters. It returns the typed DTO, or null when
   * that DTO is null or anything throws, for example when both the info and baseURI are null.
   */
  private Object makeRestCall(DataCenterInfo dataCenterInfo, URI baseURI)
  {
    try {
      
      Client client = ClientBuilder.newClient();

      WebTarget resource = null;
      if(dataCenterInfo == null)
      {
        resource = client.target(baseURI); 
      }
      else
      {
        resource = client.target(getBaseURI(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), dataCenterInfo.getProtocol()));
      }
      resource = resource.path("KPIWebService").path("transInfo");
      resource = addQueryParamForTransInfo(resource, dataCenterInfo);

      logger.debug("URI = {}", resource.getUri());
      // The JSON body is turned into the DTO by the client's registered readers rather than by
      // Gson.
      TransInfoJSONDataDTO trnsJsonObj = resource.request().header("contentType", "text/plain").accept(MediaType.APPLICATION_JSON).get(TransInfoJSONDataDTO.class);
      
      String jsonObj = resource.request().header("contentType", "text/plain").accept(MediaType.APPLICATION_JSON).get(String.class);
      
      if (trnsJsonObj != null)
      {
        return trnsJsonObj;
      }
      else
      {
        logger.error("Getting Trans Json object null.");
        return null;
      }
    }
    catch (Exception ex)
    {
      logger.error("Exception : ", ex);
      return null;
    }
  }
  
  /**
   * This will add query parameter required for transInfo
   * @param resource
   * @param dataCenterInfo
   * @return
   */
  private WebTarget addQueryParamForTransInfo(WebTarget resource, DataCenterInfo dataCenterInfo)
  {
    try
    {
      // The dc value comes from transQueryparam, not dataCenterInfo. A null field is dropped
      // from the query instead of being sent.
      resource = resource.queryParam("dc", transQueryparam.getDc())
                         .queryParam("startTime", transQueryparam.getStartTime())
                         .queryParam("endTime", transQueryparam.getEndTime())
                         .queryParam("tier", transQueryparam.getTier())
                         .queryParam("tx", transQueryparam.getTx())
                         .queryParam("mode", transQueryparam.getMode())
                         .queryParam("viewBy", transQueryparam.getViewBy());
      
      return resource;
    }
    catch(Exception e)
    {
      logger.error("Exception :" , e);
    }
    // Reached only after a failure; the null target then makes makeRestCall fail and return null.
    return null;
  }
  
  /**
   * Relies on List.toString giving "[a, b]"; for example [DC1, DC2] becomes "DC1|DC2". A name that
   * itself contains ", " or a bracket would be altered.
   */
  private String ObjectToString(Object arrLists)
  {
    
    String toString = arrLists.toString();//Convert in array formate
    
    toString = toString.replace("[","");
    toString = toString.replace("]","");
    
    //this will maintain pipe character after each datacenter name
    toString = toString.replaceAll(", ", "|");
    
    return toString;
  }
  
  /**
   * Works only in all mode: unless the isAll value equals "All", ignoring case, it returns ""
   * without calling anything. Otherwise it fetches storeInfo from every listed data center and
   * merges the node info; any exception returns "".
   */
  public Object getStoreStatusData(MultivaluedMap<String, String> queryParam) {
    logger.debug("method called{}", queryParam);
    try {
      String dcName = queryParam.getFirst("isAll");

      if (dcName == null || !dcName.equalsIgnoreCase("All")) {
        return "";
      }
      TierInfoDataDTOMerge tierInfoDataDTOMerge = new TierInfoDataDTOMerge();
      ArrayList<TierInfoDataDTO> TierInfoDataDTOList = getTierInfoDataDTOList(queryParam, "storeInfo");
      return tierInfoDataDTOMerge.mergeNodeInfo(TierInfoDataDTOList, queryParam);

    } catch (Exception e) {
      logger.error("Exception{}", e);
      return "";
    }
  }

  
  /**
   * Returns the results sorted with the shared tier-info comparator, or null if fetching or
   * sorting throws.
   */
  private ArrayList<TierInfoDataDTO> getTierInfoDataDTOList(MultivaluedMap<String, String> queryParam, String path) {
    logger.debug("method called{}", queryParam);
    try {
      ArrayList<TierInfoDataDTO> TierInfoDataDTOList = (ArrayList<TierInfoDataDTO>) getAllDCdata(queryParam, TierInfoDataDTO.class, path);
      Collections.sort(TierInfoDataDTOList, ISStartupListener.getKPICommonobj().getTierInfoComparator());

      return TierInfoDataDTOList;

    } catch (Exception e) {
      logger.error("Exception{}", e);
      return null;
    }
  }

  /**
   * Same fan-out as the static getAllDCdata but for any path, using the shared data-center info as
   * is with no run-number override. Null results are dropped here instead of kept.
   */
  private <T> List<T> getAllDCdata(final MultivaluedMap<String, String> param, final Class<T> classType, String path) {
    List<T> res = new ArrayList<T>();
    ExecutorService executor = null;
    int no_of_threads = 0;
    try {
      Set<Callable<T>> callables = new HashSet<Callable<T>>();
      String[] allDCNames = param.getFirst(KPIConstants.DC_NAME).split(",");
      LinkedHashMap<String, DataCenterInfo> datacenters = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
      for (String dcName : allDCNames) {
        if (!datacenters.containsKey(dcName)) {
          logger.error("Data center = {} does not exist in datacenter config file", dcName);
          continue;
        }
        no_of_threads++;
        final DataCenterInfo dataCenterInfo = datacenters.get(dcName);
        callables.add(new Callable<T>() {
          @Override
          public T call() throws Exception {
            KPIDataClient dClient = new KPIDataClient(param);
            T rest = dClient.restCall(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), param, path, dataCenterInfo, classType);
            logger.debug("res type of T is = {}", rest);
            return rest;
          }
        });
      }
      if (no_of_threads > 0) {
        executor = Executors.newFixedThreadPool(no_of_threads);
        List<Future<T>> futures = executor.invokeAll(callables, 10, TimeUnit.MINUTES);
        for (Future<T> future : futures) {
          // add result to list. 
          try {
            T finalRes = future.get();
            logger.debug("data is = {}", finalRes);
            if(finalRes != null)
            {
              res.add(finalRes);
            }
          } catch (CancellationException e) {
            logger.error("Cancellation Exception{}",e);
            // ignor, do not add result to list.
          }
        }
      }
    } catch (Exception e) {
      logger.error("Exception{}", e);
    } finally {
      if (executor != null) {
        executor.shutdown();
      }
    }
    return res;
  }
  
  /**
   * Same all-mode gate as the other overload, but each data center receives the map as a JSON POST
   * to saveAppTierJson, and the replies are merged.
   */
  public Object getStoreStatusData(MultivaluedMap<String, String> queryParam, Map<String, AppTierDetails> map)
  {
    logger.debug("method called{}appTierMap = {}", queryParam, map);
    try {
      String dcName = queryParam.getFirst("isAll");
      if (dcName == null || !dcName.equalsIgnoreCase("All")) {
        return "";
      }
     
      TierInfoDataDTOMerge tierInfoDataDTOMerge = new TierInfoDataDTOMerge();
      ArrayList<TierInfoDataDTO> TierInfoDataDTOList = getTierInfoDataDTOList(queryParam, map,"saveAppTierJson");
      return tierInfoDataDTOMerge.mergeNodeInfo(TierInfoDataDTOList, queryParam);

    } catch (Exception e) {
      logger.error("Exception{}", e);
      return "";
    }
  }
  /**
   * POSTs the map to path on every listed data center and sorts the replies; returns null on any
   * exception.
   */
  private ArrayList<TierInfoDataDTO> getTierInfoDataDTOList(MultivaluedMap<String, String> queryParam, Map<String, AppTierDetails> map, String path) {
    logger.debug("method called{}appTierMap = {}path ={}", queryParam, map, path);
    try {
      ArrayList<TierInfoDataDTO> TierInfoDataDTOList = (ArrayList<TierInfoDataDTO>) getAllDCPOSTData(queryParam, map, path, TierInfoDataDTO.class);
      Collections.sort(TierInfoDataDTOList, ISStartupListener.getKPICommonobj().getTierInfoComparator());

      return TierInfoDataDTOList;

    } catch (Exception e) {
      logger.error("Exception{}", e);
      return null;
    }
  }

  /**
   * Parallel POST of the same body to every known data center with a 10-minute overall limit.
   * Unknown names are skipped, null replies are kept and cancelled tasks are left out.
   */
  private <T> List<T> getAllDCPOSTData(final MultivaluedMap<String, String> param, 
        final Object postObj, final String path, final Class<T> classType) {
    List<T> res = new ArrayList<T>();
    ExecutorService executor = null;
    int no_of_threads = 0;
    try {
      Set<Callable<T>> callables = new HashSet<Callable<T>>();
      String[] allDCNames = param.getFirst(KPIConstants.DC_NAME).split(",");
      LinkedHashMap<String, DataCenterInfo> datacenters = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
      for (String dcName : allDCNames) {
        if (!datacenters.containsKey(dcName)) {
          logger.error("Data center = {} does not exist in datacenter config file", dcName);
          continue;
        }
        no_of_threads++;
        final DataCenterInfo dataCenterInfo = datacenters.get(dcName);
        callables.add(new Callable<T>() {
          @Override
          public T call() throws Exception {
            KPIDataClient dClient = new KPIDataClient(param);
            return dClient.postCall(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), param, path, dataCenterInfo, postObj, classType);
          }
        });
      }
      if (no_of_threads > 0) {
        executor = Executors.newFixedThreadPool(no_of_threads);
        List<Future<T>> futures = executor.invokeAll(callables, 10, TimeUnit.MINUTES);
        for (Future<T> future : futures) {
          // add result to list. 
          try {
            res.add(future.get());
          } catch (CancellationException e) {
            logger.error("Cancellation Exception{}",e);
            // ignor, do not add result to list.
          }
        }
      }
    } catch (Exception e) {
      logger.error("Exception{}", e);
    } finally {
      if (executor != null) {
        executor.shutdown();
      }
    }
    return res;
  }

  /**
   * POSTs postObj as JSON to this data center's KPIWebService path with its parameter overrides,
   * reads the reply as text and converts it to classType. Any failure returns null.
   */
  private <T> T postCall(String ipAddr, int port, MultivaluedMap<String, String> queryParam,
      String path, DataCenterInfo dcInfo, Object postObj, Class<T> classType)
  {
    T response = null;
    try
    {
      Client client = getClientBasedOnProtocol(dcInfo.getProtocol());
      WebTarget resource = client.target(getBaseURI(ipAddr, port, dcInfo.getProtocol())).path("KPIWebService").path(path);
     
      resource = addQueryParam(resource, queryParam, dcInfo);
      logger.debug("Poll: URI = {}", resource.getUri());
      String output = resource.request().header("contentType", "text/plain").accept(MediaType.APPLICATION_JSON).post(javax.ws.rs.client.Entity.entity(postObj, MediaType.APPLICATION_JSON)).readEntity(String.class);
      response = KPIDataUtils.convertStringToObject(output, classType);
      if (output != null)
        logger.debug("Poll: RES = {}, URI = {}", output.length(), resource.getUri());
      else
        logger.debug("Poll: RES = {}, URI = {}", output, resource.getUri());
    }
    catch (Exception e)
    {
      logger.error("Exception - {}", e);
    }
    return response;
  }
  
  /**
   * "http:" (with the colon) gets a new default Client. Any other protocol gets a Client whose SSL
   * context trusts every certificate. A null protocol is logged and still gets a default client.
   */
  private Client getClientBasedOnProtocol(String protocol) {
    // The default client is created first, so it is also what comes back if building the SSL
    // context throws.
    Client client = ClientBuilder.newClient();
    TrustManager[] trustManager = null;
    try
    {
      // Exact, case-sensitive match: "HTTP:" or "http" without the colon take the SSL branch.
      if (protocol.equals("http:")) {
        logger.debug("protocol is {}", protocol);
        return client;
      } else {
        // HTTPS
        // Following code will ignore SSL certificates
        trustManager = new TrustManager[] { new X509TrustManager() {
          @Override
          public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          }

          @Override
          public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          }

          public void checkClientTrusted(javax.security.cert.X509Certificate[] chain, String authType) {
          }

          public void checkServerTrusted(javax.security.cert.X509Certificate[] chain, String authType) {
          }

          @Override
          public X509Certificate[] getAcceptedIssuers() {
            return null;
          }
        } 
        };

        // Null key managers mean no client certificate is offered; the null random source selects
        // the default one.
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustManager, null);

        logger.debug("protocol from property file is = {}", protocol);

        client = ClientBuilder.newBuilder().sslContext(sc).build();
      }
    } catch (Exception e) {
      logger.error("printStackTrace -> ", e);
    }
    return client;
  }

  /**
   * Decodes the Base64 text, using the platform charset, into a JSON array of NodeInfoData and
   * maps each getName value to its getTr value; a later duplicate name overwrites the earlier one.
   * A null DTO or null encoded text gives an empty map. Bad Base64 or bad JSON throws to the
   * caller.
   */
  public static HashMap<String, String> getNodeInfoMap(EDReqDTO edReqDTO) {
    HashMap<String, String> result = new HashMap<String, String>();
    if(edReqDTO != null) {
      String encodeNodeInfo = edReqDTO.getEncodeNodeInfo();
      if(encodeNodeInfo != null) {
        logger.info("encode node info :"+encodeNodeInfo);
        String nodeInfo = new String(Base64.getDecoder().decode(encodeNodeInfo));
        Gson gson = new Gson();
        JsonArray asJsonArray = new JsonParser().parse(nodeInfo).getAsJsonArray();
        for(int i = 0; i < asJsonArray.size(); i++) {
          NodeInfoData nodeInfoData = gson.fromJson(asJsonArray.get(i), NodeInfoData.class);
          result.put(nodeInfoData.getName(), nodeInfoData.getTr());
        }
      }
    }
    return result;
  }
}
