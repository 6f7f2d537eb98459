package com.dorrerio.kpi.client;

import com.dorrerio.kpi.bean.EDReqDTO;
import com.dorrerio.kpi.bean.TierInfoDataDTOMerge;
import com.dorrerio.kpi.bean.TransQueryParam;
import com.dorrerio.kpi.config.KPIConfig;
import com.dorrerio.kpi.utils.KPIDataUtils;
import com.dorrerio.kpi.webservice.ISStartupListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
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
import pac1.Bean.KPI.bean.DataCenterInfo;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.KPI.dto.CommonInfoDataDTO;
import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.KPI.dto.TransInfoJSONDataDTO;
import pac1.Bean.execDashboard.AppTierDetails;
import pac1.Bean.execDashboard.ExtendedGraphicalKPI;
import pac1.Bean.execDashboard.KPIGraphSeries;

/**
 * This class is used for communication between the Web Server and the KPI Client for a Data Center
 *
 */
public class KPIDataClient {

  private final static Logger logger = LogManager.getLogger(KPIDataClient.class);
  private transient HashMap<String, HashMap<String, String>> dcTierFilterMap = null;
  private final static String timeOutKey = "ED_CONNECTION_TIMEOUT";
  MultivaluedMap<String, String> param = null;
  TransQueryParam transQueryparam = null;

  /**
   * Default Constructor
   */
  public KPIDataClient() {
    
  }

  /**
   * Constructor
   * 
   * @param param
   *          Map of query parameters
   */
  public KPIDataClient(MultivaluedMap<String, String> param) {
    this.param = param;
    initDCTiersFilterMap(param);
  }

  /**
   * Constructor
   * 
   * @param param
   *          Map of query parameters
   * @param dcTierFilterMap
   *          map of filtered data for all data centers
   */
  public KPIDataClient(MultivaluedMap<String, String> param, final HashMap<String, HashMap<String, String>> dcTierFilterMap) {
    this.param = param;
    this.dcTierFilterMap = dcTierFilterMap;
    initDCTiersFilterMap(param);
  }

  /**
   * Utility method to construct URI
   * 
   * @param host
   *          host name
   * @param port
   *          port number
   * @param protocol
   *          protocol prefix
   * @return URI
   */
  private static URI getBaseURI(String host, int port, String protocol) {
    return UriBuilder.fromUri(protocol + "//" + host + ":" + port + "/DashboardServer/RestService/").build();
  }

  private static URI getCompareBaseURI(String host, int port, String protocol) {
    return UriBuilder.fromUri( protocol + "//" + host + ":" + port + "/DashboardServer/view/compareInfo.jsp").build();
  }


  // Disables SSL verification for HTTPS connections
  static {
    HttpsRequestResolver.disableSslVerification();
  }

  /**
   * This method is used for data retrieve from KPI Client
   * 
   * @param strNDEIP
   *          KPI Client Machine IP
   * @param strPort
   *          KPI Client Machine Port
   * @param map
   *          query parameters map
   * @return map of data for each data center to be used for common info combo box
   */
  public HashMap<String, CommonInfoDataDTO> poll(String strNDEIP, int strPort, MultivaluedMap<String, String> map) {
    logger.debug("method called{}", map);
    Client client = null;
    WebTarget target = null;
    HashMap<String, CommonInfoDataDTO> response = null;
    String res  = null;
    DataCenterInfo obj = null;
    try {
      obj = (DataCenterInfo) ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(map.getFirst("dcName"));
      client =  getClientBasedOnProtocol(obj.getProtocol());
      logger.debug("Client = {}", client);

      target = client.target(getBaseURI(strNDEIP, strPort,obj.getProtocol())).path("KPIWebService").path("commonInfo");
      target = addQueryParam(target, map, obj);

      logger.debug("URI =  {}", target.getUri());

      res = target.request().accept(MediaType.APPLICATION_JSON).get(String.class);
      response = new GsonBuilder().create().fromJson(res, new TypeToken<HashMap<String, CommonInfoDataDTO>>() {
      }.getType());
    } catch (JsonSyntaxException jsonSyntaxException) {
      response = null;
      logger.error("JsonSyntaxException - {}", jsonSyntaxException);
    } catch (Exception ex) {
      response = null;
      logger.error("Exception = {}", ex);
    }
    return response;
  }

  /**
   * This method is used to add query parameters to web target
   * 
   * @param target
   *          web target
   * @param map
   *          query parameter
   * @return web target
   */
  private WebTarget addQueryParam(WebTarget target, MultivaluedMap<String, String> map, DataCenterInfo obj) {

    Set<String> keyset = map.keySet();
    Iterator<String> it = keyset.iterator();
    String key = null, value = null;
    HashMap<String, String> templateMap = getFilteredHMap(obj.getDataCenterName(), map);
    while (it.hasNext()) {
      key = it.next();
      value = map.getFirst(key);
      // If both TR Nos are different
      if (key.equals("reqTestRunNum")) value = obj.getTestRunNo();
      // If both names are different
      if (key.equals(KPIConstants.DC_NAME)) value = obj.getDataCenterName();
      // Replacing filters with dc specific filters(if filters are available)
      if (templateMap != null) {
        String dcFilteredValue = templateMap.get(key);
        if (dcFilteredValue != null) value = dcFilteredValue;
      }
      target = target.queryParam(key, value);
    }
    return target;
  }

