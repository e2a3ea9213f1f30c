/*
 * Serializable holder for a DJ's profile: ids, names, image URL, summary, DJ status, popularity,
 * comment count, focus flag, focus state, focus count, channel name and banner list. Each field
 * sits behind a plain getter and setter with no checks.
 */
package com.zaltatro.fm.djspace.entity;

import com.zaltatro.fm.discover.BannerEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class DJInfo implements Serializable {
    /**
     * Fixed version id, so serialized data stays readable across compatible field changes;
     * changing it makes earlier serialized forms fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 3267772310249375244L;
    private String id;
    private String djId;
    private String djName;
    private String djNickName;
    private String djImageUrl;
    private String djSummary;
    private int djStatus;// DJ状态
    private int popularity;

    private int djCommentNums;
    /**
     * isFocused and focusState are stored separately; no code here keeps them in step.
     */
    private boolean isFocused;
    /**
     * focusNum is kept as a String, while djCommentNums and popularity are ints.
     */
    private String focusNum;
    private int focusState;
    private String channelName;// dj所属电台
    /**
     * Stored by reference: setBanners keeps the caller's list and getBanners returns it, so a
     * change made through either side shows in both.
     */
    private ArrayList<BannerEntry> banners;

    public int getFocusState() {
        return focusState;
    }

    public void setFocusState(int focusState) {
        this.focusState = focusState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDjId() {
        return djId;
    }

    public void setDjId(String djId) {
        this.djId = djId;
    }

    public String getDjName() {
        return djName;
    }

    public void setDjName(String djName) {
        this.djName = djName;
    }

    public String getDjSummary() {
        return djSummary;
    }

    public void setDjSummary(String djSummary) {
        this.djSummary = djSummary;
    }

    public String getDjImageUrl() {
        return djImageUrl;
    }

    public void setDjImageUrl(String djImageUrl) {
        this.djImageUrl = djImageUrl;
    }

    public String getDjNickName() {
        return djNickName;
    }

    public void setDjNickName(String djNickName) {
        this.djNickName = djNickName;
    }

    /**
     * No code in this class reads the TYPE_SYNC constants.
     */
    public static final int TYPE_SYNC_NO = 0;
    public static final int TYPE_SYNC_YES = 1;

    public int getDjCommentNums() {
        return djCommentNums;
    }

    public void setDjCommentNums(int djCommentNums) {
        this.djCommentNums = djCommentNums;
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean isFocused) {
        this.isFocused = isFocused;
    }

    public String getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(String focusNum) {
        this.focusNum = focusNum;
    }

    public int getDjStatus() {
        return djStatus;
    }

    public void setDjStatus(int djStatus) {
        this.djStatus = djStatus;
    }

    /**
     * The FOCUS_STATE constants are 0 and 1; setFocusState accepts any int and does not check it
     * against them.
     */
    public static final int FOCUS_STATE_NO = 0;
    public static final int FOCUS_STATE_YES = 1;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public ArrayList<BannerEntry> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<BannerEntry> banners) {
        this.banners = banners;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }
}
