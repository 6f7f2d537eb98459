/*
 * Starts one daemon thread that watches the sys directory under the work path and calls the given
 * DcConfigIntf's initConfig each time dcinfo.json is created or modified. The thread blocks on the
 * watch service, so it uses no CPU while idle, and it runs until it is interrupted. Each call of
 * watchDCFile starts another thread with its own watch service.
 */
package pac1.Bean.execDashboard;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.Config;

/**
 * Watches <work>/webapps/sys for changes of dcinfo.json and has the configuration read again.
 */
public class DCInfoFileWatcher
{
  private static final Logger logger = LogManager.getLogger(DCInfoFileWatcher.class);

  public void watchDCFile(final DcConfigIntf dcConfig)
  {
    try
    {
      final Path dir = Paths.get(Config.getWorkPath(), "webapps", "sys");
      final WatchService watcher = FileSystems.getDefault().newWatchService();
      // Only creation and modification are watched, so deleting dcinfo.json triggers nothing.
      dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
      Thread thread = new Thread("DCInfoFileWatcher") {
        public void run() {
          while (true) {
            try {
              WatchKey key = watcher.take();
              boolean changed = false;
              for (WatchEvent<?> event : key.pollEvents())
                changed |= "dcinfo.json".equals(String.valueOf(event.context()));
              // Without reset the key is no longer signalled, and later changes would go
              // unnoticed.
              key.reset();
              if (changed) {
                logger.debug("dcinfo.json changed, reloading data centers.");
                // The reload runs on this watcher thread, not on the caller's.
                dcConfig.initConfig();
              }
            } catch (InterruptedException e) {
              return;
            }
          }
        }
      };
      // Daemon, so this endless loop does not keep the JVM alive.
      thread.setDaemon(true);
      thread.start();
    }
    catch (Exception e)
    {
      // If the directory cannot be registered, the failure is logged and nothing is watched.
      logger.error("Exception = {}", e);
    }
  }
}
