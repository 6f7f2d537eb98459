/*
 * Runs the KPI views of the live web app against data-center stubs and compares each answer's
 * dcName=reqTestRunNum pairs with the test runs held in the app's own KPI data-center map. The
 * helpers answers and expected build the same sorted, bracketed string, so one assertEquals checks
 * two things: which centers answered, and that each was asked with its own test run. Tests that
 * rewrite datacentersprop.ini restore it in finally and then request printInfo, which makes the
 * app read the file again. Pushed KPI data lands in the COLLECTOR file, one JSON line per push.
 */
package com.dorrerio.kpi;

import static com.dorrerio.kpi.KPIWebApp.COLLECTOR;
import static com.dorrerio.kpi.KPIWebApp.STUB;
import static com.dorrerio.kpi.KPIWebApp.call;
import static com.dorrerio.kpi.KPIWebApp.get;
import static com.dorrerio.kpi.KPIWebApp.json;
import static com.dorrerio.kpi.KPIWebApp.sys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrerio.kpi.client.KPIDataClient;
import com.dorrerio.kpi.webservice.ISStartupListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dcstub.DCStub;

import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

public class KpiViewsTest
{
  /** dcName=reqTestRunNum of each answer, in name order. */
  private static String answers(JsonElement array)
  {
    // A TreeSet sorts the pairs by name and drops repeats, so the result reads like [DC1=1001,
    // DC2=1002] whatever order the answers came in.
    TreeSet<String> dcs = new TreeSet<>();
    for (JsonElement answer : array.getAsJsonArray())
      dcs.add(answer.getAsJsonObject().get("dcName").getAsString() + "=" + answer.getAsJsonObject().get("reqTestRunNum").getAsString());
    return dcs.toString();
  }

  private static String expected()
  {
    // Only DC1 and DC2 are in kpiDCMap, so a match here also shows that DC3 and DCX gave no
    // answer.
    return "[DC1=" + ISStartupListener.getKPICommonobj().getKpiDCMap().get("DC1").getTestRunNo()
        + ", DC2=" + ISStartupListener.getKPICommonobj().getKpiDCMap().get("DC2").getTestRunNo() + "]";
  }

  @Test
  public void kpiViewsAskEachKpiDataCenterWithItsOwnNameAndTestRun() throws Exception
  {
    // %7C is an encoded |, so four centers are named; reqTestRunNum=0 goes to all of them, yet
    // each answer must carry its own center's test run.
    String query = "?dcName=DC1%7CDC2%7CDC3%7CDCX&reqTestRunNum=0&GRAPH_KEY=Last_60_Minutes";
    for (String view : new String[] { "kpiInfo", "graphicalKPIInfo" })
    {
      // Each view is checked once by GET and once through call with an empty body, and both must
      // give the same pairs.
      assertEquals(view, expected(), answers(json("/ISKPIWebService/" + view + query)));
      assertEquals(view, expected(), answers(JsonParser.parseString(call("/ISKPIWebService/" + view + query, "").body())));
    }
    // systemStatusInfo gives the pairs through call, while its plain GET answers an empty string.
    assertEquals(expected(), answers(JsonParser.parseString(call("/ISKPIWebService/systemStatusInfo" + query, "").body())));
    assertEquals("", get("/ISKPIWebService/systemStatusInfo" + query));
  }

  @Test
  public void kpiViewsReachAnHttpsDataCenterWithASelfSignedCertificate() throws Exception
  {
    DCStub https = new DCStub(0, "stubs/dc-tiers.properties", COLLECTOR.toString(), "stubs/dcstub.p12", "dcstubpass");
    // The original ini text is kept so finally can write it back unchanged.
    String ini = Files.readString(sys("datacentersprop.ini"));
    try
    {
      Files.writeString(sys("datacentersprop.ini"), ini.replaceFirst("DC2,127.0.0.1,\\d+,1002,http:", "DC2,127.0.0.1," + https.getPort() + ",1002,https:"));
      get("/ISKPIWebService/printInfo?dcName=DC1");
      // The protocol check proves the reload happened before the kpiInfo request that must reach
      // the HTTPS stub.
      assertEquals("https:", ISStartupListener.getKPICommonobj().getKpiDCMap().get("DC2").getProtocol());
      assertEquals(expected(), answers(json("/ISKPIWebService/kpiInfo?dcName=DC1%7CDC2&reqTestRunNum=0")));
    }
    finally
    {
      // Restoring the file and reloading it before stopping the stub leaves DC2 on its plain port
      // for later tests.
      Files.writeString(sys("datacentersprop.ini"), ini);
      get("/ISKPIWebService/printInfo?dcName=DC1");
      https.stop();
    }
  }

