/*
 * Drives the tierInfo, storeInfo and saveAppTierJson views of the live web app, mostly in All
 * mode, where the tier maps of several data centers are merged into one. nodes flattens a map into
 * tierName@dcName(coordinates) strings, so one list comparison checks renaming, grouping, placing
 * and order together. trOf reads a center's current test run from the app. Tests also watch the
 * KPI cache and the polling agent's refresh cycle. Those that turn the cache off or rewrite config
 * files restore them in finally so the next test starts the same way.
 */
package com.dorrerio.kpi;

import static com.dorrerio.kpi.KPIWebApp.WORK;
import static com.dorrerio.kpi.KPIWebApp.call;
import static com.dorrerio.kpi.KPIWebApp.get;
import static com.dorrerio.kpi.KPIWebApp.json;
import static com.dorrerio.kpi.KPIWebApp.sys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrerio.kpi.bean.TierInfoDataDTOMerge;
import com.dorrerio.kpi.cache.KPICache;
import com.dorrerio.kpi.webservice.ISStartupListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.MultivaluedHashMap;

import org.junit.Test;

import pac1.Bean.KPI.dto.TierInfoDataDTO;

public class TierViewsTest
{
  /**
   * Base query for All mode; each test adds the center list and any further parameters.
   */
  private static final String ALL = "/ISKPIWebService/tierInfo?isAll=All&reqTestRunNum=0&dcName=";

  /** The shown names of the nodes of a tier map, with their data center and coordinates when set. */
  private static List<String> nodes(JsonElement tierMap)
  {
    List<String> names = new ArrayList<>();
    for (JsonElement node : tierMap.getAsJsonObject().getAsJsonArray("nodeInfo"))
    {
      JsonObject n = node.getAsJsonObject();
      // A node without dcName or coordinates adds nothing, so an unmerged map gives bare names
      // such as Web.
      names.add(n.get("tierName").getAsString() + (n.has("dcName") ? "@" + n.get("dcName").getAsString() : "")
          + (n.has("coordinates") ? "(" + n.get("coordinates").getAsString() + ")" : ""));
    }
    return names;
  }

  private static String trOf(String dc)
  {
    return ISStartupListener.getKPICommonobj().getHmKPIDataCenters().get(dc).getTestRunNo();
  }

  @Test
  public void oneDataCenterGivesItsTierDataForTheRequestType() throws Exception
  {
    // A single center gives its own map unmerged, with bare names and no dcName.
    assertEquals("[Web, Cache, DB, Queue]", nodes(json("/ISKPIWebService/tierInfo?dcName=DC2")).toString());
    // With BTTableData and a category the answer is that category's rows, four here, each marked
    // with dc DC2; without a category it is an object keyed by category.
    JsonArray rows = json("/ISKPIWebService/tierInfo?dcName=DC2&requestType=BTTableData&btCategory=Normal").getAsJsonArray();
    assertEquals(4, rows.size());
    assertEquals("DC2", rows.get(0).getAsJsonObject().get("dc").getAsString());
    assertEquals("[Normal]", json("/ISKPIWebService/tierInfo?dcName=DC2&requestType=BTTableData").getAsJsonObject().keySet().toString());
  }

  @Test
  public void allModeWithCacheFiltersTiersPerDataCenterAndTakesTheNodeinfoTestRuns() throws Exception
  {
    // The nodeinfo header carries Base64 JSON naming each center's test run, 7001 for DC1 and 7002
    // for DC2.
    String nodeinfo = Base64.getEncoder().encodeToString("[{\"name\":\"DC1\",\"tr\":\"7001\"},{\"name\":\"DC2\",\"tr\":\"7002\"}]".getBytes());
    JsonElement merged = json(ALL + "DC1,DC2&GRAPH_KEY=KTIER&tierName=DC1.Web,DC1.App,DC2.Web,DC2.Queue",
        "nodeinfo", nodeinfo, "cctx", "{\"pk\":\"p1\"}");
    // Only the listed tiers are kept, and a name found at both centers keeps its center prefix
    // while one found once does not: Web gives DC1.Web and DC2.Web, but App stays App.
    assertEquals("[DC1.Web@DC1, App@DC1, DC2.Web@DC2, Queue@DC2]", nodes(merged).toString());
    assertEquals(2, merged.getAsJsonObject().getAsJsonArray("edgeInfo").size());
    KPICache cache = ISStartupListener.getKPICacheObj();
    // The entry is cached under All|DC2 with the header's test run 7002, not the app's own.
    assertEquals("DC2", ((pac1.Bean.KPI.dto.TierInfoDataDTO) cache.get("All|DC2", "KTIER", "7002", "TierStatus")).getDCName());
    json(ALL + "DC1,DC2&requestType=BTTableData", "nodeinfo", nodeinfo);
    // the test runs of the header are this request's own
    assertEquals("1001|1002", trOf("DC1") + "|" + trOf("DC2"));
  }

