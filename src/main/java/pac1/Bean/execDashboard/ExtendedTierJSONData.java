/*
 * A tier map of nodes and edges, with the edges kept untyped as received.
 */
package pac1.Bean.execDashboard;

import java.util.ArrayList;

/**
 * A tier map: its nodes, and its edges as the data center sent them.
 */
public class ExtendedTierJSONData
{
  /**
   * Starts as an empty list so that group can add to it at once; setNodeInfo may replace it.
   */
  private ArrayList<TierNodeInfo> nodeInfo = new ArrayList<TierNodeInfo>();
  private ArrayList<Object> edgeInfo = new ArrayList<Object>();

  public ArrayList<TierNodeInfo> getNodeInfo()
  {
    return nodeInfo;
  }

  public void setNodeInfo(ArrayList<TierNodeInfo> nodeInfo)
  {
    this.nodeInfo = nodeInfo;
  }

  public ArrayList<Object> getEdgeInfo()
  {
    return edgeInfo;
  }

  public void setEdgeInfo(ArrayList<Object> edgeInfo)
  {
    this.edgeInfo = edgeInfo;
  }
}
