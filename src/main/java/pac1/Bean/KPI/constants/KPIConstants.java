/*
 * Collects the query parameter names, and a few fixed values, that the KPI web services and the
 * code they call read.
 */
package pac1.Bean.KPI.constants;

/**
 * Query parameter names and values of the KPI web services.
 */
public class KPIConstants
{
  public static final String DC_NAME = "dcName";
  public static final String IS_ALL = "isAll";
  /**
   * TierInfoDataDTO.getResponseByRequestType treats the value BTTableData specially; any other
   * value selects the tier map.
   */
  public static final String REQUEST_TYPE = "requestType";
  public static final String BT_CATAGORY = "btCategory";
  public static final String TIER_NAME = "tierName";
  public static final String MODULE_DEBUG_LEVEL = "moduledebuglevel";
  public static final String FLOWMAP_NAME = "flowMapName";
  public static final String GLOBAL_RENAMING = "globalRenaming";
  public static final String INC_DISCONTINOUS_GRAPH = "isIncDisGraph";
  public static final String TSDB_FLAG = "tsdbFlag";
  /** KPIConfig.ini key: comma-separated names of the per-DC filter parameters. */
  public static final String FILTER_KEYS = "FILTER_KEYS";
  /**
   * The web service passes the value to ISStartupListener.setIsCacheEnable unchanged.
   */
  public static final String IS_ENABLE_CACHE = "enableCache";
  /**
   * The cache is cleared only when this parameter is exactly "1".
   */
  public static final String IS_CLEAR_CACHE = "clearCache";
  public static final String CACHE_ENABLE = "1";
  /**
   * Parsed with Integer.parseInt, so it must be a whole number.
   */
  public static final String EDCONFIG_DEBUGLEVEL = "edDebugLevel";
  /**
   * Only its presence counts; any value triggers the Config.ini reload.
   */
  public static final String EDCONFIG_LOAD = "edLoadConfig";
}
