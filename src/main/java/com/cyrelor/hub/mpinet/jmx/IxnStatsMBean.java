/*
 * Read-only statistics for interactions: execution counts, local elapsed ticks, request and
 * response message sizes, and bucket searches with their candidates. The MBean suffix follows the
 * JMX standard-MBean pattern, where each getter is read as an attribute.
 */
package com.cyrelor.hub.mpinet.jmx;

public interface IxnStatsMBean {

  public final static String copyright = 
   "Licensed Materials -- Property of Acme Vendor\n" + 
   "(c) Copyright Acme Vendor 2013, 2014\n" + 
   "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Vendor.";

  // execution count

  public int getTotExecs();
  public int getTotGood();

  // local elapsed times
  public int getTotTicks();
  public int getMinTicks();
  public int getMaxTicks();
  public int getAvgTicks();

  // request message size
  public int getTotSndSize();
  public int getMinSndSize();
  public int getMaxSndSize();
  public int getAvgSndSize();

  // response message size
  public int getTotRcvSize();
  public int getMinRcvSize();
  public int getMaxRcvSize();
  public int getAvgRcvSize();

  // bucket searches and candidates
  public int getTotBktSrchs();
  /**
   * Unlike the other counters this total is a long, so its range goes beyond that of int.
   */
  public long getTotBktCands();
  public int getAvgBktCands();
  public int getMaxBktCands();

}
