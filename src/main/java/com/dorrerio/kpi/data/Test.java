/*
 * Declares a class that holds only a Log4j logger and nothing else.
 */
package com.dorrerio.kpi.data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Test {
  private static final Logger logger = LogManager.getLogger(Test.class);
}
