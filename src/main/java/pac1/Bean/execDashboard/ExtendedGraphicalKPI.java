/*
 * Holds a graphical KPI as named panels of series, merges several of these into one and trims them
 * for side-by-side display. group folds another KPI's panels into this one, and postProcess then
 * cuts every series to a common length. Equality and hashing use the name only, so collections
 * treat KPIs with the same name as one.
 */
package pac1.Bean.execDashboard;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A KPI as a list of panels, each a list of series. KPIs are equal when their names are.
 */
public class ExtendedGraphicalKPI
{
  private String name;
  private ArrayList<PanelGraph> graphSeries = new ArrayList<PanelGraph>();

  public ArrayList<PanelGraph> getGraphSeries()
  {
    return graphSeries;
  }

  /**
   * Adds other's series to this KPI's panel of the same name, or other's panel when there is none.
   */
  public void group(ExtendedGraphicalKPI other)
  {
    for (PanelGraph panel : other.graphSeries)
    {
      // Linear search by panel name; when names repeat, the last match wins.
      PanelGraph same = null;
      for (PanelGraph mine : graphSeries)
        if (Objects.equals(mine.name, panel.name))
          same = mine;
      // A panel with a new name is added as the same object, so later changes to it show in both
      // KPIs.
      if (same == null)
        graphSeries.add(panel);
      else
        same.graphSeries.addAll(panel.graphSeries);
    }
  }

  /**
   * Cuts every series to the length of the shortest, so that compared series line up.
   */
  public void postProcess()
  {
    // Starts at MAX_VALUE; with no series the loops below do nothing.
    int shortest = Integer.MAX_VALUE;
    for (PanelGraph panel : graphSeries)
      for (KPIGraphSeries series : panel.graphSeries)
        shortest = Math.min(shortest, series.getData().size());
    for (PanelGraph panel : graphSeries)
      for (KPIGraphSeries series : panel.graphSeries)
        series.getData().subList(shortest, series.getData().size()).clear();
  }

  @Override
  public boolean equals(Object other)
  {
    // Only the name counts, and two KPIs with null names are equal.
    return other instanceof ExtendedGraphicalKPI && Objects.equals(name, ((ExtendedGraphicalKPI) other).name);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(name);
  }

  public static class PanelGraph
  {
    private String name;
    private ArrayList<KPIGraphSeries> graphSeries = new ArrayList<KPIGraphSeries>();

    public ArrayList<KPIGraphSeries> getGraphSeries()
    {
      return graphSeries;
    }
  }
}
