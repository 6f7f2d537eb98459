/*
 * One named list of points, which ExtendedGraphicalKPI.postProcess shortens in place.
 */
package pac1.Bean.execDashboard;

import java.util.ArrayList;

/**
 * One named series of KPI points.
 */
public class KPIGraphSeries
{
  private String name;
  private ArrayList<Double> data = new ArrayList<Double>();

  public ArrayList<Double> getData()
  {
    return data;
  }
}
