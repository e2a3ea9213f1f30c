/*
 * Builds a RoomInfo from a CreateDJLivingObject by copying matching fields one to one. It wraps
 * anchor_id in a new Anchor and turns each MsgSvrUrl into a SocketConnection with the same ip and
 * port, keeping their order.
 */
package com.zaltatro.fm.djspace.entity;

import com.zaltatro.fm.djspace.entity.creatdjl.CreateDJLivingObject;
import com.zaltatro.fm.djspace.entity.creatdjl.MsgSvrUrl;
import com.zaltatro.fm.entry.chat.Anchor;
import com.zaltatro.fm.entry.chat.RoomInfo;
import com.zaltatro.fm.entry.danmaku.SocketConnection;

import java.util.ArrayList;

/**
 * 各实体与 RoomInfo 之间的转换
 */
public class EntityConvertor {

    /**
     * 将服务端返回的创建直播对象转换为 RoomInfo
     */
    public static RoomInfo CreateDJLivingObject2RoomInfo(CreateDJLivingObject object) {
        RoomInfo info = new RoomInfo();
        info.title = object.title;
        info.price = object.price;
        info.rtmp_url = object.rtmp_url;
        info.listener_cnt = object.listener_cnt;
        info.topic = object.topic;
        info.tag = object.tag;
        info.create_time = object.create_time;
        info.end_time = object.end_time;
        info.begin_time = object.begin_time;
        info.room_id = object.room_id;
        info.img_url = object.img_url;

        // Only user_id is set on the new Anchor; its other fields keep their defaults.
        Anchor anchor = new Anchor();
        anchor.user_id = object.anchor_id;
        info.anchor = anchor;

        info.msgsvr_url = new ArrayList<SocketConnection>();
        // object and object.msgsvr_url must be non-null; an empty list gives an empty msgsvr_url
        // on the result.
        for (MsgSvrUrl url : object.msgsvr_url) {
            SocketConnection connection = new SocketConnection();
            connection.ip = url.ip;
            connection.port = url.port;
            info.msgsvr_url.add(connection);
        }
        return info;
    }

}
