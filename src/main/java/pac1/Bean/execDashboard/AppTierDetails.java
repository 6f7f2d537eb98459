/*
 * Element type of the map that saveAppTierJson receives in its body; each element lists the names
 * of tiers.
 */
package pac1.Bean.execDashboard;

import java.util.ArrayList;

/**
 * The tier names of one application.
 */
public class AppTierDetails
{
  private ArrayList<String> tierNames;

  public ArrayList<String> getTierNames()
  {
    return tierNames;
  }

  public void setTierNames(ArrayList<String> tierNames)
  {
    this.tierNames = tierNames;
  }
}
