/*
 * Callback interface with a single no-argument onRefresh notification.
 */
package com.zaltatro.fm.play;

public interface RefreshListener
{
  public abstract void onRefresh();
}
