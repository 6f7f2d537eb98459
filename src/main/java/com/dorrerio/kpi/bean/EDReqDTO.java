/*
 * A mutable request holder with one private field per request value: mostly strings, some
 * booleans, a short, a byte, an int and an int array. Each field has plain accessors that store or
 * return the value with no conversion or cross-field logic, so fields can be set independently.
 * Several booleans and one string have two accessor names that read or write the same field. The
 * only computed output is toString, which reports a fixed subset of fields. No method is
 * synchronized, so sharing one instance across threads needs outside coordination.
 */
package com.dorrerio.kpi.bean;

/**
 * Request bean with no checks: every field may stay null, false or zero, and any setter may be
 * called in any order.
 */
public class EDReqDTO {
  private boolean nonZeroIP;
  private boolean globalRenaming;
  private String reqType;
  private String flowMapDir;
  private String flowMapName;
  /**
   * Under JavaBeans naming, isAll and setAll expose a property called all, while getIsAll and
   * setIsAll expose one called isAll. Both properties are backed by this single field.
   */
  private boolean isAll;
  private String dc;
  /**
   * Defaults to 0 until setTr is called, so a request that never sets it cannot be told apart from
   * one that sets it to zero.
   */
  private int tr;
  /**
   * Kept upper case, so its accessors are getGRAPH_KEY and setGRAPH_KEY. Renaming the field
   * changes the bean property name.
   */
  private String GRAPH_KEY;
  private String pk;
  private String user;
  private String valueType;
  private String serverType;
  /**
   * This is a String, not a boolean, so its accessors use the get and set prefixes. The bean
   * property name is isIncDisGraph.
   */
  private String isIncDisGraph;
  /**
   * A short holds -32768 to 32767. A larger int must be cast before setOpType, and the cast wraps.
   */
  private short opType;
  /**
   * Read through both isMultiDc and getMultiDc, and written only by setMultiDc.
   */
  private boolean multiDc;
  private String resolution;
  private String tierName;
  private String instanceName;
  private String reqVecName;
  /**
   * A byte holds -128 to 127.
   */
  private byte storeAlertType;
  private String storeName;
  private String appName;
  /**
   * isGoodStore() returns a String, so JavaBeans introspection does not treat it as a boolean
   * reader. Only getIsGoodStore gives a readable property, named isGoodStore, while setGoodStore
   * alone defines a write-only property named goodStore.
   */
  private String isGoodStore;
  private String alertSevType;
  /**
   * Defaults to the seven codes 0 through 6. A request that never calls setDataFilter keeps all
   * seven.
   */
  private int[] dataFilter = {0, 1, 2, 3, 4, 5, 6};
  private String arrBTTier;
  private String arrBTActualTier;
  private String transType;
  /**
   * Like getCall, this boolean is read only through an is-prefixed method and has no get-prefixed
   * twin.
   */
  private boolean incTabular;
  private String selectedGroupName;
  private String oldGroupName;
  private String newGroupName;
  private String deleteGroupName;
  private String deleteGroupTierList;
  private String node;
  private String globalRenamingStr;
  private String newTierName;
  private String currTierName;
  private String defaultFM;
  private String systemDefaultFM;
  private String sharedFlowmap;
  private String deleteFlowmap;
  private String btCategory;
  private String serverName;
  private String encodeNodeInfo;
  /**
   * The field is named getCall, so its reader becomes isGetCall and its bean property name is
   * getCall.
   */
  private boolean getCall;
  private String viewType;

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getAlertSevType() {
    return alertSevType;
  }

  /**
   * Returns the stored array itself, not a copy. Writing into it changes this object's filter.
   */
  public int[] getDataFilter() {
    // This returns null after setDataFilter(null), so code that loops over the result must check
    // for null first.
    return dataFilter;
  }

  /**
   * Stores the caller's array as given, null included. Later changes the caller makes to it show
   * up here.
   */
  public void setDataFilter(int[] dataFilter) {
    // The new array replaces the default rather than merging with it. For example,
    // setDataFilter(new int[]{2}) leaves only code 2, and codes 0, 1 and 3 through 6 are dropped.
    this.dataFilter = dataFilter;
  }

  public void setAlertSevType(String alertSevType) {
    this.alertSevType = alertSevType;
  }

