/*
 * Read-only connection details of one data center: host, port, protocol and test run, with its
 * remote and master flags. There are no setters, so the fields are filled from outside, and the
 * booleans default to false.
 */
package pac1.Bean.execDashboard;

/**
 * One data center of <work>/webapps/sys/dcinfo.json.
 */
public class DCInfo
{
  private String dc;
  private String ip;
  private String port;
  private String testRun;
  private String protocol;
  private boolean remote;
  private boolean master;

  public String getDc()
  {
    return dc;
  }

  public String getIp()
  {
    return ip;
  }

  public String getPort()
  {
    return port;
  }

  public String getTestRun()
  {
    return testRun;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public boolean isRemote()
  {
    return remote;
  }

  public boolean isMaster()
  {
    return master;
  }
}
