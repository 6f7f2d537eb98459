/*
 * Starts the web app once per JVM for the tests, in an embedded Jetty server. The static block
 * copies ./work into a temporary directory, starts DCStub and writes a datacentersprop.ini that
 * points DC1 and DC2 at it and DC3 at a port with nothing listening. It then sets kpi.work to the
 * copy before Jetty starts, so Config reads the copy. The call, get and json helpers send requests
 * to BASE over one shared HttpClient.
 */
package com.dorrerio.kpi;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dcstub.DCStub;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test harness: the web app as web.xml joins it, in an embedded Jetty, with a copy of the shipped
 * work directory whose data centers DC1 and DC2 are the stand-in server and DC3 is down.
 */
public final class KPIWebApp
{
  public static final Path WORK;
  public static final Path COLLECTOR;
  public static final DCStub STUB;
  public static final String BASE;
  private static final HttpClient HTTP = HttpClient.newHttpClient();

  static
  {
    try
    {
      // A temporary copy, so tests can change configuration without touching the shipped files.
      WORK = Files.createTempDirectory("kpi-work");
      Path shipped = Paths.get("work");
      try (Stream<Path> files = Files.walk(shipped))
      {
        for (Path file : (Iterable<Path>) files::iterator)
          if (!Files.isDirectory(file))
          {
            // Files.walk also visits files in nested folders, so parent directories are created
            // first. For example, work/webapps/sys/Config.ini lands at
            // WORK/webapps/sys/Config.ini.
            Files.createDirectories(WORK.resolve(shipped.relativize(file)).getParent());
            Files.copy(file, WORK.resolve(shipped.relativize(file)));
          }
      }
      COLLECTOR = WORK.resolve("collector.log");
      STUB = new DCStub(0, "stubs/dc-tiers.properties", COLLECTOR.toString());
      int downPort;
      // Binding to port 0 gets a free port, and the socket closes right away, so DC3's port has
      // nothing listening.
      try (ServerSocket socket = new ServerSocket(0))
      {
        downPort = socket.getLocalPort();
      }
      Files.writeString(sys("datacentersprop.ini"), "DC1,127.0.0.1," + STUB.getPort() + ",1001,http:\n"
          + "DC2,127.0.0.1," + STUB.getPort() + ",1002,http:\nDC3,127.0.0.1," + downPort + ",1003,http:\n");
      // Must come before server.start, because Config reads kpi.work when it is first used.
      System.setProperty("kpi.work", WORK.toString());
      Server server = new Server(0);
      WebAppContext app = new WebAppContext("src/main/webapp", "/");
      // Parent-first class loading makes the web app use the classes already on the test
      // classpath.
      app.setParentLoaderPriority(true);
      server.setHandler(app);
      server.start();
      // Jetty was given port 0, so the port it actually bound is read back from its connector.
      BASE = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
    catch (Exception e)
    {
      // Any setup failure fails class initialization, so every test that uses this class errors
      // out.
      throw new ExceptionInInitializerError(e);
    }
  }

  public static Path sys(String name)
  {
    return WORK.resolve("webapps/sys/" + name);
  }

  /** GET or, with a body, POST of JSON; headers are name, value pairs. */
  public static HttpResponse<String> call(String path, String jsonBody, String... headers) throws Exception
  {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path));
    if (headers.length > 0)
      request.headers(headers);
    if (jsonBody != null)
      request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(jsonBody));
    return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  public static String get(String path, String... headers) throws Exception
  {
    return call(path, null, headers).body();
  }

  public static JsonElement json(String path, String... headers) throws Exception
  {
    // Throws when the body is not JSON.
    return JsonParser.parseString(get(path, headers));
  }
}