  /**
   * Returns the String field, not a boolean, despite the is prefix. It reads the same field as
   * getIsGoodStore.
   */
  public String isGoodStore() {
    return isGoodStore;
  }
  /**
   * Writes the same field as setIsGoodStore, so the two setters can be used interchangeably.
   */
  public void setGoodStore(String isGoodStore) {
    this.isGoodStore = isGoodStore;
  }
  public String getAppName() {
    return appName;
  }
  public void setAppName(String appName) {
    this.appName = appName;
  }
  /**
   * Same field as getIsAll, and setAll writes what setIsAll writes. Both names must stay in step.
   */
  public boolean isAll() {
    return isAll;
  }
  /**
   * Same value as getMultiDc.
   */
  public boolean isMultiDc() {
    return multiDc;
  }
  public String getStoreName() {
    return storeName;
  }
  public void setStoreName(String storeName) {
    this.storeName = storeName;
  }
  /**
   * Same value as getNonZeroIP.
   */
  public boolean isNonZeroIP() {
    return nonZeroIP;
  }
  /**
   * Same value as getGlobalRenaming.
   */
  public boolean isGlobalRenaming() {
    return globalRenaming;
  }
  public void setAll(boolean isAll) {
    // This writes the field that setIsAll also writes, so the last call of either wins. For
    // example, setIsAll(true) followed by setAll(false) leaves both getIsAll() and isAll()
    // returning false.
    this.isAll = isAll;
  }
  public byte getStoreAlertType() {
    return storeAlertType;
  }
  public void setStoreAlertType(byte storeAlertType) {
    // An int argument must be narrowed by the caller. For example, (byte) 200 stores -56, because
    // 200 minus 256 is -56.
    this.storeAlertType = storeAlertType;
  }
  public String getReqVecName() {
    return reqVecName;
  }
  public void setReqVecName(String reqVecName) {
    this.reqVecName = reqVecName;
  }
  public String getTierName() {
    return tierName;
  }
  public void setTierName(String tierName) {
    this.tierName = tierName;
  }
  public String getResolution() {
    return resolution;
  }
  public void setResolution(String resolution) {
    this.resolution = resolution;
  }
  public boolean getMultiDc() {
    return multiDc;
  }
  public void setMultiDc(boolean multiDc) {
    this.multiDc = multiDc;
  }
  public String getReqType() {
    return reqType;
  }
  public void setReqType(String reqType) {
    this.reqType = reqType;
  }
  public boolean getIsAll() {
    return isAll;
  }
  public void setIsAll(boolean isAll) {
    this.isAll = isAll;
  }
  public String getDc() {
    return dc;
  }
  public void setDc(String dc) {
    this.dc = dc;
  }
  public int getTr() {
    return tr;
  }
  public void setTr(int tr) {
    // Any int is accepted, including negative values, because nothing checks the range.
    this.tr = tr;
  }
  public String getFlowMapDir() {
    return flowMapDir;
  }
  public void setFlowMapDir(String flowMapDir) {
    this.flowMapDir = flowMapDir;
  }
  public String getFlowMapName() {
    return flowMapName;
  }
  public void setFlowMapName(String flowMapName) {
    this.flowMapName = flowMapName;
  }
  public boolean getNonZeroIP() {
    return nonZeroIP;
  }
  public void setNonZeroIP(boolean nonZeroIP) {
    this.nonZeroIP = nonZeroIP;
  }
  public boolean getGlobalRenaming() {
    return globalRenaming;
  }
  public void setGlobalRenaming(boolean globalRenaming) {
    this.globalRenaming = globalRenaming;
  }
  public String getGRAPH_KEY() {
    return GRAPH_KEY;
  }
  public void setGRAPH_KEY(String graphKey) {
    // No this prefix is needed here, because the parameter name graphKey differs from the
    // upper-case field name.
    GRAPH_KEY = graphKey;
  }
  public String getPk() {
    return pk;
  }
  public void setPk(String pk) {
    this.pk = pk;
  }
  public String getUser() {
    return user;
  }
  public void setUser(String user) {
    this.user = user;
  }
  public String getValueType() {
    return valueType;
  }
  public void setValueType(String valueType) {
    this.valueType = valueType;
  }
  public String getServerType() {
    return serverType;
  }
  public void setServerType(String serverType) {
    this.serverType = serverType;
  }
  public String getIsIncDisGraph() {
    return isIncDisGraph;
  }
  public void setIsIncDisGraph(String isIncDisGraph) {
    this.isIncDisGraph = isIncDisGraph;
  }
  public short getOpType() {
    return opType;
  }
  public void setOpType(short opType) {
    // The narrowing happens at the call site. For example, (short) 40000 stores -25536, because
    // 40000 minus 65536 is -25536, and getOpType then returns the negative value.
    this.opType = opType;
  }
  public String getArrBTTier() {
    return arrBTTier;
  }
  public void setArrBTTier(String arrBTTier) {
    this.arrBTTier = arrBTTier;
  }
  public String getArrBTActualTier() {
    return arrBTActualTier;
  }
  public void setArrBTActualTier(String arrBTActualTier) {
    this.arrBTActualTier = arrBTActualTier;
  }
  public String getTransType() {
    return transType;
  }
  public void setTransType(String transType) {
    this.transType = transType;
  }
  public boolean isIncTabular() {
    return incTabular;
  }
  public void setIncTabular(boolean incTabular) {
    this.incTabular = incTabular;
  }
  public String getSelectedGroupName() {
    return selectedGroupName;
  }
  public void setSelectedGroupName(String selectedGroupName) {
    this.selectedGroupName = selectedGroupName;
  }
  public String getOldGroupName() {
    return oldGroupName;
  }
  public void setOldGroupName(String oldGroupName) {
    this.oldGroupName = oldGroupName;
  }
  public String getNewGroupName() {
    return newGroupName;
  }
  public void setNewGroupName(String newGroupName) {
    this.newGroupName = newGroupName;
  }
  public String getDeleteGroupName() {
    return deleteGroupName;
  }
  public void setDeleteGroupName(String deleteGroupName) {
    this.deleteGroupName = deleteGroupName;
  }
  public String getDeleteGroupTierList() {
    return deleteGroupTierList;
  }
  public void setDeleteGroupTierList(String deleteGroupTierList) {
    this.deleteGroupTierList = deleteGroupTierList;
  }
  public String getNode() {
    return node;
  }
  public void setNode(String node) {
    this.node = node;
  }
  public String getGlobalRenamingStr() {
    return globalRenamingStr;
  }
  public void setGlobalRenamingStr(String globalRenamingStr) {
    this.globalRenamingStr = globalRenamingStr;
  }
  public String getNewTierName() {
    return newTierName;
  }
  public void setNewTierName(String newTierName) {
    this.newTierName = newTierName;
  }
  public String getCurrTierName() {
    return currTierName;
  }
  public void setCurrTierName(String currTierName) {
    this.currTierName = currTierName;
  }
  public String getIsGoodStore() {
    return isGoodStore;
  }
  public void setIsGoodStore(String isGoodStore) {
    this.isGoodStore = isGoodStore;
  }
  public String getDefaultFM() {
  	// Returns null until setDefaultFM is called; it is independent of systemDefaultFM.
  	return defaultFM;
  }
  public void setDefaultFM(String defaultFM) {
  	// Stores the value as given. Setting it does not change systemDefaultFM, sharedFlowmap or
  	// deleteFlowmap.
  	this.defaultFM = defaultFM;
  }
  public String getSystemDefaultFM() {
  	return systemDefaultFM;
  }
  public void setSystemDefaultFM(String systemDefaultFM) {
  	this.systemDefaultFM = systemDefaultFM;
  }
  public String getSharedFlowmap() {
    return sharedFlowmap;
  }
  public void setSharedFlowmap(String sharedFlowmap) {
    this.sharedFlowmap = sharedFlowmap;
  }
  public String getDeleteFlowmap() {
  	return deleteFlowmap;
  }
  public void setDeleteFlowmap(String deleteFlowmap) {
  	this.deleteFlowmap = deleteFlowmap;
  }
  
