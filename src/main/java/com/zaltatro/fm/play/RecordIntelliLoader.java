/*
 * Lazily created singleton that fetches record entries through a RadioRequester and fills in each
 * entry's start and end times. queryRecords creates the requester on its first call and passes the
 * parameter map to it. It then parses the date of each non-null entry whose date is non-empty with
 * the "yyyy-MM-dd HH:mm:ss" pattern and derives the times from it. A parse failure is printed and
 * leaves only that entry's times unchanged, and an ApiException is replaced by
 * ApiException2.generalError().
 */
package com.zaltatro.fm.play;

import android.content.Context;

import com.zaltatro.fm.poll.RadioRequester;
import com.zaltatro.fm.vitamio.player.RecordIntelliEntity;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.ApiException2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordIntelliLoader
{
  private static final String TAG = RecordIntelliLoader.class.getSimpleName();
  private static RecordIntelliLoader instance;
  /**
   * Parses in the device's default time zone, and one instance is shared by every call on the
   * singleton.
   */
  private SimpleDateFormat dateFormat;
  private RadioRequester recordQuery;

  private RecordIntelliLoader()
  {
	  this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

  public static RecordIntelliLoader getInstance()
  {
	  if (instance == null)
	      instance = new RecordIntelliLoader();
    return instance;
  }

  public List<RecordIntelliEntity> queryRecords(Context paramContext, LinkedHashMap<String, Object> paramLinkedHashMap)
		    throws ApiException2
	  {
	    // The requester keeps the Context from the first call; contexts passed on later calls are
	    // not used.
	    if (this.recordQuery == null)
	    	this.recordQuery = new RadioRequester(paramContext);
	    List<RecordIntelliEntity> localList;
	    try
	    {
	      localList = this.recordQuery.requestRecords(paramLinkedHashMap);
	      if (localList != null)
	        for (RecordIntelliEntity localRecordListEntity:localList)
	          if ((localRecordListEntity!= null) && (localRecordListEntity.date != null) && (localRecordListEntity.date.length() > 0))
	            try
	            {
	              Date localDate = this.dateFormat.parse(localRecordListEntity.date);
	              // getTime is in milliseconds, so offset and duration are treated as
	              // milliseconds: for a parsed time T, an offset of 5000 and a duration of 60000
	              // give startTime T-5000 and endTime T+55000.
	              localRecordListEntity.startTime = (localDate.getTime() - localRecordListEntity.offset);
	              localRecordListEntity.endTime = (localRecordListEntity.startTime + localRecordListEntity.duration);
	            }
	            catch (ParseException localParseException)
	            {
	              localParseException.printStackTrace();
	            }
	    }
	    catch (ApiException localApiException)
	    {
	      localApiException.printStackTrace();
	      throw ApiException2.generalError();
	    }
	   
	    return localList;
	  }
}
