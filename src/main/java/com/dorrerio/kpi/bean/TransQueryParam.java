/*
 * Holds the query parameters of a KPI request: data center, start and end time, tier, transaction,
 * mode and view-by. The string fields are filled from same-named query parameters and read back
 * through getters. Mode and view-by are parsed to int on each read, and a missing or non-numeric
 * value yields -10.
 */
package com.dorrerio.kpi.bean;

import javax.ws.rs.QueryParam;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransQueryParam {
  
  private static final Logger logger = LogManager.getLogger(TransQueryParam.class);
  
  @QueryParam("dc")
  private String dc;
  
  @QueryParam("startTime")
  private String startTime;
  
  @QueryParam("endTime")
  private String endTime;
  
  @QueryParam("tier")
  private String tier;
  
  @QueryParam("tx")
  private String tx;
  
  @QueryParam("mode")
  private String mode;
  
  /**
   * Defaults to the empty string, so when viewBy is absent getViewBy still fails to parse and
   * returns -10.
   */
  @QueryParam("viewBy")
  private String viewBy = "";

  public String getDc() {
    return dc;
  }

  public void setDc(String dc) {
    this.dc = dc;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getTier() {
    return tier;
  }

  public void setTier(String tier) {
    this.tier = tier;
  }

  public String getTx() {
    return tx;
  }

  public void setTx(String tx) {
    this.tx = tx;
  }

  /**
   * Integer.parseInt throws on null or non-numeric text, for example "abc"; the catch logs it and
   * the method falls through to -10, so a caller cannot tell an absent mode from an explicit
   * "-10".
   */
  public int getMode() {
    try
    {
    return Integer.parseInt(mode);
    }
    catch(Exception ex)
    {
      logger.error("User has not specified Mode in param.", ex);
    }
    return -10;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public int getViewBy() {
    try
    {
    return Integer.parseInt(viewBy);
    }
    catch(Exception e)
    {
      logger.error("User has not specified view by in param.", e);
    }

    return -10;
  }

  public void setViewBy(String viewBy) {
    this.viewBy = viewBy;
  }

  @Override
  public String toString()
  {
    return "TransQueryParam [dc=" + this.dc + ", startTime=" + this.startTime
        + ", endTime=" + this.endTime + ", tier=" + this.tier + ", tx="
        + this.tx + ", mode=" + this.mode + ", viewBy=" + this.viewBy + "]";
  }
  
  
}