  private WebTarget addCompareQueryParam(WebTarget target, MultivaluedMap<String, String> map, DataCenterInfo obj) {

    Set<String> keyset = map.keySet();
    Iterator<String> it = keyset.iterator();
    String key = null, value = null;
    HashMap<String, String> templateMap = getFilteredHMap(obj.getDataCenterName(), map);
    while (it.hasNext()) {
      key = it.next();
      value = map.getFirst(key);
      // If both TR Nos are different
      if (key.equals("runningTest")) value = obj.getTestRunNo();
      // If both names are different
      if (key.equals(KPIConstants.DC_NAME)) value = obj.getDataCenterName();
      // Replacing filters with dc specific filters(if filters are available)
      if (templateMap != null) {
        String dcFilteredValue = templateMap.get(key);
        if (dcFilteredValue != null) value = dcFilteredValue;
      }
      target = target.queryParam(key, value);
    }
    return target;
  }

  /**
   * This method is used to get the map of filtered data corresponding to given data center
   * 
   * @param strDCName
   *          data center name
   * @param map
   *          query parameters
   * @return map of filtered data
   */

  public HashMap<String, String> getFilteredHMap(String strDCName, MultivaluedMap<String, String> map) {
    try {
      if (dcTierFilterMap == null) initDCTiersFilterMap(map);

      // If isALL param's value is null, then set 0 because there is no effect of dcTierFilterMap
      int isAll = map.getFirst(KPIConstants.IS_ALL) == null ? 0 : ((String) map.getFirst(KPIConstants.IS_ALL)).equalsIgnoreCase("All") ? 1 : 0;
      if (isAll == 0) return null;
      return dcTierFilterMap.get(strDCName);

    } catch (Exception ex) {
      logger.error("Exception - {}", ex);
      return null;
    }
  }

  /**
   * This method is used for getting data from a DataCenter
   * 
   * @param strNDEIP
   *          KPI Client Machine IP
   * @param strPort
   *          KPI Client Machine Port
   * @param map
   *          query parameters map
   * @param tabPath
   *          which data is required
   * @param dcObj
   *          data center info
   * @param c
   *          class of the response object
   * @return response converted to the given class
   */

  private <T> T restCall(String strNDEIP, int strPort, MultivaluedMap<String, String> map, String tabPath, DataCenterInfo dcObj, Class<T> c) {
    return restCall(strNDEIP, strPort, map, tabPath, dcObj, c, null);
  }

  private <T> T restCall(String strNDEIP, int strPort, MultivaluedMap<String, String> map, String tabPath, DataCenterInfo dcObj, Class<T> c,EDReqDTO edDto) {
     
    Client client = null;
    WebTarget target = null;
    String res = null;
    T response = null;
    long startTime = System.currentTimeMillis();
    long endTime = 0;

    try{
      int connectionTimeout;
      
      connectionTimeout = Integer.parseInt(Config.getIntValue(timeOutKey, "10000"));
        
        client =  getClientBasedOnProtocol(dcObj.getProtocol()).
                property(ClientProperties.CONNECT_TIMEOUT, connectionTimeout);
        logger.debug("Client = {}" ,client);
        InputStream ins = null;

        /* add check for ED calls */
        String tsdbFlag = map.getFirst(KPIConstants.TSDB_FLAG) != null ? map.getFirst(KPIConstants.TSDB_FLAG) : "false";
        if (tsdbFlag.equalsIgnoreCase("true")) { 
          target = client.target(UriBuilder.fromUri(dcObj.getProtocol() + "//" + strNDEIP + ":" + strPort + "/DashboardServer/v2/geoend2end/").build()).path("ExecDashbaord").path(tabPath);
        } else {
          target = client.target(getBaseURI(strNDEIP, strPort,dcObj.getProtocol())).path("KPIWebService").path(tabPath);
        }

        target = addQueryParam(target, map, dcObj);
        logger.debug("Poll: URI = {}", target.getUri());

        Response  response2 = target.request().accept(MediaType.APPLICATION_JSON).get(Response.class);
        // Record the response time before reading the body
        endTime = System.currentTimeMillis();

        ins  = (InputStream)response2.getEntity();
        res = readInputStreamAsString(ins);

        logger.debug(" DC : {}, RESULT = {}", dcObj.getDataCenterName(),  res);
        response = (T) KPIDataUtils.convertStringToObject(res, c);
        logger.debug("RESPONSE = {}", response);

    }catch (Exception ex) {
      logger.error("Exception - {}", ex);
      return response;
    }finally{
      if(endTime > 0){
        logger.error("DC : {} | Time taken with success in sec: {} " ,dcObj.getDataCenterName() , ((endTime - startTime) / 1000));
      }
      else{
        logger.error("DC : {} | Time taken with error in sec: {} " ,dcObj.getDataCenterName() ,  ((System.currentTimeMillis() - startTime) / 1000));
      }
    }
    return response;
  }

  /**********************************************************************
   * Read input stream of KPIClient converted as String
   * 
   * @param inStream
   * 			InputStream
   * @return String
   *			data as string from input stream 
   **********************************************************************/
  public static String readInputStreamAsString(InputStream inStream) {
    try {
      BufferedInputStream bis = new BufferedInputStream(inStream);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      for (int result = bis.read(); result != -1; result = bis.read()) {
        buf.write((byte) result);
      }
      return buf.toString();

    } catch (Exception ex) {
      logger.error("Exception in readInputStreamAsString = {}", ex);
    }
    return null;
  }

