/* Stand-in for the Umeng feedback SDK's DevReply: a reply from the developers (none arrive here). */
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

	DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
