/*
 * Turns player broadcasts into calls on a PlayActivityListener. Two different action strings each
 * lead to onNext and to onPrevious, while VOD play, live play and data polling each have one.
 * After clearListener every broadcast is ignored.
 */
package com.zaltatro.fm.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KuFMPlayActivityReceiver extends BroadcastReceiver
{
	public KuFMPlayActivityReceiver(PlayActivityListener listener)
	{
		this.listener = listener;
	}
	
	public void clearListener()
	{
		listener = null;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Actions matching none of the strings fall through without any call.
		String action = intent.getAction();
		if (action.equals("com.zaltatro.fm.player.fm.next")
				|| action.equals("NEXT_PRGORAM_ACTION"))
		{
			if (listener != null)
			{
				listener.onNext();
			}
		}
		else if (action.equals("com.zaltatro.fm.player.fm.pri")
				|| action.equals("PRE_PROGRAM_ACTION"))
		{
			if (listener != null)
			{
				listener.onPrevious();
			}
		}
		else if (action.equals("com.zaltatro.fm.player.fm.vod.play"))
		{
			if (listener != null)
			{
				listener.onVodPlay();
			}
		}
		else if (action.equals("com.zaltatro.fm.player.fm.live.play"))
		{
			if (listener != null)
			{
				listener.onLivePlay();
			}
		}
		else if ("com.zaltatro.fm.poll.newdatas".equals(action))
		{
			if(listener != null)
			{
				listener.onDataUpdated();
			}
		}
	}
	
	/**
	 * Set by the constructor and nulled by clearListener, which is why every branch checks it
	 * first.
	 */
	PlayActivityListener listener = null;
}