  @Test
  public void allModeWithCacheOffAsksTheDataCentersAndCachesNothing() throws Exception
  {
    try
    {
      get("/ISKPIWebService/cache?enableCache=0");
      // With the cache off and no tierName filter, every tier of both centers is shown, with DB
      // prefixed as well since both have it.
      JsonElement merged = json(ALL + "DC1,DC2&GRAPH_KEY=KOFF");
      assertEquals("[DC1.Web@DC1, App@DC1, DC1.DB@DC1, DC2.Web@DC2, Cache@DC2, DC2.DB@DC2, Queue@DC2]", nodes(merged).toString());
      // Nothing is stored for KOFF while the cache is off.
      assertNull(ISStartupListener.getKPICacheObj().get("All|DC1", "KOFF", trOf("DC1"), "TierStatus"));
    }
    finally
    {
      get("/ISKPIWebService/cache?enableCache=1");
    }
  }

  @Test
  public void allModeThatTimesOutAnswersEmptyAndReleasesItsThreads() throws Exception
  {
    String config = Files.readString(sys("Config.ini"));
    String ini = Files.readString(sys("datacentersprop.ini"));
    try (ServerSocket silent = new ServerSocket(0))
    {
      // IN_SEC=30 becomes 1 and the config is reloaded; DC3 is then moved to the port of a socket
      // that accepts no reply traffic.
      Files.writeString(sys("Config.ini"), config.replace("IN_SEC=30", "IN_SEC=1"));
      get("/services/loadconfig");
      Files.writeString(sys("datacentersprop.ini"), ini.replaceFirst("DC3,127.0.0.1,\\d+", "DC3,127.0.0.1," + silent.getLocalPort()));
      get("/ISKPIWebService/printInfo?dcName=DC1");
      // Threads alive before the request are noted, so new pool- threads can be told apart as this
      // request's workers.
      Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
      // With DC3 silent the whole merged answer is empty.
      assertEquals("", get(ALL + "DC1,DC3&GRAPH_KEY=KSLOW"));
      List<Thread> pool = new ArrayList<>();
      for (Thread thread : Thread.getAllStackTraces().keySet())
        if (thread.getName().startsWith("pool-") && !before.contains(thread))
          pool.add(thread);
      // DC1's thread ends at once; DC3's once the silent server goes
      for (int i = 0; i < 50 && pool.stream().filter(Thread::isAlive).count() > 1; i++)
        Thread.sleep(100);
      // DC3's worker is left waiting on the silent socket until try-with-resources closes it, so
      // exactly one stays alive.
      assertEquals(1, pool.stream().filter(Thread::isAlive).count());
    }
    finally
    {
      Files.writeString(sys("Config.ini"), config);
      get("/services/loadconfig");
      Files.writeString(sys("datacentersprop.ini"), ini);
      get("/ISKPIWebService/printInfo?dcName=DC1");
    }
  }

