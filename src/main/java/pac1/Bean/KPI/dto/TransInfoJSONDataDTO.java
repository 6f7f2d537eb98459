/*
 * Plain carrier for the dc, tier and tx a transaction answer refers to, together with its rows.
 */
package pac1.Bean.KPI.dto;

import java.util.ArrayList;

/**
 * What a data center answers for a transaction query: the query's dc, tier and tx, and the rows.
 */
public class TransInfoJSONDataDTO
{
  private String dc;
  private String tier;
  private String tx;
  /**
   * Rows are untyped, so each element keeps whatever structure the data center's JSON had.
   */
  private ArrayList<Object> rows;

  public String getDc()
  {
    return dc;
  }

  public void setDc(String dc)
  {
    this.dc = dc;
  }

  public String getTier()
  {
    return tier;
  }

  public void setTier(String tier)
  {
    this.tier = tier;
  }

  public String getTx()
  {
    return tx;
  }

  public void setTx(String tx)
  {
    this.tx = tx;
  }

  public ArrayList<Object> getRows()
  {
    return rows;
  }

  public void setRows(ArrayList<Object> rows)
  {
    this.rows = rows;
  }
}
