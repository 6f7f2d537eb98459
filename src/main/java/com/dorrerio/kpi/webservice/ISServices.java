/*
 * Debug endpoints under /services. A GET on /debug returns an HTML page with three forms that
 * point at the other three endpoints. One endpoint sets the module debug level from a query
 * parameter, one reloads the configuration file, and one pushes the configured host, port and
 * proxy settings into the existing data polling agent. Every endpoint catches exceptions, logs
 * them and returns null.
 */
package com.dorrerio.kpi.webservice;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;
import pac1.Bean.KPI.constants.KPIConstants;
import pac1.Bean.ModuleDebugLevel;

@Path("/services")
public class ISServices {
  private static final Logger logger = LogManager.getLogger(ISServices.class);
  
  /**
   * JAX-RS injects this for the current request. moduleDebugLevel reads its query parameters from
   * it.
   */
  @Context
  UriInfo uriInfo;
  
  @GET
  @Path("/debug")
  @Produces(MediaType.TEXT_HTML)
  public String debug(){
    try {
      // The form actions are relative, so they resolve against /services/ and submit by GET. The
      // number field starts at the current KPILogs level.
      String response = "<form action=moduledebuglevel>"
                      + "\nModuleDebug Level = <input type=number name=moduledebuglevel value = "+ ModuleDebugLevel.KPILogs +" >"
                      + "\n<input type=submit>"
                      + "\n</form>"
                        
                      + "\n\n<form action=loadconfig>"
                      + "\nLoad sys/Config.ini"
                      + "\n<input type=submit>"
                      + "\n</form>"
                      
                      + "\n\n<form action=createdatapollingagent>"
                      + "\nCreate DataPollingAgent Object (Get and Send Data to collector.example)"
                      + "\n<input type=submit>"
                      + "\n</form>";
      return response;
    } catch (Exception e) {
      logger.error("printStackTrace -> " , e);
      return null;
    }
  }
  
  @GET
  @Path("/moduledebuglevel")
  public String moduleDebugLevel() {
    try{
        // A missing or non-numeric parameter makes parseInt throw, and the catch handles it.
        ModuleDebugLevel.KPILogs = Integer.parseInt(uriInfo.getQueryParameters().getFirst(KPIConstants.MODULE_DEBUG_LEVEL));
        return "ModuleDebugLevel.KPILogs = "+ModuleDebugLevel.KPILogs+" successfully change.";
    } catch(Exception e) {
      // Any failure resets the level to 0 instead of keeping the old value.
      ModuleDebugLevel.KPILogs = 0;
      logger.error("printStackTrace -> " , e);
      return null;
    }
  }

  @GET
  @Path("/loadconfig")
  public String loadConfig() {
    try{
      Config.loadConfigFile();
      return "Load sys/config.ini Successfully ";
    } catch(Exception e) {
      logger.error("printStackTrace -> " , e);
      return null;
    } 
  }  

  @GET
  @Path("/createdatapollingagent")
  public String createDataPollingAgent() {
    try {
      // The file is reloaded first so the values read next come from its current contents; an
      // absent key gives "".
      Config.loadConfigFile();
      String ndPublicIP = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.ip", "");
      String ndPublicPort = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.port", "");
      String proxy_IP = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxyip", "");
      String proxy_PORT = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxyport", "");
      String proxy_username = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxyusername", "");
      String proxy_pass = Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.proxypassword", "");
      // No new agent is built here. The one created at startup gets these settings, and if it does
      // not exist the call throws and null is returned.
      ISStartupListener.createDataPollingAgentObj(ndPublicIP, ndPublicPort,proxy_IP,proxy_PORT,proxy_username,proxy_pass);
      // The password is masked in the reply; every other setting is echoed.
      return "Start Data polling agent for ndPublicIP = "+ndPublicIP+", ndPublicPort = "+ndPublicPort
          +", proxy_IP = "+proxy_IP+", proxy_PORT = "+proxy_PORT
          +", proxy_username = "+proxy_username+", proxy_pass = ****";
      
    } catch (Exception e) {
      logger.error("printStackTrace -> " , e);
      return null;
    }
  }
  
    
}
