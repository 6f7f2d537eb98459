/*
 * A java.util.logging formatter that writes each record as one pipe-separated line and appends the
 * stack trace of any thrown exception below it.
 */
package com.dorrerio.kpi.config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pac1.Bean.ExecutionDateTime;

/**
 * One line per record: time, level, class.method and message, then the stack trace if any.
 */
public class KPILogFormatter extends Formatter
{
  @Override
  public String format(LogRecord record)
  {
    StringBuilder line = new StringBuilder();
    // Fields are joined by '|' as time|LEVEL|Class.method|message, with formatMessage filling in
    // the message parameters. The time uses the JVM's default zone because the zone argument is
    // null.
    line.append(ExecutionDateTime.convertDateTimeStampToFormattedString(record.getMillis(), "MM/dd/yyyy HH:mm:ss.SSS", null))
        .append('|').append(record.getLevel())
        .append('|').append(record.getSourceClassName()).append('.').append(record.getSourceMethodName())
        .append('|').append(formatMessage(record)).append(System.lineSeparator());
    if (record.getThrown() != null)
    {
      // The trace is printed into a StringWriter so it can be appended as text. It starts on a new
      // line because the header line already ends with the line separator.
      StringWriter trace = new StringWriter();
      record.getThrown().printStackTrace(new PrintWriter(trace));
      line.append(trace);
    }
    return line.toString();
  }
}
