/*
 * STAND-IN, not part of the product: a small server that stands in for the data centers' dashboard
 * servers and for the public KPI collector, for trying and testing the KPI web service here.
 * One process per port; any number of data centers behind it, since every request names its DC.
 * Every answer is built from the request and the tier file (DC=tier,tier,...).
 * With a PKCS12 key store it serves HTTPS instead, with that store's (self-signed) certificate.
 * Usage: DCStub <port> <tier file> <collector file> [<key store> <password>]
 */
package dcstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DCStub
{
  private final Properties tiers = new Properties();
  private final String collectorFile;
  private final HttpServer server;
  private final Gson gson = new Gson();

  public DCStub(int port, String tierFile, String collectorFile) throws Exception
  {
    this(port, tierFile, collectorFile, null, null);
  }

  public DCStub(int port, String tierFile, String collectorFile, String keyStore, String password) throws Exception
  {
    try (InputStream in = new FileInputStream(tierFile))
    {
      tiers.load(in);
    }
    this.collectorFile = collectorFile;
    InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
    if (keyStore == null)
      server = HttpServer.create(address, 0);
    else
    {
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keyStore))
      {
        store.load(in, password.toCharArray());
      }
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, password.toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(keys.getKeyManagers(), null, null);
      HttpsServer https = HttpsServer.create(address, 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      server = https;
    }
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception
  {
    DCStub stub = new DCStub(Integer.parseInt(args[0]), args[1], args[2], args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
    System.out.println("DCStub listening on " + (args.length > 4 ? "https" : "http") + "://127.0.0.1:" + stub.getPort());
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String op = path.substring(path.lastIndexOf('/') + 1);
    List<String> dcTiers = tiersOf(q.get("dcName"));
    Object answer;
    if (path.endsWith("/compareInfo.jsp"))
      answer = compareInfo(q.get("dcName"), dcTiers);
    else if (path.endsWith("/ddr/flowpathreport"))
    {
      send(exchange, 200, "text/plain", "Flowpath report of " + q.get("dcName") + " (" + dcTiers.size() + " tiers) for " + new TreeMap<>(q));
      return;
    }
    else if (op.equals("requestKPIData"))
    {
      Files.write(Paths.get(collectorFile), (body + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      answer = Map.of("ack", body.length());
    }
    else if (op.equals("tierInfo") || op.equals("storeInfo"))
    {
      if (q.get("tierName") != null)
        dcTiers.retainAll(Arrays.asList(q.get("tierName").split(",")));
      answer = tierInfo(q.get("dcName"), q.get("reqTestRunNum"), dcTiers);
    }
    else if (op.equals("saveAppTierJson"))
    {
      List<String> appTiers = new ArrayList<>();
      for (Map.Entry<String, JsonElement> app : JsonParser.parseString(body).getAsJsonObject().entrySet())
        for (JsonElement tier : app.getValue().getAsJsonObject().getAsJsonArray("tierNames"))
          appTiers.add(tier.getAsString());
      answer = tierInfo(q.get("dcName"), q.get("reqTestRunNum"), appTiers);
    }
    else if (op.equals("kpiInfo") || op.equals("graphicalKPIInfo"))
      answer = Map.of("dcName", q.get("dcName"), "reqTestRunNum", String.valueOf(q.get("reqTestRunNum")),
          "GRAPH_KEY", String.valueOf(q.get("GRAPH_KEY")), "tierCount", dcTiers.size());
    else if (op.equals("commonInfo"))
    {
      Map<String, Object> entries = new LinkedHashMap<>();
      for (String keyTR : q.getOrDefault("key_TR", "").split(","))
      {
        String[] parts = keyTR.split("\\|");
        String tr = parts.length > 1 ? parts[1] : q.get("reqTestRunNum");
        entries.put(parts[0] + "|" + tr, Map.of("tierInfoDataDTO", tierInfo(q.get("dcName"), tr, dcTiers)));
      }
      answer = entries;
    }
    else if (op.equals("transInfo"))
    {
      List<Object> rows = new ArrayList<>();
      for (String tier : tiersOf(q.get("dc")))
        if (tier.equals(q.get("tier")))
          rows.add(Map.of("tier", tier, "tx", String.valueOf(q.get("tx")), "startTime", String.valueOf(q.get("startTime")),
              "endTime", String.valueOf(q.get("endTime")), "mode", String.valueOf(q.get("mode")), "viewBy", String.valueOf(q.get("viewBy"))));
      Map<String, Object> trans = new LinkedHashMap<>();
      trans.put("dc", q.get("dc"));
      trans.put("tier", q.get("tier"));
      trans.put("tx", q.get("tx"));
      trans.put("rows", rows);
      answer = trans;
    }
    else
    {
      send(exchange, 404, "text/plain", "unknown path " + path);
      return;
    }
    send(exchange, 200, "application/json", gson.toJson(answer));
  }

  private List<String> tiersOf(String dcName)
  {
    String list = dcName == null ? null : tiers.getProperty(dcName);
    return list == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
  }

  /** One node per tier, an edge from each tier to the next, one BT row per tier. */
  private Map<String, Object> tierInfo(String dcName, String trNum, List<String> dcTiers)
  {
    List<Object> nodes = new ArrayList<>();
    List<Object> edges = new ArrayList<>();
    List<Object> btRows = new ArrayList<>();
    for (int i = 0; i < dcTiers.size(); i++)
    {
      nodes.add(Map.of("actualTierName", dcTiers.get(i), "tierName", dcTiers.get(i)));
      if (i + 1 < dcTiers.size())
        edges.add(Map.of("source", dcTiers.get(i), "target", dcTiers.get(i + 1)));
      btRows.add(Map.of("tier", dcTiers.get(i), "bt", dcTiers.get(i) + "_login", "dc", String.valueOf(dcName)));
    }
    Map<String, Object> dto = new LinkedHashMap<>();
    dto.put("DCName", dcName);
    dto.put("TRNum", trNum);
    dto.put("extTierJSONData", Map.of("nodeInfo", nodes, "edgeInfo", edges));
    dto.put("btTableData", Map.of("Normal", btRows));
    return dto;
  }

  /** KPI "Calls": one point per tier; KPI "Errors": an empty series. */
  private List<Object> compareInfo(String dcName, List<String> dcTiers)
  {
    List<Object> points = new ArrayList<>();
    for (int i = 0; i < dcTiers.size(); i++)
      points.add(i + 1);
    return List.of(kpi("Calls", dcName, points), kpi("Errors", dcName, List.of()));
  }

  private Map<String, Object> kpi(String name, String dcName, List<Object> points)
  {
    Map<String, Object> series = Map.of("name", dcName + " " + name, "data", points);
    Map<String, Object> panel = Map.of("name", name, "graphSeries", List.of(series));
    return Map.of("name", name, "graphSeries", List.of(panel));
  }

  private static Map<String, String> query(String rawQuery)
  {
    Map<String, String> q = new LinkedHashMap<>();
    if (rawQuery != null)
      for (String pair : rawQuery.split("&"))
      {
        String[] kv = pair.split("=", 2);
        q.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    return q;
  }

  private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }
}
