/*
 * Unit tests for the merge and filter rules of TierInfoDataDTO, TierInfoDataDTOMerge and
 * KPIDataClient, run without the web app. The dto helper builds each DTO from JSON through Gson,
 * giving every tier node equal actual and shown names and a btTableData with one Normal row that
 * names its center. shown reads back the shown tier names in node order. The tests call
 * setDCNameInNode, group and postProcess in the order a merge uses and check the node list after
 * each step.
 */
package com.dorrerio.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorrerio.kpi.bean.TierInfoDataDTOMerge;
import com.dorrerio.kpi.client.KPIDataClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.ws.rs.core.MultivaluedHashMap;

import org.junit.Test;

import pac1.Bean.KPI.dto.TierInfoDataDTO;
import pac1.Bean.execDashboard.ExtendedGraphicalKPI;
import pac1.Bean.execDashboard.ExtendedTierJSONData;

public class MergeAndFilterRulesTest
{
  private static final Gson GSON = new Gson();

  private static TierInfoDataDTO dto(String dc, String... tiers)
  {
    StringBuilder nodes = new StringBuilder();
    for (String tier : tiers)
      nodes.append(nodes.length() == 0 ? "" : ",").append("{\"actualTierName\":\"").append(tier).append("\",\"tierName\":\"").append(tier).append("\"}");
    // For example, dto("DC1","A") gives one node A and btTableData {Normal:[DC1]}.
    return GSON.fromJson("{\"DCName\":\"" + dc + "\",\"extTierJSONData\":{\"nodeInfo\":[" + nodes + "]},\"btTableData\":{\"Normal\":[\"" + dc + "\"]}}", TierInfoDataDTO.class);
  }

  @Test
  public void tierFilterGivesEachDataCenterItsOwnListInAllModeOnly()
  {
    MultivaluedHashMap<String, String> query = new MultivaluedHashMap<>();
    query.putSingle("dcName", "PKY,SCS,PKYX");
    // PKY and PKYX share a start, so each tier must go to the center whose whole name comes before
    // the dot, not to one that is only a prefix of it.
    query.putSingle("tierName", "PKY.A,SCS.A,PKYX.Z,PKY.B.C,SCS.C");
    query.putSingle("isAll", "All");
    KPIDataClient client = new KPIDataClient(query);
    // Each center gets only its own tiers, with the prefix cut off and joined by commas in query
    // order; B.C keeps its inner dot.
    assertEquals("{tierName=A,B.C}", client.getFilteredHMap("PKY", query).toString());
    assertEquals("{tierName=A,C}", client.getFilteredHMap("SCS", query).toString());
    assertEquals("{tierName=Z}", client.getFilteredHMap("PKYX", query).toString());
    // Outside All mode no filtered map is built and the answer is null.
    query.putSingle("isAll", "one");
    assertNull(client.getFilteredHMap("PKY", query));
  }

  @Test
  public void duplicatesAreTiersSeenTwiceAndAreShownWithTheirDataCenter()
  {
    ArrayList<TierInfoDataDTO> list = new ArrayList<>(Arrays.asList(dto("DC1", "A", "B"), dto("DC2", "A", "C", "C")));
    // A is seen at both centers and C twice inside DC2, so both count as duplicates, while B, seen
    // once, does not.
    assertEquals("[A, C]", new TierInfoDataDTOMerge().findDuplicateNodeInList(list).keySet().toString());

    Properties mapping = new Properties();
    mapping.setProperty("DC2.A", "Alpha");
    TierInfoDataDTO dc2 = list.get(1);
    // With the duplicates passed in, DC2.A is shown by its mapping Alpha, while C has no mapping
    // and shows as DC2.C on both of its nodes.
    dc2.setDCNameInNode(mapping, new Properties(), new Properties(), null, null, new TierInfoDataDTOMerge().findDuplicateNodeInList(list));
    assertEquals("[Alpha, DC2.C, DC2.C]", shown(dc2.getExtTierJSONData()));
  }