  private <T> T compareRestCall(String strNDEIP, int strPort, MultivaluedMap<String, String> map, String tabPath, DataCenterInfo dcObj, Class<T> c) {
    Client client = null;
    WebTarget target = null;
    T response = null;
    String res = null;
    try {
      client = ClientBuilder.newClient();
      target = client.target(getCompareBaseURI(strNDEIP, strPort,dcObj.getProtocol()));

      target.register(GZipEncoder.class);

      target = addCompareQueryParam(target, map, dcObj);
      logger.debug(" Method called with URI = {}", target.getUri());
      res = target.request().header("contentType", "text/plain").accept(MediaType.APPLICATION_JSON).get(String.class);
      response = (T) KPIDataUtils.convertStringToObject(res, c);

      if (res != null) {
        logger.debug("Poll: RES = {}, URI = {}", res.length(), target.getUri());
      } else {
        logger.debug("Poll: RES = {}, URI = {}", res, target.getUri());
      }
    } catch (Exception ex) {
      logger.error("Exception - {}", ex);
    }
    return response;
  }

  /**
   * This method is used get the compare data from all Data Centers
   * 
   * @param param
   *          query parameters, data center names comma separated
   * @param c
   *          class of the response objects
   * @return List<T> list of data of all data centers
   */

  private static <T> List<T> getCompareAllDCdata(MultivaluedMap<String, String> param, Class<T> c) {
    logger.debug("Method Called");
    List<T> arr = new ArrayList<T>();
    ExecutorService execPool = null;
    int totalThreads=0;
    try {

      Set<Callable<T>> callables = new HashSet<Callable<T>>();
      String DCNames = param.getFirst(KPIConstants.DC_NAME);
      String[] strDCName = DCNames.split(",");

      LinkedHashMap<String, DataCenterInfo> hmDCMap =ISStartupListener.getKPICommonobj().getKpiDCMap();
      for (String str : strDCName) {
        if (!hmDCMap.containsKey(str)) {
          logger.error("Data center = {} does not exist in datacenter config file", str);
          continue;
        }
        totalThreads++;
        final DataCenterInfo obj = hmDCMap.get(str);
        callables.add(new Callable<T>() {
          public T call() throws Exception {
            KPIDataClient dataCenter = new KPIDataClient();
            T test = c.cast(dataCenter.compareRestCall(obj.getDataCenterIP(), obj.getDataCenterPort(), param, "compareInfo", obj, c));
            return test;
          }
        });
      }
      logger.debug("No. of Threads = {}",totalThreads);
      if(totalThreads>0){
        execPool = Executors.newFixedThreadPool(totalThreads);
        List<Future<T>> futures = execPool.invokeAll(callables, 10L, TimeUnit.MINUTES);
        for (Future<T> future : futures) {
          try {
            arr.add(future.get());
          } catch (CancellationException ex) {
            logger.error("Request Time out...........", ex);
          }
        }
      }
    } catch (Exception ex) {      
      logger.error("Exception - {}", ex);
      return arr;
    } finally {
      // the following line is important, otherwise
      // the remaining request blocks are continuously waiting for the server
      if (execPool != null) execPool.shutdown();
    }
    return arr;
  }

  /**
   * This method is used get the tier data from all Data Centers
   * 
   * @param param
   *          query parameters, data center names comma separated
   * @param c
   *          class of the response objects
   * @param dcTierFilterMap
   *          map of filtered data for all data centers
   * @param testRunMap
   *          test run number per data center name
   * @param edReqDTO
   *          request object passed to the rest call
   * @return List<T> arr
   */

  private static <T> List<T> getAllDCdata(MultivaluedMap<String, String> param, Class<T> c, final HashMap<String, HashMap<String, String>> dcTierFilterMap) {
    return getAllDCdata(param, c, dcTierFilterMap, null, null);
  }

  private static <T> List<T> getAllDCdata(MultivaluedMap<String, String> param, Class<T> c, final HashMap<String, HashMap<String, String>> dcTierFilterMap, final HashMap<String, String> testRunMap, final EDReqDTO edReqDTO) {
    List<T> arr = new ArrayList<T>();
    ExecutorService execPool = null;
    int totalThreads=0;

    try {     
      Set<Callable<T>> callables = new HashSet<Callable<T>>();
      Set<String> keySet = ISStartupListener.getKPICommonobj().getHmKPIDataCenters().keySet();
      Iterator<String> i = keySet.iterator();

      String DCNames = param.getFirst(KPIConstants.DC_NAME);
      String[] strDCName = DCNames.split(",");

      LinkedHashMap<String, DataCenterInfo> hmDCMap = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
      for (String str : strDCName) {
        if (!hmDCMap.containsKey(str)) {
          logger.error("Data center = {} does not exist in datacenter config file", str);
          continue;
        }
        totalThreads++;
        final DataCenterInfo obj = hmDCMap.get(str);
        
        String key = obj.getDataCenterName();
        if(testRunMap != null){
          String testRunNo = testRunMap.get(key);
          if(testRunNo != null && testRunNo.length()>0 ) {
            obj.setTestRunNo(testRunNo);
          }
        }
        
        callables.add(new Callable<T>() {
          public T call() throws Exception {
            KPIDataClient dataCenter = new KPIDataClient(param, dcTierFilterMap);
            T test = c.cast(dataCenter.restCall(obj.getDataCenterIP(), obj.getDataCenterPort(), param, "tierInfo", obj, c, edReqDTO));
            return test;
          }
        });
      }

      if(totalThreads>0){
        execPool = Executors.newFixedThreadPool(totalThreads);
        List<Future<T>> futures = execPool.invokeAll(callables, 10L, TimeUnit.MINUTES);
        for (Future<T> future : futures) {
          try {
            arr.add(future.get());
          } catch (CancellationException ex) {
            logger.error("Request Time out........... Execption{}", ex);
          }
        }
      }
    }

    catch (Exception ex) {
      logger.error("Execption{}", ex);
      return arr;
    } finally {
      // the following line is important, otherwise
      // the remaining request blocks are continuously waiting for the server
      if (execPool != null) execPool.shutdown();
    }
    return arr;
  }

