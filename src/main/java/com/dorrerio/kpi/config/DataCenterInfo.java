/*
 * Holds one data center's connection details and display settings as a mutable bean that
 * KPICommons fills from its configuration files. The clone is a field-by-field copy, which leaves
 * the copy independent because every field is a String or a primitive.
 */
package com.dorrerio.kpi.config;

public class DataCenterInfo implements Cloneable
{
  private String dataCenterName;
  private String dataCenterIP;
  private int dataCenterPort;
  private String testRunNo;
  private String showTierList;
  private String protocol;
  private boolean master;
  private String zone;
  private String tableType;
  
  /**
   * Defaults are an empty name, IP and show-tier text, a port of -1 marking it as unset, and a
   * null test run. Protocol, zone and table type stay null and master stays false until they are
   * set.
   */
  public DataCenterInfo()
  {
    this.dataCenterName = "";
    this.dataCenterIP = "";
    this.dataCenterPort = -1;
    this.testRunNo = null;
    this.showTierList = "";
  }

  public String getDataCenterName() 
  {
    return dataCenterName;
  }

  public void setDataCenterName(String dataCenterName) 
  {
    this.dataCenterName = dataCenterName;
  }

  public String getDataCenterIP() 
  {
    return dataCenterIP;
  }

  public void setDataCenterIP(String dataCenterIP) 
  {
    this.dataCenterIP = dataCenterIP;
  }

  public int getDataCenterPort() 
  {
    return dataCenterPort;
  }

  public void setDataCenterPort(int dataCenterPort) 
  {
    this.dataCenterPort = dataCenterPort;
  }

  public String getTestRunNo() 
  {
    return testRunNo;
  }

  public void setTestRunNo(String testRunNo) 
  {
    this.testRunNo = testRunNo;
  }

  /**
   * Reads the showTierList field: the getter and setter pair is named ShowTierInfo, and toString
   * labels the value showTierInfo.
   */
  public String getShowTierInfo() 
  {
    return showTierList;
  }

  public void setShowTierInfo(String showTierList) 
  {
    this.showTierList = showTierList;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }

  /**
   * Master, zone and table type have setters but no getters here, so toString is the only place in
   * this class that reads them.
   */
  public void setMaster(boolean master)
  {
    this.master = master;
  }

  public void setZone(String zone)
  {
    this.zone = zone;
  }

  public void setTableType(String tableType)
  {
    this.tableType = tableType;
  }

  /**
   * A copy that one request can give its own test run without changing this data center.
   */
  @Override
  public DataCenterInfo clone()
  {
    try
    {
      return (DataCenterInfo) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot be reached, because the class implements Cloneable.
      throw new AssertionError(e);
    }
  }

  @Override
  public String toString() 
  {
    return "DataCenterInfo [dataCenterName="+dataCenterName 
                         +", dataCenterIP=" + dataCenterIP 
                         +", dataCenterPort=" + dataCenterPort 
                         +", testRunNo=" + testRunNo 
                         +", showTierInfo=" + showTierList
                         +", protocol=" + protocol
                         +", master=" + master
                         +", zone=" + zone
                         +", tableType=" + tableType+"]";
  }
}
