/*
 * Wraps the tier data of one commonInfo answer, which is readable through a getter only.
 */
package pac1.Bean.KPI.dto;

/**
 * What a data center's commonInfo answers for one graph key and test run.
 */
public class CommonInfoDataDTO
{
  private TierInfoDataDTO tierInfoDataDTO;

  public TierInfoDataDTO getTierInfoDataDTO()
  {
    return tierInfoDataDTO;
  }
}