  /**
   * This method is used to get KPI data corresponding to all data center
   * 
   * @param param
   *          Query Parameters
   * @return List data for all datacenters
   */
  public Object getKpidata(MultivaluedMap<String, String> param) {
    try {
      logger.debug("Poll: Method Called. param = {}", param);
      ArrayList<Object> allDcData = new ArrayList<Object>();
      executeThreadPool(param, "kpiInfo", allDcData);
      
      logger.debug("Poll: Method End arrKPIInfoDataDTO = {}",allDcData);
      return allDcData;
    } catch (Exception e) {
      logger.error("Exception{}", e);
      return null;
    }
  }
  public Object getGraphicalKpidata(MultivaluedMap<String, String> param) {
    logger.debug("Method Called. param = {}", param);
    ArrayList<Object> allDcData = new ArrayList<Object>();
    executeThreadPool(param, "graphicalKPIInfo", allDcData);
    return allDcData;
  }
  public Object getCompareData(MultivaluedMap<String, String> param) {
    logger.debug("Method Called. param = {}", param);
    ArrayList<ExtendedGraphicalKPI> graphSeries = removeZeroSeries((ArrayList<ExtendedGraphicalKPI[]>) getCompareAllDCdata(param, ExtendedGraphicalKPI[].class));
    Collections.sort(graphSeries, extGraphicalComp);
    ArrayList<ExtendedGraphicalKPI> grpSortedSeries = new ArrayList<ExtendedGraphicalKPI>();
    for (int i = 0; i < graphSeries.size(); i++) {
      int indx = grpSortedSeries.indexOf(graphSeries.get(i));
      if (indx == -1) grpSortedSeries.add(graphSeries.get(i));
      else grpSortedSeries.get(indx).group(graphSeries.get(i));
    }
    for (int i = 0; i < grpSortedSeries.size(); i++) {
      grpSortedSeries.get(i).postProcess();
    }
    return grpSortedSeries;
  }

  Comparator<ExtendedGraphicalKPI> extGraphicalComp = new Comparator<ExtendedGraphicalKPI>() {
    @Override
    public int compare(ExtendedGraphicalKPI o1, ExtendedGraphicalKPI o2) {

      try {
        return ((KPIGraphSeries) ((ExtendedGraphicalKPI.PanelGraph) o1.getGraphSeries().get(0)).getGraphSeries().get(0)).getData().size()
            - ((KPIGraphSeries) ((ExtendedGraphicalKPI.PanelGraph) o2.getGraphSeries().get(0)).getGraphSeries().get(0)).getData().size();
      } catch (Exception e) {
        return -1;
      }
    }
  };

  /****
   *  This api is used for remove series with zero length array
   */
  public ArrayList<ExtendedGraphicalKPI> removeZeroSeries(ArrayList<ExtendedGraphicalKPI[]> graphSeries) {
    ArrayList<ExtendedGraphicalKPI> returnGraphSeries = new ArrayList<ExtendedGraphicalKPI>();
    try {
      for (int i = 0; i < graphSeries.size(); i++) {
        for (int j = 0; j < graphSeries.get(i).length; j++) {
          if (graphSeries.get(i)[j].getGraphSeries().size() == 0) continue;
          if (((ExtendedGraphicalKPI.PanelGraph) graphSeries.get(i)[j].getGraphSeries().get(0)).getGraphSeries().size() == 0) continue;
          else if (((KPIGraphSeries) ((ExtendedGraphicalKPI.PanelGraph) graphSeries.get(i)[j].getGraphSeries().get(0)).getGraphSeries().get(0)).getData().size() == 0) continue;
          else returnGraphSeries.add(graphSeries.get(i)[j]);
        }
      }
    } catch (Exception e) {
      logger.error("printStackTrace -> ", e);
    }

    return returnGraphSeries;
  }

  public String convertTOJSONString(Object obj) {
    Gson gson;
    try {
      gson = new GsonBuilder().create();
      return gson.toJson(obj);
    } catch (Exception e) {
      logger.error("printStackTrace -> ", e);
      return null;
    }
  }