  @Test
  public void flowmapsRenameGroupAndPlaceTiersAndStayInsideTheirFolder() throws Exception
  {
    // default holds the mapping used with no flowMapName, east adds grouping and coordinates, and
    // a TierGroupMapping under sys would rename App to Escaped if it were read.
    Path flowmaps = WORK.resolve("webapps/.flowmapsAll");
    Files.createDirectories(flowmaps.resolve("east"));
    Files.writeString(flowmaps.resolve("default/TierMapping.properties"), "DC1.Web=Entry\n");
    Files.writeString(flowmaps.resolve("east/TierGroupMapping.properties"), "App=Middle\nCache=Middle\n");
    Files.writeString(flowmaps.resolve("east/TierCoordinates.properties"), "Middle=10,20\nQueue=5,5\n");
    Files.writeString(WORK.resolve("webapps/sys/TierGroupMapping.properties"), "App=Escaped\n");
    try
    {
      // Only the default TierMapping applies, so DC1.Web shows as Entry.
      assertEquals("[Entry@DC1, App@DC1, DC2.Web@DC2, Cache@DC2]", nodes(json(ALL + "DC1,DC2&tierName=DC1.Web,DC1.App,DC2.Web,DC2.Cache")).toString());
      // east maps App and Cache to Middle; after the merge only DC1's Middle is kept, placed at
      // 10,20, and Queue is placed at 5,5.
      assertEquals("[Entry@DC1, Middle@DC1(10,20), DC2.Web@DC2, Queue@DC2(5,5)]",
          nodes(json(ALL + "DC1,DC2&tierName=DC1.Web,DC1.App,DC2.Web,DC2.Cache,DC2.Queue&flowMapName=east")).toString());
      assertEquals("[Entry@DC1, App@DC1, DC2.Web@DC2, Queue@DC2(5,5)]",
          nodes(json(ALL + "DC1,DC2&tierName=DC1.Web,DC1.App,DC2.Web,DC2.Queue&flowMapName=east/sub")).toString());
      // App is not renamed Escaped, so the name ../sys did not reach the sys file.
      assertEquals("[Entry@DC1, App@DC1, DC2.Web@DC2]", nodes(json(ALL + "DC1,DC2&tierName=DC1.Web,DC1.App,DC2.Web&flowMapName=../sys")).toString());

      // the three files are closed after each merge
      MultivaluedHashMap<String, String> east = new MultivaluedHashMap<>();
      east.putSingle("flowMapName", "east");
      // /proc/self/fd lists this process's open descriptors; 100 merges that read east's files
      // must raise the count by fewer than 50.
      int open = new File("/proc/self/fd").list().length;
      for (int i = 0; i < 100; i++)
        new TierInfoDataDTOMerge().mergeNodeInfo(new ArrayList<>(List.of(new TierInfoDataDTO())), east);
      assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
    finally
    {
      // Only the default mapping is emptied afterwards; the east and sys files stay.
      Files.writeString(flowmaps.resolve("default/TierMapping.properties"), "");
    }
  }

  @Test
  public void postedRequestIsPassedOnAndNetworkMapPutsAllNodesSideBySide() throws Exception
  {
    // The posted body is passed on: with globalRenaming, DC1's names stay bare and the down DC3 is
    // left out.
    JsonElement merged = JsonParser.parseString(call(ALL + "DC1,DC3", "{\"globalRenaming\":true}").body());
    assertEquals("[Web@DC1, App@DC1, DB@DC1]", nodes(merged).toString());
    // networkMap keeps every node of both centers unmerged and without dcName, together with five
    // edges.
    JsonElement network = JsonParser.parseString(call(ALL + "DC1,DC2", "{\"viewType\":\"networkMap\"}").body());
    assertEquals("[Web, App, DB, Web, Cache, DB, Queue]", nodes(network).toString());
    assertEquals(5, network.getAsJsonObject().getAsJsonArray("edgeInfo").size());
  }

  @Test
  public void storeAndAppTierViewsMergeInAllModeOnly() throws Exception
  {
    // storeInfo merges the listed tiers and both centers' Normal rows in All mode, and answers
    // empty without isAll.
    JsonObject store = json("/ISKPIWebService/storeInfo?isAll=All&dcName=DC1,DC2&tierName=DC1.App,DC2.Queue").getAsJsonObject();
    assertEquals("[App@DC1, Queue@DC2]", nodes(store.get("extTierJSONData")).toString());
    assertEquals(2, store.getAsJsonObject("btTableData").getAsJsonArray("Normal").size());
    assertEquals("", get("/ISKPIWebService/storeInfo?dcName=DC1,DC2"));

    String apps = "{\"shop\":{\"tierNames\":[\"Web\",\"Pay\"]}}";
    // Each app's tier names are expanded for every listed center and prefixed with the center,
    // since each name appears at both.
    JsonObject saved = JsonParser.parseString(call("/ISKPIWebService/saveAppTierJson?isAll=All&dcName=DC1,DC2", apps).body()).getAsJsonObject();
    assertEquals("[DC1.Web@DC1, DC1.Pay@DC1, DC2.Web@DC2, DC2.Pay@DC2]", nodes(saved.get("extTierJSONData")).toString());
    assertEquals("", call("/ISKPIWebService/saveAppTierJson?dcName=DC1,DC2", apps).body());
  }

  @Test
  public void refreshCyclePutsFreshEntriesAndDropsADataCenterThatAnswersNothing() throws Exception
  {
    // The first request fills the cache for KREF, so the refresh below has an entry to replace.
    json(ALL + "DC1,DC2&GRAPH_KEY=KREF");
    KPICache cache = ISStartupListener.getKPICacheObj();
    Object before = cache.get("All|DC1", "KREF", trOf("DC1"), "TierStatus");
    MultivaluedHashMap<String, String> cycle = new MultivaluedHashMap<>();
    cycle.add("dcName", "DC1");
    cycle.add("tab", "TierStatus");
    // key_TR joins graph key and test run with |, for example KREF|1001.
    cycle.add("key_TR", "KREF|" + trOf("DC1"));
    cycle.add("serverType", "1");
    cycle.add("isAll", "All");
    ISStartupListener.getDataPollingAgentObj().getData(cycle);
    Object after = cache.get("All|DC1", "KREF", trOf("DC1"), "TierStatus");
    // getData rebuilds the entry, so a different object must now be cached for DC1.
    assertNotSame(before, after);
    assertEquals("DC1", ((pac1.Bean.KPI.dto.TierInfoDataDTO) after).getDCName());

    // DC3 answers nothing, so a cycle for it drops its whole All|DC3 entry while All|DC1 stays.
    cache.put("All|DC3", "KREF", "1003", "TierStatus", before);
    cycle.putSingle("dcName", "DC3");
    ISStartupListener.getDataPollingAgentObj().getData(cycle);
    assertFalse(cache.KPIDCMap.containsKey("All|DC3"));
    assertTrue(cache.KPIDCMap.containsKey("All|DC1"));

    // unknown data centers fail on their own; DC1 is still refreshed whichever comes first
    cycle.putSingle("dcName", "DCA|DCB|DCC|DCD|DCE|DCF|DCG|DCH|DCI|DC1");
    ISStartupListener.getDataPollingAgentObj().getData(cycle);
    assertNotSame(after, cache.get("All|DC1", "KREF", trOf("DC1"), "TierStatus"));
  }

  @Test
  public void unknownAndDownDataCentersAreLeftOutOrAnswerEmpty() throws Exception
  {
    // A down DC3 is left out of the merge, but an unknown DCX empties the whole All answer, and on
    // its own empties tierInfo.
    assertEquals("[Web@DC1, App@DC1, DB@DC1]", nodes(json(ALL + "DC1,DC3")).toString());
    assertEquals("", get(ALL + "DC1,DCX"));
    assertEquals("", get("/ISKPIWebService/tierInfo?dcName=DCX"));
    // Only DC1 gives BTTableData rows, three of them.
    assertEquals(3, json(ALL + "DC3,DC1&requestType=BTTableData&btCategory=Normal").getAsJsonArray().size());
    try
    {
      get("/ISKPIWebService/cache?enableCache=0");
      assertEquals("[Web@DC1, App@DC1, DB@DC1]", nodes(json(ALL + "DC1,DC3")).toString());
      // With the cache off, DCX is left out just like DC3.
      assertEquals("[Web@DC1, App@DC1, DB@DC1]", nodes(json(ALL + "DC1,DCX")).toString());
    }
    finally
    {
      get("/ISKPIWebService/cache?enableCache=1");
    }
  }
}
