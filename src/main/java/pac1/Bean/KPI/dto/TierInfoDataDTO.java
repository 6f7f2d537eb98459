/*
 * Holds one data center's tier map and its BT rows, and merges several of these into one. A caller
 * tags nodes with setDCNameInNode, folds other DTOs into a target with group, deduplicates with
 * postProcess, then reads the part selected by getResponseByRequestType. The nodes are shared
 * objects: group moves the same TierNodeInfo instances between DTOs, so a rename made after
 * merging shows in every list that holds them. copyObject is the way to get an independent copy.
 */
package pac1.Bean.KPI.dto;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import pac1.Bean.execDashboard.ExtendedTierJSONData;
import pac1.Bean.execDashboard.TierNodeInfo;

/**
 * One data center's tier data: its tier map and its BT rows by BT category.
 */
public class TierInfoDataDTO
{
  private String DCName;
  private String TRNum;
  private ExtendedTierJSONData extTierJSONData;
  /**
   * Keyed by BT category; LinkedHashMap keeps categories in the order they were first added.
   */
  private LinkedHashMap<String, ArrayList<Object>> btTableData;

  public String getDCName()
  {
    return DCName;
  }

  public void setDCName(String DCName)
  {
    this.DCName = DCName;
  }

  public String getTRNum()
  {
    return TRNum;
  }

  public ExtendedTierJSONData getExtTierJSONData()
  {
    return extTierJSONData;
  }

  public void setExtTierJSONData(ExtendedTierJSONData extTierJSONData)
  {
    this.extTierJSONData = extTierJSONData;
  }

  /**
   * Tags each node with this data center. A node whose tier is also in another data center is
   * shown as DCName.tier; tierMapping then renames a shown name that is one of its keys.
   */
  public void setDCNameInNode(Properties tierMapping, Properties tierGrouping, Properties tierCoordinates, String requestType, String btCategory, HashMap<String, TierNodeInfo> duplicateNodes)
  {
    // The shown name is always rebuilt from actualTierName, so calling this again does not stack
    // prefixes. For example, DC1 with tier web listed in duplicateNodes gives DC1.web, and a
    // mapping DC1.web=Frontend then gives Frontend. Unlisted names still go through tierMapping.
    for (TierNodeInfo node : extTierJSONData.getNodeInfo())
    {
      node.setDcName(DCName);
      String shownName = node.getActualTierName();
      if (duplicateNodes != null && duplicateNodes.containsKey(shownName))
        shownName = DCName + "." + shownName;
      node.setTierName(tierMapping.getProperty(shownName, shownName));
    }
  }

  public void group(TierInfoDataDTO dto, Properties tierMapping, Properties tierGrouping, Properties tierCoordinates, String requestType, String btCategory)
  {
    group(dto, tierMapping, tierGrouping, tierCoordinates, requestType, btCategory, false);
  }

  /**
   * Renames dto's shown names that are keys of tierGrouping to their group and sets the
   * coordinates of tierCoordinates; unless self, dto's nodes, edges and BT rows are then added to
   * this one.
   */
  public void group(TierInfoDataDTO dto, Properties tierMapping, Properties tierGrouping, Properties tierCoordinates, String requestType, String btCategory, boolean self)
  {
    // A null dto changes nothing.
    if (dto == null)
      return;
    if (dto.extTierJSONData != null)
    {
      for (TierNodeInfo node : dto.extTierJSONData.getNodeInfo())
      {
        // Grouping looks up the already mapped shown name, and the coordinates are then looked up
        // by the grouped name. For example, Frontend with Frontend=Web in tierGrouping becomes Web
        // and takes tierCoordinates' Web entry.
        node.setTierName(tierGrouping.getProperty(node.getTierName(), node.getTierName()));
        if (tierCoordinates.containsKey(node.getTierName()))
          node.setCoordinates(tierCoordinates.getProperty(node.getTierName()));
      }
    }
    // With self true, the method stops after renaming, so nothing from dto is added.
    if (self)
      return;
    if (dto.extTierJSONData != null)
    {
      if (extTierJSONData == null)
        extTierJSONData = new ExtendedTierJSONData();
      // The node and edge objects themselves are added, not copies, so both DTOs now refer to
      // them.
      extTierJSONData.getNodeInfo().addAll(dto.extTierJSONData.getNodeInfo());
      extTierJSONData.getEdgeInfo().addAll(dto.extTierJSONData.getEdgeInfo());
    }
    if (dto.btTableData != null)
    {
      if (btTableData == null)
        btTableData = new LinkedHashMap<String, ArrayList<Object>>();
      for (Map.Entry<String, ArrayList<Object>> rows : dto.btTableData.entrySet())
        btTableData.computeIfAbsent(rows.getKey(), category -> new ArrayList<Object>()).addAll(rows.getValue());
    }
  }

  /**
   * Nodes that share a shown name become one; the first stays.
   */
  public void postProcess(String requestType, String btCategory)
  {
    if (extTierJSONData == null)
      return;
    // Keyed by shown name, so putIfAbsent keeps the first node of each name and LinkedHashMap
    // keeps their order. For example, Web from DC1, Web from DC2 and DB give Web from DC1 and DB.
    // Edges are left as they are.
    LinkedHashMap<String, TierNodeInfo> nodesByName = new LinkedHashMap<String, TierNodeInfo>();
    for (TierNodeInfo node : extTierJSONData.getNodeInfo())
      nodesByName.putIfAbsent(node.getTierName(), node);
    extTierJSONData.setNodeInfo(new ArrayList<TierNodeInfo>(nodesByName.values()));
  }

  /**
   * BTTableData gives the BT rows, of btCategory only when it is given; any other type gives the
   * tier map.
   */
  public Object getResponseByRequestType(String requestType, String btCategory)
  {
    // A null or unrecognized requestType returns the tier map, which may itself be null.
    if (!"BTTableData".equals(requestType))
      return extTierJSONData;
    // Without a category, the whole map is returned, possibly null.
    if (btCategory == null || btTableData == null)
      return btTableData;
    // A category that has no rows gives null.
    return btTableData.get(btCategory);
  }

  /**
   * Gives target copies of all fields, so that changing one leaves the other as it is.
   */
  public void copyObject(TierInfoDataDTO target)
  {
    Gson gson = new Gson();
    // A JSON round trip makes a deep copy. Values typed Object, such as edges and BT rows, come
    // back as Gson's generic maps, lists, strings and doubles, so a 5 becomes 5.0.
    TierInfoDataDTO copy = gson.fromJson(gson.toJson(this), TierInfoDataDTO.class);
    // Replaces every field of target instead of merging into it.
    target.DCName = copy.DCName;
    target.TRNum = copy.TRNum;
    target.extTierJSONData = copy.extTierJSONData;
    target.btTableData = copy.btTableData;
  }

  @Override
  public String toString()
  {
    // Only the name and test run are printed, not the tier data; printInfo's output relies on
    // this.
    return "TierInfoDataDTO [DCName=" + DCName + ", TRNum=" + TRNum + "]";
  }
}