  /**********************************************************************
   * Will make threads of queries sent to each data centers to get the response
   * within time otherwise timeout the error
   * 
   * @param param
   *          Query Parameters
   * @param tabPath
   *          Which Tab data is required
   * @param allDcData
   *          list to which the data of each data center is added
   * @return void
   *			
   **********************************************************************/
  public void executeThreadPool(MultivaluedMap<String, String> param, String tabPath, ArrayList allDcData) {
    logger.debug("Method called. param = {}, tabPath = {}", param, tabPath);
    ExecutorService execPool = null;
    try {
      
      String[] strDCName = param.getFirst("dcName").split("\\|");


      Set<Callable<Object>> callables = new HashSet<Callable<Object>>();
      LinkedHashMap<String, DataCenterInfo> hmDCMap = ISStartupListener.getKPICommonobj().getKpiDCMap();

      for (final String dataCenterName : strDCName) {
        if (!hmDCMap.containsKey(dataCenterName)) {
          logger.error("Data center = {} does not exist in datacenter config file", dataCenterName);
          continue;
        }
        final DataCenterInfo dataCenterInfo = hmDCMap.get(dataCenterName);
        callables.add(new Callable<Object>() {
          public Object call() {
            Object result = null;
            try {
              KPIDataClient dataCenter = new KPIDataClient(KPIDataClient.this.param);
              MultivaluedMap<String, String> newParam = new MultivaluedHashMap<String, String>(param);
              newParam.putSingle("dcName", dataCenterName);
              newParam.putSingle("reqTestRunNum", dataCenterInfo.getTestRunNo());
              result = (Object) dataCenter.restCall(dataCenterInfo.getDataCenterIP(), dataCenterInfo.getDataCenterPort(), newParam, tabPath, dataCenterInfo, Object.class);
            } catch (Exception e) {
              logger.error("Exception occur in adding callable data{}", e);
            }
            return result;
          }
        });

      }
      execPool = Executors.newFixedThreadPool(strDCName.length);
      List<Future<Object>> futures = execPool.invokeAll(callables, 60L, TimeUnit.SECONDS);
      for (Future<Object> future : futures) {
        try {
          allDcData.add(future.get());
        } catch (CancellationException ex) {
          logger.error("Request Time out...........{}", ex);
        }
      }
    } catch (Exception ex) {
      logger.error("Exception {}", ex);
      return;
    } finally {
      // the following line is important, otherwise the remaining request blocks
      // are continuously waiting for the server
      if (execPool != null) execPool.shutdown();
    }
  }
  
  /**********************************************************************
   * This method will get the DataCenters
   * 
   * @return Object
   *			data center info
   **********************************************************************/
  public Object getDCInfo() {
    return ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
  }

  /**********************************************************************
   * This method will initiate the DcTierFilterMap based on parameters
   * 
   * @param param
   *          Query Parameters
   * @return void
   *			
   **********************************************************************/
  public void initDCTiersFilterMap(MultivaluedMap<String, String> param) {
    try {
      logger.debug("Method called. param = {}", param);
      if (param == null) return;
      if (dcTierFilterMap != null) return;

      dcTierFilterMap = new HashMap<String, HashMap<String, String>>();

      String strDCNames = param.getFirst(KPIConstants.DC_NAME);
      if (strDCNames == null || strDCNames.length() == 0) return;

      // By default keys
      String strFiltKeys[] = { KPIConstants.TIER_NAME };// tier name
      // Override default keys
      String valueFiltKeys = KPIConfig.getStringValue(KPIConstants.FILTER_KEYS, null, true);
      if (valueFiltKeys != null) {
        strFiltKeys = valueFiltKeys.split(",");
      }

      for (int i = 0; i < strFiltKeys.length; i++) {
        String filtKey = strFiltKeys[i].trim();
        String filtValues = param.getFirst(filtKey);
        if (filtValues == null || filtValues.length() == 0 || filtValues.equals("")) continue;
        updateFiltValues(strDCNames.split(","), filtValues.split(","), filtKey);
      }
    } catch (Exception e) {
      logger.error("Exception {}", e);
    }
  }

  /**********************************************************************
   * This method will update the FiltValues in DcTierFilterMap
   * 
   * @param strDCNames
   *          names of Data centers from where filter data is required
   * @param filtValues
   *          filtered values
   * @param filteredKey
   *          key for which filters have been applied
   * @return void
   *			
   **********************************************************************/
  private void updateFiltValues(String[] strDCNames, String[] filtValues, String filteredKey) {
    logger.debug("Method called. filteredKey = {}", filteredKey);
    try {
      for (int i = 0; i < strDCNames.length; i++) {
        HashMap<String, String> filtHashMap = dcTierFilterMap.get(strDCNames[i]);
        if (filtHashMap == null) {
          filtHashMap = new HashMap<String, String>(1);
          dcTierFilterMap.put(strDCNames[i], filtHashMap);
        }
        String strDC = strDCNames[i].trim() + ".";

        for (int j = 0; j < filtValues.length; j++) {
          String filtVal = filtValues[j].trim();
          if (!filtVal.startsWith(strDC)) continue;
          String filtTrVal = filtHashMap.get(filteredKey);
          String fltValue = filtVal.substring(strDC.length(), filtVal.length());
          logger.debug("fltValue = {}, fltValue = {}, indexOf = {}, strDC = {}", fltValue, fltValue, filtValues[j].lastIndexOf(strDC), strDC);
          if (filtTrVal == null) filtHashMap.put(filteredKey, fltValue);
          else filtHashMap.put(filteredKey, filtTrVal + "," + fltValue);
        }
      }
    } catch (Exception e) {
      logger.error("Exception {}", e);
    }
  }

  private static String createJSONData(Object kpiData) {
    String jsonString = null;
    Gson gson;
    try {
      logger.debug("Method called.");
      gson = new GsonBuilder().create();
      jsonString = gson.toJson(kpiData);
    } catch (Exception e) {
      logger.error("Exception {}", e);
    }

    return jsonString;
  }

