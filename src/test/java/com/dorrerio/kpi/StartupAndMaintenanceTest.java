/*
 * Checks how the live web app builds its data-center list at startup, reloads its configuration
 * files and is tuned through its maintenance endpoints. Each test that rewrites a file under sys
 * (datacentersprop.ini, Config.ini, KPIConfig.ini or dcinfo.json) keeps the old text and restores
 * or deletes it in finally. It then repeats the reload request so later tests meet the starting
 * state. The thread test finds worker threads by class name and waits until each sleeps between
 * rounds before stopping the app.
 */
package com.dorrerio.kpi;

import static com.dorrerio.kpi.KPIWebApp.call;
import static com.dorrerio.kpi.KPIWebApp.get;
import static com.dorrerio.kpi.KPIWebApp.json;
import static com.dorrerio.kpi.KPIWebApp.sys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerio.kpi.client.DataPollingAgent;
import com.dorrerio.kpi.config.KPICommons;
import com.dorrerio.kpi.config.KPIConfig;
import com.dorrerio.kpi.webservice.ISStartupListener;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

import pac1.Bean.ModuleDebugLevel;
import pac1.Bean.execDashboard.EDConfig;

public class StartupAndMaintenanceTest
{
  @Test
  public void dataCentersComeFromTheIniFileTaggedByTheKpiFile() throws Exception
  {
    // DCInfo lists every center of the ini file, and only centers tagged by the KPI file carry
    // extra fields such as zone, tableType and showTierList.
    JsonObject dcs = json("/ISKPIWebService/DCInfo").getAsJsonObject();
    assertEquals("[DC1, DC2, DC3]", dcs.keySet().toString());
    JsonObject dc2 = dcs.getAsJsonObject("DC2");
    assertEquals("http:", dc2.get("protocol").getAsString());
    assertEquals("west", dc2.get("zone").getAsString());
    assertEquals("1", dc2.get("tableType").getAsString());
    assertEquals("Web,DB", dc2.get("showTierList").getAsString());
    assertFalse(dcs.getAsJsonObject("DC3").has("zone"));
    // DC3 is listed but is not a KPI center, so kpiDCMap holds only DC1 and DC2.
    assertEquals("[DC1, DC2]", ISStartupListener.getKPICommonobj().getKpiDCMap().keySet().toString());
  }

  @Test
  public void dataCentersComeFromDcInfoJsonWithoutRemoteOnesAndFollowItsChanges() throws Exception
  {
    // DC1 is local and master with test run 11; in the first file DC2 is remote.
    String dc1 = "{\"dc\":\"DC1\",\"ip\":\"127.0.0.1\",\"port\":\"9\",\"testRun\":\"11\",\"protocol\":\"http\",\"remote\":false,\"master\":true}";
    try
    {
      Files.writeString(sys("dcinfo.json"), "[" + dc1 + ",{\"dc\":\"DC2\",\"ip\":\"127.0.0.1\",\"port\":\"9\",\"remote\":true}]");
      // A fresh KPICommons, apart from the app's own, is initialised so that it reads dcinfo.json.
      KPICommons commons = new KPICommons();
      commons.init();
      // The remote DC2 is left out of both maps, and the protocol http gets the colon of the ini
      // form http:.
      assertEquals("[DC1]", commons.getHmKPIDataCenters().keySet().toString());
      assertEquals("http:", commons.getHmKPIDataCenters().get("DC1").getProtocol());
      assertEquals("[DC1]", commons.getKpiDCMap().keySet().toString());

      // With DC2 now local, the change must reach commons without another init call; the loop
      // waits at most 100 times 100 ms, ten seconds.
      Files.writeString(sys("dcinfo.json"), "[" + dc1 + "," + dc1.replace("DC1", "DC2") + "]");
      for (int i = 0; i < 100 && commons.getHmKPIDataCenters().size() < 2; i++)
        Thread.sleep(100);
      assertEquals("[DC1, DC2]", commons.getHmKPIDataCenters().keySet().toString());
    }
    finally
    {
      Files.delete(sys("dcinfo.json"));
    }
  }