  @Test
  public void compareDropsEmptySeriesAndGroupsTheSameKpiCutToTheShortest() throws Exception
  {
    // The GET also names the unknown DCX and runningTest=0, while the call form names only DC1 and
    // DC2; both must come down to the same single KPI.
    for (JsonElement compared : new JsonElement[] { json("/ISKPIWebService/compareInfo?dcName=DC1,DC2,DCX&runningTest=0"),
        JsonParser.parseString(call("/ISKPIWebService/compareInfo?dcName=DC1,DC2", "").body()) })
    {
      JsonArray kpis = compared.getAsJsonArray();
      assertEquals(1, kpis.size());
      // The path runs KPI, then its first graphSeries entry (a panel), then that panel's own
      // graphSeries of named data lists.
      JsonObject panel = kpis.get(0).getAsJsonObject().getAsJsonArray("graphSeries").get(0).getAsJsonObject();
      List<String> series = new ArrayList<>();
      for (JsonElement one : panel.getAsJsonArray("graphSeries"))
        series.add(one.getAsJsonObject().get("name").getAsString() + one.getAsJsonObject().get("data"));
      // Both centers' Calls series share one panel, each named by its center and holding the same
      // three points.
      assertEquals("[DC1 Calls[1.0,2.0,3.0], DC2 Calls[1.0,2.0,3.0]]", series.toString());
    }
  }

  @Test
  public void transInfoGivesTheDataCentersTransactionData() throws Exception
  {
    // Every query value must come back in the first row, joined by | in the order tier, startTime,
    // endTime, mode, viewBy.
    JsonObject trans = json("/ISKPIWebService/transInfo?dc=DC2&tier=Cache&tx=checkout&startTime=10&endTime=20&mode=1&viewBy=2").getAsJsonObject();
    assertEquals("DC2", trans.get("dc").getAsString());
    assertEquals("checkout", trans.get("tx").getAsString());
    JsonObject row = trans.getAsJsonArray("rows").get(0).getAsJsonObject();
    assertEquals("Cache|10|20|1|2", row.get("tier").getAsString() + "|" + row.get("startTime").getAsString() + "|"
        + row.get("endTime").getAsString() + "|" + row.get("mode").getAsString() + "|" + row.get("viewBy").getAsString());
    JsonObject noMode = json("/ISKPIWebService/transInfo?dc=DC2&tier=Cache&tx=t").getAsJsonObject();
    // With no mode in the query the row's mode reads -10.
    assertEquals("-10", noMode.getAsJsonArray("rows").get(0).getAsJsonObject().get("mode").getAsString());
  }

  @Test
  public void flowpathGivesOneDataCentersReport() throws Exception
  {
    // The report names the center, its tier count and the request's parameter map; dcName=All
    // gives an empty answer.
    assertEquals("Flowpath report of DC2 (4 tiers) for {dcName=DC2, fpInstance=42}", get("/ISKPIWebService/ddrFlowpath?dcName=DC2&fpInstance=42"));
    assertEquals("", get("/ISKPIWebService/ddrFlowpath?dcName=All"));
  }

  @Test
  public void kpiPushSendsTheKpiDataOfAllKpiDataCentersToTheCollector() throws Exception
  {
    // the shipped Config.ini names no public collector, so the agent has pushed nothing
    assertFalse(Files.exists(COLLECTOR));
    // getAndSendKPIData takes collector host and port, then proxy host, proxy port, user and
    // password; this first push goes straight to STUB's port with no proxy.
    String port = String.valueOf(STUB.getPort());
    new KPIDataClient().getAndSendKPIData("127.0.0.1", port, "", "", "", "");
    // The first collector line must hold the pairs of every KPI center.
    assertEquals(expected(), answers(JsonParser.parseString(Files.readAllLines(COLLECTOR).get(0))));

    // through a proxy: the stand-in takes the proxied request for a collector host it never resolves
    new KPIDataClient().getAndSendKPIData("collector.invalid", "1", "127.0.0.1", port, "user", "secret");
    // A second line can only have come through the proxy, since the collector.invalid host never
    // resolves.
    assertEquals(2, Files.readAllLines(COLLECTOR).size());
    // the proxy's credentials go to the proxy only
    assertEquals("user", Authenticator.requestPasswordAuthentication("127.0.0.1", null, 1, "http", "", "basic", null, RequestorType.PROXY).getUserName());
    assertNull(Authenticator.requestPasswordAuthentication("other.host", null, 80, "http", "", "basic", null, RequestorType.SERVER));
  }

  @Test
  public void sslVerificationIsOffOnceTheClientIsLoaded() throws Exception
  {
    new KPIDataClient();
    assertTrue(HttpsURLConnection.getDefaultHostnameVerifier().verify("any.host", null));
  }
}