  public String getBtCategory() {
    return btCategory;
  }

  public void setBtCategory(String btCategory) {
    this.btCategory = btCategory;
  }
  
  public String getInstanceName() {
    return instanceName;
  }
  
  public void setInstanceName(String instanceName) {
    this.instanceName = instanceName;
  }

  public String getEncodeNodeInfo() {
    return encodeNodeInfo;
  }

  public void setEncodeNodeInfo(String encodeNodeInfo) {
    // Stored exactly as given, since no method in this class transforms the string in either
    // direction.
    this.encodeNodeInfo = encodeNodeInfo;
  }

  public boolean isGetCall() {
    return getCall;
  }

  public void setGetCall(boolean getCall) {
    // Only this setter writes the field, and isGetCall is its only reader.
    this.getCall = getCall;
  }

  public String getViewType() {
    return viewType;
  }

  public void setViewType(String viewType) {
    // Stored as given, and toString does not print it.
    this.viewType = viewType;
  }

  /**
   * Fields declared after multiDc, such as dataFilter, serverName and viewType, never appear in
   * the output. Two requests that differ only in those fields therefore print the same text. An
   * unset string field prints as the word null inside quotes, for example reqType='null', which
   * looks the same as the literal string "null".
   */
  @Override
  public String toString() {
    // Prints only the fields from nonZeroIP through multiDc. Booleans and tr are quoted, as in
    // nonZeroIP='false', while opType and multiDc are not, as in opType=3.
    return "EDReqDTO{" +
            "nonZeroIP='" + nonZeroIP + '\'' +
            ", globalRenaming='" + globalRenaming + '\'' +
            ", reqType='" + reqType + '\'' +
            ", flowMapDir='" + flowMapDir + '\'' +
            ", flowMapName='" + flowMapName + '\'' +
            ", isAll='" + isAll + '\'' +
            ", dc='" + dc + '\'' +
            ", tr='" + tr + '\'' +
            ", GRAPH_KEY='" + GRAPH_KEY + '\'' +
            ", pk='" + pk + '\'' +
            ", user='" + user + '\'' +
            ", valueType='" + valueType + '\'' +
            ", serverType='" + serverType + '\'' +
            ", isIncDisGraph='" + isIncDisGraph + '\'' +
            ", opType=" + opType +
            ", multiDc=" + multiDc +
            '}';
  }
}