  @Test
  public void groupAddsOthersDataAndPostProcessKeepsTheFirstOfEachName()
  {
    TierInfoDataDTO dc1 = dto("DC1", "A", "B");
    TierInfoDataDTO dc2 = dto("DC2", "B", "C");
    Properties none = new Properties();
    // Empty property sets leave the names as they are, so each node only gets its center's dcName.
    dc1.setDCNameInNode(none, none, none, null, null, null);
    dc2.setDCNameInNode(none, none, none, null, null, null);
    Properties grouping = new Properties();
    grouping.setProperty("C", "B");
    // dc1 is grouped with itself under the extra true flag, then with null, then with dc2; the
    // grouping maps dc2's C to B.
    dc1.group(dc1, none, grouping, none, null, null, true);
    dc1.group(null, none, grouping, none, null, null);
    dc1.group(dc2, none, grouping, none, null, null);
    // Grouping with itself and with null added nothing; the list is dc1's A and B, dc2's B, and
    // dc2's C renamed B.
    assertEquals("[A, B, B, B]", shown(dc1.getExtTierJSONData()));
    // postProcess keeps the first node of each shown name, so the three Bs become one, and the
    // dcName check shows it is dc1's.
    dc1.postProcess(null, null);
    assertEquals("[A, B]", shown(dc1.getExtTierJSONData()));
    assertEquals("DC1", GSON.toJsonTree(dc1.getExtTierJSONData()).getAsJsonObject().getAsJsonArray("nodeInfo").get(1).getAsJsonObject().get("dcName").getAsString());
    // The Normal rows of both centers are joined, and a category no center sent gives null.
    assertEquals("{Normal=[DC1, DC2]}", dc1.getResponseByRequestType("BTTableData", null).toString());
    assertEquals("[DC1, DC2]", dc1.getResponseByRequestType("BTTableData", "Normal").toString());
    assertNull(dc1.getResponseByRequestType("BTTableData", "Slow"));
  }

  @Test
  public void copyObjectGivesAnIndependentCopy()
  {
    TierInfoDataDTO original = dto("DC1", "A");
    TierInfoDataDTO copy = new TierInfoDataDTO();
    // copy is filled first; the group call after it changes only original, so copy still having
    // one node and one row shows their lists are not shared.
    original.copyObject(copy);
    original.group(dto("DC2", "B"), new Properties(), new Properties(), new Properties(), null, null);
    assertEquals("DC1", copy.getDCName());
    assertEquals(1, copy.getExtTierJSONData().getNodeInfo().size());
    assertEquals("{Normal=[DC1]}", copy.getResponseByRequestType("BTTableData", null).toString());
  }

  @Test
  public void zeroSeriesAreDroppedAndAFailedDataCenterEndsTheScan()
  {
    // withData holds one point, empty holds a series with no points, and None has no graphSeries
    // at all.
    String withData = "{\"name\":\"Calls\",\"graphSeries\":[{\"name\":\"p\",\"graphSeries\":[{\"name\":\"s\",\"data\":[1]}]}]}";
    String empty = "{\"name\":\"Errors\",\"graphSeries\":[{\"name\":\"p\",\"graphSeries\":[{\"name\":\"s\",\"data\":[]}]}]}";
    ArrayList<ExtendedGraphicalKPI[]> answers = new ArrayList<>();
    answers.add(GSON.fromJson("[" + withData + "," + empty + ",{\"name\":\"None\"}]", ExtendedGraphicalKPI[].class));
    // A null entry is a center that failed; the scan stops there, so the third answer is never
    // read and only the first answer's one non-empty KPI is left.
    answers.add(null);
    answers.add(GSON.fromJson("[" + withData + "]", ExtendedGraphicalKPI[].class));
    assertEquals(1, new KPIDataClient().removeZeroSeries(answers).size());
  }

  private static String shown(ExtendedTierJSONData tierMap)
  {
    ArrayList<String> names = new ArrayList<>();
    tierMap.getNodeInfo().forEach(node -> names.add(node.getTierName()));
    return names.toString();
  }
}
