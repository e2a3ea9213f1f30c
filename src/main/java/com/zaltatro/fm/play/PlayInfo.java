/*
 * Mutable holder for a playing item's duration, index, name and status with plain accessors; name
 * can be set but has no getter here.
 */
package com.zaltatro.fm.play;

public class PlayInfo
{
  private long duration;
  private int index;
  private String name;
  private int status;

  public int getStatus()
  {
    return this.status;
  }

  public void setStatus(int paramInt)
  {
    this.status = paramInt;
  }

  public void setName(String paramString)
  {
    this.name = paramString;
  }

  public long getDuration()
  {
    return this.duration;
  }

  public void setDuration(long paramLong)
  {
    this.duration = paramLong;
  }

  public int getIndex()
  {
    return this.index;
  }

  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }
}