  @Test
  public void kpiConfigKeepsAChangeUntilItIsSaved() throws Exception
  {
    String ini = Files.readString(sys("KPIConfig.ini"));
    try
    {
      // A second identical setValue must not drop the pending change, so the save still writes
      // kpi.test.key=changed.
      KPIConfig.setValue("kpi.test.key", "changed");
      KPIConfig.setValue("kpi.test.key", "changed");
      KPIConfig.saveIfCurrentStateChaged();
      assertTrue(Files.readString(sys("KPIConfig.ini")).contains("kpi.test.key=changed"));
    }
    finally
    {
      // Both the in-memory key and the file text are put back.
      KPIConfig.getInstance().remove("kpi.test.key");
      Files.writeString(sys("KPIConfig.ini"), ini);
    }
  }

  /** The live threads that are instances of an inner class of owner, once each sleeps between its rounds. */
  private static List<Thread> sleepingThreadsOf(Class<?> owner) throws Exception
  {
    // A thread matches when its class name begins with owner's name and $, so only instances of
    // owner's nested or anonymous classes count.
    List<Thread> threads = new ArrayList<>();
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (thread.getClass().getName().startsWith(owner.getName() + "$"))
        threads.add(thread);
    // Each match is polled up to 100 times, 100 ms apart, until its stack shows Thread.sleep,
    // meaning it is between rounds.
    for (Thread thread : threads)
      for (int i = 0; i < 100 && !Arrays.toString(thread.getStackTrace()).contains("java.lang.Thread.sleep"); i++)
        Thread.sleep(100);
    return threads;
  }

  @Test
  public void stoppingTheWebAppEndsTheRefreshAndPushThreads() throws Exception
  {
    // The app's own agent is kept and put back in finally.
    DataPollingAgent started = ISStartupListener.getDataPollingAgentObj();
    try
    {
      ISStartupListener.setDataPollingAgentObj(new DataPollingAgent(ISStartupListener.getKPICommonobj().getHmKPIDataCenters(),
          ISStartupListener.getKPICacheObj(), "127.0.0.1", "1", "", "", "", ""));
      List<Thread> threads = sleepingThreadsOf(ISStartupListener.class);
      threads.addAll(sleepingThreadsOf(DataPollingAgent.class));
      // Across both classes exactly two worker threads must exist.
      assertEquals(2, threads.size());
      // contextDestroyed gets a null event here; each thread then has five seconds to end.
      new ISStartupListener().contextDestroyed(null);
      for (Thread thread : threads)
      {
        thread.join(5000);
        assertFalse(thread.isAlive());
      }
    }
    finally
    {
      ISStartupListener.setDataPollingAgentObj(started);
    }
  }

  @Test
  public void printInfoReloadsTheDataCentersAndSortsByTheirOrder() throws Exception
  {
    String ini = Files.readString(sys("datacentersprop.ini"));
    try
    {
      // DC4 is appended with test run 1004, and printInfo rereads the file before listing.
      Files.writeString(sys("datacentersprop.ini"), ini + "DC4,127.0.0.1,9,1004,http:\n");
      String info = get("/ISKPIWebService/printInfo?dcName=DC4,DC2,DC1");
      // The asked centers are printed in request order before the sort and in ini order after it,
      // each with TRNum null.
      assertTrue(info, info.startsWith("DC's List: [DC1, DC2, DC3, DC4]BeforSort: [TierInfoDataDTO [DCName=DC4"));
      assertTrue(info, info.contains("AfterSort: [TierInfoDataDTO [DCName=DC1, TRNum=null], TierInfoDataDTO [DCName=DC2, TRNum=null], TierInfoDataDTO [DCName=DC4"));
    }
    finally
    {
      Files.writeString(sys("datacentersprop.ini"), ini);
      get("/ISKPIWebService/printInfo?dcName=DC1");
    }
    // Without dcName printInfo answers empty.
    assertEquals("", get("/ISKPIWebService/printInfo"));
  }