  public static void main(String[] args) {
    try {
      KPIDataClient obj = new KPIDataClient();
      MultivaluedHashMap param = new MultivaluedHashMap();
      ArrayList list = new ArrayList();
      list.add("DCA,DCB,DCC");
      param.put(KPIConstants.DC_NAME, list);
      ArrayList list1 = new ArrayList();
      list1.add("DCA.A,DCB.A,DCC.A,DCA.B,DCB.C,DCC.B");
      param.put(KPIConstants.TIER_NAME, list1);
      ArrayList list2 = new ArrayList();
      list2.add("DCA.OkA,DCB.OkA,DCC.OkA,DCA.OkB,DCB.OkC,DCC.OkB");
      param.put("Ok", list2);
      ArrayList list3 = new ArrayList();
      list3.add("DCA.HelloA,DCB.HelloA,DCC.HelloA,DCA.HelloB,DCB.HelloC,DCC.HelloB");
      param.put("Hello", list3);

      ArrayList list4 = new ArrayList();
      param.put("HWRU", list4);

      obj.initDCTiersFilterMap(param);
    } catch (Exception e) {
    }
  }

  public void getAndSendKPIData(String ndPublicIP, String ndPublicPort, String proxyIP, String proxyServerPort, String proxy_username, String proxy_pass) throws Exception {
    try {
      Object kpiData = null;
      MultivaluedMap<String, String> qryParam = new MultivaluedHashMap<String, String>();
      LinkedHashMap<String, DataCenterInfo> kpiDC = ISStartupListener.getKPICommonobj().getKpiDCMap();
      String dcNames = ObjectToString(new ArrayList(kpiDC.keySet()));

      
      qryParam.putSingle("GRAPH_KEY", "Last_60_Minutes");
      qryParam.putSingle("appliedTimePeriodStr","Last 1 hour");
      qryParam.putSingle("sessLoginName","kpiuser"); // session login name
      
      qryParam.putSingle("dcName", dcNames);
      qryParam.putSingle("serverType","1");
      qryParam.putSingle("isAll","");
      kpiData = getKpidata(qryParam);
      logger.debug("Data Object {}", kpiData);

      // Create JSON Data
      String jsonData = createJSONData(kpiData);
      if (jsonData == null) {
        logger.error("Error in Getting JSON Data. Enable to send KPI Client Machine.");
        return;
      }
      logger.debug("JSON length before sending to KPI Client Machine = {}", jsonData.length());

      Authenticator.setDefault(new Authenticator() {
        public PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(proxy_username, proxy_pass.toCharArray());
        }
      });

      Proxy proxy = null;
      int port = proxyServerPort != null && !proxyServerPort.equals("") ? Integer.parseInt(proxyServerPort) : 80;
      logger.debug("ndPublicIP == {}, ndPublicPort = {}, proxy_username = {}, proxy_IP = {}, port = {}", ndPublicIP, ndPublicPort, proxy_username, proxyIP, port);
      if ("".equals(proxyIP)) proxy = Proxy.NO_PROXY;
      else proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIP, port));

      String protocol = (ISStartupListener.getIsKPISecureConnection().equals("1")) ? "https" : "http";
      URL url = new URL(protocol + "://" + ndPublicIP + ":" + ndPublicPort + "/DashboardServer/RestService/KPIWebService/requestKPIData");

      HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
      connection.setRequestProperty("connection", "Keep-Alive");
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      connection.setDoOutput(true);
      connection.setDoInput(true);

      //Avoiding extra caching overhead.
      connection.setUseCaches(false);
      connection.setDefaultUseCaches(false);

      connection.connect();
      connection.getOutputStream().write(jsonData.getBytes("UTF-8"));
      logger.debug("URL for KPI Client REST API = {}", connection.toString());

      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      StringBuilder out = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        out.append(line);
      }

      logger.debug("Recieving Acknowdegement = {}", out.toString());
      connection.disconnect();
    } catch (Exception e) {
      logger.error("Error in sending data to NDE Acme KPI Client Service. Exception = {}", e);
    }

  }

  public Object getTransInfoData(TransQueryParam queryParam, URI uri)
  {
    Object obj = null;
    try {
      logger.debug("method called.");
      this.transQueryparam = queryParam;
      obj = getTransInfoDataDTO(uri);
    } catch (Exception e) {
      logger.error("Exception :", e);
    }
    return obj;
  }

  private Object getTransInfoDataDTO(URI uri)
  {
    Object obj = null;
    try {
      logger.debug("method called.");
      String dcName = transQueryparam.getDc();
      logger.debug("dataCenterName ={}", dcName);
      DataCenterInfo dcObj = (DataCenterInfo) ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(dcName);
      if (dcObj == null) {
        logger.error("getting dataCenterInfo null for Data Center {}. So returning.", dcName);
      }
      obj = makeRestCall(dcObj, uri);
    } catch (Exception e) {
      logger.error("Exception :", e);
    }
    return obj;
  }

  private Object makeRestCall(DataCenterInfo dcInfo, URI uri) {
    try {
      Object res = null;

      Client client = ClientBuilder.newClient();
      WebTarget target;
      if (dcInfo == null) {
        target = client.target(uri);
      } else {
        target = client.target(getBaseURI(dcInfo.getDataCenterIP(), dcInfo.getDataCenterPort(), dcInfo.getProtocol()));
      }
      target = addQueryParamForTransInfo(target.path("KPIWebService").path("transInfo"), dcInfo);
      logger.debug("URI = {}", target.getUri());

      TransInfoJSONDataDTO TransInfoJSONDto = target.request()
          .header("contentType", "text/plain")
          .accept(MediaType.APPLICATION_JSON)
          .get(TransInfoJSONDataDTO.class);

      String strtransInfoJSONObj = 
          target.request()
          .header("contentType", "text/plain")
          .accept(MediaType.APPLICATION_JSON)
          .get(String.class);

      if (TransInfoJSONDto != null) {
        res = TransInfoJSONDto;
      }else{
        logger.error("Getting Trans Json object null.");   
        return null;
      }
      return res;

    }catch (Exception e) {
      logger.error("Exception : " , e);
    }
    return null;
  }

  private WebTarget addQueryParamForTransInfo(WebTarget target, DataCenterInfo dcInfo){
    try {
      target = target.queryParam("dc", transQueryparam.getDc());
      target = target.queryParam("startTime", transQueryparam.getStartTime());
      target = target.queryParam("endTime", transQueryparam.getEndTime());
      target = target.queryParam("tier", transQueryparam.getTier());
      target = target.queryParam("tx", transQueryparam.getTx());
      target = target.queryParam("mode", transQueryparam.getMode());
      target = target.queryParam("viewBy", transQueryparam.getViewBy());
    } catch (Exception ex) {
      logger.error("Exception :", ex);
      return null;
    }
    return target;
  }

  /***
   * This will take Object type(list of String) and return String object after replace special charecters
   * @param obj
   * @return
   */
  private String ObjectToString(Object obj) {
    String objString = obj.toString();

    objString = objString.replace("[", "");
    objString = objString.replace("]", "");
    objString = objString.replaceAll(", ", "|");

    return objString;
  }

  public Object getStoreStatusData(MultivaluedMap<String, String> param) {
    logger.debug("method called{}", param);
    try {
      String isAll = param.getFirst("isAll");
      if (isAll != null) {
        if (isAll.equalsIgnoreCase("All")) {
          ArrayList<TierInfoDataDTO> arrTierInfoDataDto = getTierInfoDataDTOList(param, "storeInfo");
          TierInfoDataDTOMerge tierInfoDataDTOMerge = new TierInfoDataDTOMerge();
          return tierInfoDataDTOMerge.mergeNodeInfo(arrTierInfoDataDto, param);
        }
      }
    } catch (Exception e) {
      logger.error("Exception{}", e);
    }
    return "";
  }

  private ArrayList<TierInfoDataDTO> getTierInfoDataDTOList(MultivaluedMap<String, String> param, String path) {
    logger.debug("method called{}", param);
    try {
      ArrayList<TierInfoDataDTO> arrList = new ArrayList<TierInfoDataDTO>();
      arrList = (ArrayList<TierInfoDataDTO>) getAllDCdata(param, TierInfoDataDTO.class, path);
      Comparator<TierInfoDataDTO> tierInfoComparator = ISStartupListener.getKPICommonobj().getTierInfoComparator();
      Collections.sort(arrList, tierInfoComparator);
      return arrList;
    } catch (Exception e) {
      logger.error("Exception{}", e);
    }
    return null;
  }

  /***********************************************************************
   * This method will return the data of all Data centers using a GET call
   * @param param
   * 	Query Parameters
   * @param c
   * 	Class used to create the objects
   * @param path
   * 	Which Path is necessary
   * @return
   * 	list of non null data of all data centers
   ***********************************************************************/

  private <T> List<T> getAllDCdata(MultivaluedMap<String, String> param, Class<T> c, String path) {
    List<T> list = new ArrayList<T>();
    ExecutorService execPool = null;
    int totalThreads=0;

    try {

      Set<Callable<T>> callables = new HashSet<Callable<T>>();
      String DCNames = param.getFirst(KPIConstants.DC_NAME);
      String[] strDCName = DCNames.split(",");

      LinkedHashMap<String, DataCenterInfo> hmDCMap = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
      for (String str : strDCName) {
        if (!hmDCMap.containsKey(str)) {
          logger.error("Data center = {} does not exist in datacenter config file", str);
          continue;
        }
        totalThreads++;
        final DataCenterInfo obj = hmDCMap.get(str);
        callables.add(new Callable<T>() {
          public T call() throws Exception {
            KPIDataClient dataCenter = new KPIDataClient(param);
            T res = (T) dataCenter.restCall(obj.getDataCenterIP(), obj.getDataCenterPort(), param, path, obj, c);
            logger.debug("res type of T is = {}", res);
            T finalRes = (T) c.cast(res);
            logger.debug("finalRes type of T is = {}", finalRes);
            return finalRes;
          }
        });
      }
      if(totalThreads>0){
        execPool = Executors.newFixedThreadPool(totalThreads);
        List<Future<T>> futures = execPool.invokeAll(callables, 10L, TimeUnit.MINUTES);
        for (Future<T> future : futures) {
          try {
            T data = (T)future.get();
            logger.debug("data is = {}", data);
            if(data != null)
              list.add(data);
          } catch (CancellationException ex) {
            logger.error("Cancellation Exception{}", ex);
          }
        }
      }
    } catch (Exception ex) {
      logger.error("Exception{}", ex);
      return list;
    } finally {
      // the following line is important, otherwise the remaining request blocks are continuously waiting for the server
      if (execPool != null) execPool.shutdown();
    }
    return list;
  }  

  public Object getStoreStatusData(MultivaluedMap<String, String> param, Map<String, AppTierDetails> appTierMap) {
    logger.debug("method called{}appTierMap = {}", param, appTierMap);
    try {
      String isAll = param.getFirst("isAll");
      if (isAll != null) {
        if (isAll.equalsIgnoreCase("All")) {
          ArrayList<TierInfoDataDTO> arrTierInfoDataDto = getTierInfoDataDTOList(param, appTierMap, "saveAppTierJson");
          TierInfoDataDTOMerge tierInfoDataDTOMerge = new TierInfoDataDTOMerge();
          return tierInfoDataDTOMerge.mergeNodeInfo(arrTierInfoDataDto, param);
        }
      }
    } catch (Exception e) {
      logger.error("Exception{}", e);
    }
    return "";
  }

  private ArrayList<TierInfoDataDTO> getTierInfoDataDTOList(MultivaluedMap<String, String> param, Map<String, AppTierDetails> appTierMap, String path) {
    logger.debug("method called{}appTierMap = {}path ={}", param, appTierMap, path);
    try {
      ArrayList<TierInfoDataDTO> arrList = new ArrayList<TierInfoDataDTO>();
      arrList = (ArrayList<TierInfoDataDTO>) getAllDCPOSTData(param, appTierMap, path, TierInfoDataDTO.class);
      Comparator<TierInfoDataDTO> tierInfoComparator = ISStartupListener.getKPICommonobj().getTierInfoComparator();
      Collections.sort(arrList, tierInfoComparator);
      return arrList;
    } catch (Exception e) {
      logger.error("Exception{}", e);
    }
    return null;
  }

  private <T> List<T> getAllDCPOSTData(MultivaluedMap<String, String> param, Object postObj, String tabPath, Class<T> c) {
    List<T> list = new ArrayList<T>();
    ExecutorService execPool = null;
    int totalThreads=0;
    try {

      Set<Callable<T>> callables = new HashSet<Callable<T>>();
      String DCNames = param.getFirst(KPIConstants.DC_NAME);
      String[] strDCName = DCNames.split(",");

      LinkedHashMap<String, DataCenterInfo> hmDCMap = ISStartupListener.getKPICommonobj().getHmKPIDataCenters();
      for (String str : strDCName) {
        if (!hmDCMap.containsKey(str)) {
          logger.error("Data center = {} does not exist in datacenter config file", str);
          continue;
        }
        totalThreads++;
        final DataCenterInfo obj = hmDCMap.get(str);
        callables.add(new Callable<T>() {
          public T call() throws Exception {
            KPIDataClient dataCenter = new KPIDataClient(param);
            T test = c.cast(dataCenter.postCall(obj.getDataCenterIP(), obj.getDataCenterPort(), param, tabPath, obj, postObj, c));
            return test;
          }
        });
      }
      if(totalThreads>0){
        execPool = Executors.newFixedThreadPool(totalThreads);
        List<Future<T>> futures = execPool.invokeAll(callables, 10L, TimeUnit.MINUTES);
        for (Future<T> future : futures) {
          try {
            list.add(future.get());
          } catch (CancellationException ex) {
            logger.error("Cancellation Exception{}", ex);
          }
        }
      }
    } catch (Exception ex) {
      logger.error("Exception{}", ex);
      return list;
    } finally {
      // the following line is important, otherwise the remaining request blocks are continuously waiting for the server
      if (execPool != null) execPool.shutdown();
    }
    return list;
  }

  /***********************************************************************
   *  This method sends the given object to a data center using a POST call
   * 
   * @param strNDEIP
   * 	Data center IP
   * @param strPort
   * 	Data center port
   * @param map
   * 	Query Parameters
   * @param tabPath
   * 	Which Path is necessary
   * @param dcObj
   * 	Data center info
   * @param postObj
   * 	Data which is POST
   * @param c
   * 	Class whose object is to be created
   * @return
   * 	response converted to the given class
   ***********************************************************************/

  private <T> T postCall(String strNDEIP, int strPort, MultivaluedMap<String, String> map, String tabPath, DataCenterInfo dcObj, Object postObj, Class<T> c) {
    Client client = null;
    WebTarget target = null;
    String res = null;
    T response = null;
    try {
      client =  getClientBasedOnProtocol(dcObj.getProtocol());

      target = client.target(getBaseURI(strNDEIP, strPort,dcObj.getProtocol())).path("KPIWebService").path(tabPath);
      target = addQueryParam(target, map, dcObj);
      logger.debug("Poll: URI = {}", target.getUri());

      res = target.request().header("contentType", "text/plain").accept(MediaType.APPLICATION_JSON).post(Entity.entity(postObj, MediaType.APPLICATION_JSON)).readEntity(String.class);
      response = (T) KPIDataUtils.convertStringToObject(res, c);
      if (res != null) {
        logger.debug("Poll: RES = {}, URI = {}", res.length(), target.getUri());
      } else {
        logger.debug("Poll: RES = {}, URI = {}", res, target.getUri());
      }
    } catch (Exception ex) {
      logger.error("Exception - {}", ex);
    }
    return response;
  }

  private Client getClientBasedOnProtocol(String protocol) {
    Client client = null;
    client = ClientBuilder.newClient();
    TrustManager[] trustManager = null;
    try{
      if (protocol.equals("http:")) { // if http protocol then, return the client as it is.
        logger.debug("protocol is {}" ,protocol);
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

        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustManager, null);

        logger.debug("protocol from property file is = {}", protocol);

        client = ClientBuilder.newBuilder().sslContext(sc).build();
      }
    }catch (Exception e) {
      logger.error("printStackTrace -> ", e);
    }
    return client;
  }
}
