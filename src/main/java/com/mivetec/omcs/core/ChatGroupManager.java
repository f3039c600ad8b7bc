package com.mivetec.omcs.core;

import android.util.Log;

import com.mivetec.omcs.communicate.core.LOutter;
import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.mulitChat.ChatUnit;
import com.mivetec.omcs.mulitChat.IChatGroup;
import com.mivetec.omcs.mulitChat.IChatGroupEntrance;
import com.mivetec.omcs.mulitChat.IChatUnit;
import com.mivetec.omcs.proto.ChatGroupContract;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.ObjectManager;
import com.mivetec.omcs.utils.SerializeUtils;

import java.util.List;

/**
 * 组入口。
 */
public class ChatGroupManager implements IChatGroupEntrance {

    /**
     * Keyed by group ID. Only join(type, groupID) and exit(type, groupID) take the lock. The
     * per-member join and exit and clear() do not.
     */
    private ObjectManager<String, MultiChatGroup> groups = new ObjectManager<String, MultiChatGroup>();
    private LOutter communicator;

    public ChatGroupManager(LOutter outter) {
        this.communicator = outter;
    }

    private Object lock = new Object();

    /**
     * 加入（进入）组。
     *
     * @param groupID 组ID
     * @return 加入后的组实体对象。
     */
    @Override
    public IChatGroup join(ChatType type, String groupID) {
        synchronized (lock) {
            MultiChatGroup result = null;
            // result is set only when the group is created here. For a group already present, null
            // is returned, and so it is when the member query fails.
            if (!groups.containsKey(groupID)) {
                result = new MultiChatGroup(groupID, type);
                groups.add(groupID, result);
            }

            // The member query runs while the lock is held, so other group joins and exits wait
            // for the reply. If it fails, a group created here is dropped again.
            List<String> memberIDs = loadMemberIDs(type, groupID);
            if (memberIDs == null) {
                if (result != null)
                    groups.remove(groupID);
                return null;
            }

            for (String memberID : memberIDs)
                join(type, groupID, memberID);

            return result;
        }
    }

    /**
     * 退出（离开）组。
     *
     * @param groupID 组ID
     * @return false when the group is unknown or the leave message could not be sent.
     */
    @Override
    public boolean exit(ChatType type, String groupID) {
        ChatGroupContract contract = new ChatGroupContract(type, groupID);

        try {
            synchronized (lock) {
                MultiChatGroup group = this.groups.get(groupID);

                // The leave message goes out before connectors are disconnected. If sending
                // throws, members stay connected, the group stays in the map, the exception is
                // printed and false is returned.
                communicator.send(123, contract.toBytes());

                // A connector is null when the chat type never set it, for example the camera in
                // audio chat.
                for (IChatUnit member : group.getOtherMembers()) {
                    if (member.cameraConnector() != null)
                        member.cameraConnector().disconnect();

                    if (member.microphoneConnector() != null)
                        member.microphoneConnector().disconnect();
                }

                groups.remove(groupID);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /// <summary>
    /// 获取用户列表。
    /// </summary>
    private List<String> loadMemberIDs(ChatType type, String groupID){
        ChatGroupContract contract = new ChatGroupContract(type, groupID);

        try {
            byte[] bytes = communicator.query(121, contract.toBytes());

            return SerializeUtils.readStrList(BufferUtils.wrappedBuffer(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /// <summary>
    /// 添加用户。
    /// </summary>
    public void join(ChatType type, String groupID, String memberID) {
        // The group must already be in the map. join(type, groupID) adds it before calling here.
        MultiChatGroup group = this.groups.get(groupID);

        // An existing member is reused, but its connectors are disconnected and replaced on every
        // call. Audio sets only a microphone, Video sets both, and any other type sets neither.
        ChatUnit member = (ChatUnit) group.getMember(memberID);
        if (member == null)
            member = new ChatUnit(memberID);
        else
            member.close();

        if (type == ChatType.Audio) {
            member.setMicrophoneConnector(new MicrophoneConnector());
        } else if (type == ChatType.Video) {
            member.setMicrophoneConnector(new MicrophoneConnector());

            member.setCameraConnector(new CameraConnector());
        }

        group.someOneJoin(member);
    }

    /**
     * 移出用户。
     *
     * @param groupID  组Id。
     * @param memberID 用户ID。
     */
    public void exit(String groupID, String memberID) {
        try {
            MultiChatGroup group = this.groups.get(groupID);

            ChatUnit member = (ChatUnit) group.getMember(memberID);

            if (member != null) {
                Log.i("ChatGroupEntrance","获取到成员并退出："+memberID);

                member.close();
                group.someOneExit(memberID);
            }else{
                Log.i("ChatGroupEntrance","获取不到成员："+memberID);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 清空。
     */
    public void clear() {
        // Every member's connectors are disconnected before the groups are dropped.
        for (MultiChatGroup group : this.groups.values())
            for (IChatUnit member : group.getOtherMembers())
                ((ChatUnit) member).close();
        this.groups.clear();
    }

}