  @Test
  public void setconfigSetsTheKpiLogHandlersLevel() throws Exception
  {
    // Level 0 puts SEVERE on the first handler of the com.dorrerio.kpi logger.
    assertEquals("", get("/ISKPIWebService/setconfig?level=0"));
    assertEquals(Level.SEVERE, Logger.getLogger("com.dorrerio.kpi").getHandlers()[0].getLevel());
    // Level 7 is refused with Unknown Option and SEVERE stays; level 3 is set at the end for later
    // tests.
    assertEquals("Unknown Option", get("/ISKPIWebService/setconfig?level=7"));
    assertEquals(Level.SEVERE, Logger.getLogger("com.dorrerio").getHandlers()[0].getLevel());
    get("/ISKPIWebService/setconfig?level=3");
  }

  @Test
  public void cacheIsSwitchedClearedPrintedAndSetsTheEDConfigLevel() throws Exception
  {
    // put takes key, graph key, test run, tab and value, and printCache nests them as
    // All|DC9={TierStatus={K|1=cached}}.
    ISStartupListener.getKPICacheObj().put("All|DC9", "K", "1", "TierStatus", "cached");
    assertTrue(get("/ISKPIWebService/cache?printCache=1").contains("All|DC9={TierStatus={K|1=cached}}"));
    try
    {
      // One request turns the cache off and clears it, and its JSON string answer still lists the
      // cleared key.
      String cleared = json("/ISKPIWebService/cache?enableCache=0&clearCache=1").getAsString();
      assertTrue(cleared, cleared.contains("All|DC9"));
      assertEquals("0", ISStartupListener.getIsCacheEnable());
      assertTrue(ISStartupListener.getKPICacheObj().KPIDCMap.isEmpty());
    }
    finally
    {
      // Turning the cache back on through call leaves later tests with it enabled.
      call("/ISKPIWebService/cache?enableCache=1", "");
    }
    assertEquals("1", ISStartupListener.getIsCacheEnable());

    get("/ISKPIWebService/cache?edDebugLevel=4");
    // edDebugLevel sets EDConfig.debugLevel, with or without edLoadConfig=1, and a value that is
    // not a number gives status 500.
    assertEquals(4, EDConfig.debugLevel);
    get("/ISKPIWebService/cache?edDebugLevel=3&edLoadConfig=1");
    assertEquals(3, EDConfig.debugLevel);
    assertEquals(500, call("/ISKPIWebService/cache?edDebugLevel=high", null).statusCode());
  }

  @Test
  public void servicesChangeTheDebugLevelReloadTheConfigAndRepointTheAgent() throws Exception
  {
    // A numeric level is taken and shown by /services/debug; the word five gives 204, after which
    // KPILogs reads 0.
    assertEquals("ModuleDebugLevel.KPILogs = 5 successfully change.", get("/services/moduledebuglevel?moduledebuglevel=5"));
    assertTrue(get("/services/debug").contains("name=moduledebuglevel value = 5 >"));
    assertEquals(204, call("/services/moduledebuglevel?moduledebuglevel=five", null).statusCode());
    assertEquals(0, ModuleDebugLevel.KPILogs);

    String config = Files.readString(sys("Config.ini"));
    try
    {
      Files.writeString(sys("Config.ini"), config.replace("kpi.ip=", "kpi.ip=127.0.0.1").replace("kpi.port=", "kpi.port=9"));
      assertEquals("Load sys/config.ini Successfully ", get("/services/loadconfig"));
      assertEquals("127.0.0.1", pac1.Bean.Config.getIntValue("netstorm.executivedashboard.ndpublic.kpi.ip", ""));
      // createdatapollingagent replaces the agent with one built from the loaded IP and port.
      assertTrue(get("/services/createdatapollingagent").startsWith("Start Data polling agent for ndPublicIP = 127.0.0.1, ndPublicPort = 9,"));
      assertEquals(Arrays.asList("127.0.0.1", "9"), Arrays.asList(ISStartupListener.getDataPollingAgentObj().getNdPublicIP(), ISStartupListener.getDataPollingAgentObj().getNdPublicPort()));
    }
    finally
    {
      // Writing back the original Config.ini and creating an agent again returns the app to its
      // starting setup.
      Files.writeString(sys("Config.ini"), config);
      get("/services/createdatapollingagent");
    }
  }
}
