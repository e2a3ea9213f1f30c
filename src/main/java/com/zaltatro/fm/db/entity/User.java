/*
 * Holds a user's profile and session strings and parcels them in a fixed nine-string order. Five
 * getters (userId, userName, headUrl, sessionId, appId) fall back to values from the
 * AppPreferences singleton when the field is unset. An instance built from partial data can
 * therefore still report stored values. toString, by contrast, shows only the raw fields.
 */
package com.zaltatro.fm.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.framework.component.base.Model;

public class User implements Parcelable,Model {
    
    /**
     * userId falls back to preferences only when it is null. The other fallback fields also fall
     * back when they are empty.
     */
    private String userId;
    private String appId;
    private String userName;
    private String headUrl;
    private String sex;
    private String sessionId;
    private String createTime;
    private String mail;
    private String mobile;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses userId alone. TextUtils.equals treats two nulls as equal, so two users
        // with no id compare equal.
        User c = (User) o;
        if (TextUtils.equals(this.userId, c.userId)) {
            return true;
        }
        return false;
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings are written in this order, and readFromParcel reads them back in the same
        // sequence.
        dest.writeString(userId);
        dest.writeString(appId);
        dest.writeString(userName);
        dest.writeString(headUrl);
        dest.writeString(sex);
        dest.writeString(sessionId);
        dest.writeString(createTime);
        dest.writeString(mail );
        dest.writeString(mobile);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public User readFromParcel(Parcel in) {
            // Fields are set directly, so an unset value is stored as read. The preference
            // fallbacks apply only later, when the getters run.
            User user = new User();
            user.userId = in.readString();
            user.appId = in.readString();
            user.userName = in.readString();
            user.headUrl = in.readString();
            user.sex = in.readString();
            user.sessionId = in.readString();
            user.createTime = in.readString();
            user.mail = in.readString();
            user.mobile = in.readString();
            return user;
        }
    };
    
   
    public String getUserId() 
    {
        // Only null triggers the fallback. An empty string, such as the one clear() leaves, is
        // returned as is.
        if(userId==null)
        {
            return AppPreferences.getInstance().getUserId();
        }
        return userId;
    }
    
    public void setUserId(String userId) 
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        // Both null and "" make this return the stored username from preferences.
        if(userName==null||TextUtils.isEmpty(userName))
        {
            return AppPreferences.getInstance().getUsername();
        }
        return userName;
    }
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    public String getHeadUrl() 
    {
        if(headUrl==null||TextUtils.isEmpty(headUrl))
        {
            return AppPreferences.getInstance().getUserHeadUrl();
        }
        return headUrl;
    }
    
    public void setHeadUrl(String headUrl)
    {
        this.headUrl = headUrl;
    }
    
    public String getSex()
    {
        return sex;
    }
    
    public void setSex(String sex)
    {
        this.sex = sex;
    }
    
    public String getSessionId() 
    {
        if(sessionId==null||TextUtils.isEmpty(sessionId))
        {
            return AppPreferences.getInstance().getUserSessionId() ;
        }
        return sessionId;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public String getAppIdOrDefault()
    {
        // Null or empty returns the app id stored in preferences. Otherwise the field's own value
        // is returned.
        if(appId==null||TextUtils.isEmpty(appId))
        {
            return AppPreferences.getInstance().getUserAppId();
        }
        return appId;
    }
    
    public void setAppId(String appId) 
    {
        this.appId = appId;
    }

    public String getCreateTime() 
    {
        return createTime;
    }

    public void setCreateTime(String createTime) 
    {
        this.createTime = createTime;
    }

    public String getMail()
    {
        return mail;
    }

    public void setMail(String mail)
    {
        this.mail = mail;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }
    
    /**
     * Sets every field to "" rather than null. After this, getUserId returns "", while
     * getUserName, getHeadUrl, getSessionId and getAppIdOrDefault return the values stored in
     * preferences.
     */
    public void clear()
    {
        userId = "";
        appId = "";
        userName = "";
        headUrl = "";
        sex = "";
        sessionId = "";
        createTime = "";
        mail = "";
        mobile = "";
    }
    
    /**
     * Reads the raw fields rather than the getters, so the output shows null or "" where a getter
     * would return a preference value.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("User:");
        sb.append(" userid=").append(userId);
        sb.append(" appId=").append(appId);
        sb.append(" userName=").append(userName);
        sb.append(" headUrl=").append(headUrl);
        sb.append(" sex=").append(sex);
        sb.append(" sessionId=").append(sessionId);
        sb.append(" create_time=").append(createTime);
        sb.append(" mail=").append(mail);
        sb.append(" mobile=").append(mobile);
        return sb.toString();
    };
}
