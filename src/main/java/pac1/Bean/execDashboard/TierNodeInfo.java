/*
 * One tier node. actualTierName has no setter, so renames always start from it, while tierName is
 * the shown name that mapping and grouping overwrite. The data center and coordinates are set
 * during merging.
 */
package pac1.Bean.execDashboard;

/**
 * One tier of a data center's tier map: its name at the data center, the name shown, its data
 * center and its coordinates on the map.
 */
public class TierNodeInfo
{
  private String actualTierName;
  private String tierName;
  private String dcName;
  private String coordinates;

  public String getActualTierName()
  {
    return actualTierName;
  }

  public String getTierName()
  {
    return tierName;
  }

  public void setTierName(String tierName)
  {
    this.tierName = tierName;
  }

  public void setDcName(String dcName)
  {
    this.dcName = dcName;
  }

  public void setCoordinates(String coordinates)
  {
    this.coordinates = coordinates;
  }
}
