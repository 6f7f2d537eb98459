/*
 * Read-only pair of a data center name and its tr value; the class has no setters, so the fields
 * are filled from outside.
 */
package com.dorrerio.kpi.bean;

/**
 * One entry of the nodeinfo header: a data center's name and test run.
 */
public class NodeInfoData
{
  private String name;
  private String tr;

  public String getName()
  {
    return name;
  }

  public String getTr()
  {
    return tr;
  }
}
