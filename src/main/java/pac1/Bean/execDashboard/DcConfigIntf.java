/*
 * Callback that DCInfoFileWatcher calls on its own thread whenever dcinfo.json is created or
 * modified.
 */
package pac1.Bean.execDashboard;

/**
 * A holder of the data-center configuration that can read it again.
 */
public interface DcConfigIntf
{
  void initConfig();
}
