/*
 * Holds one joined chat group's ID, its type and a map of its other members. A join replaces any
 * member with the same ID, and an exit only drops the entry.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.mulitChat.ChatUnit;
import com.mivetec.omcs.mulitChat.IChatGroup;
import com.mivetec.omcs.mulitChat.IChatUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat group's other members, keyed by member ID. Members join and exit from the engine's
 * threads without ChatGroupManager's lock, so the map is concurrent.
 */
public class MultiChatGroup implements IChatGroup {
    private final String groupID;
    private final ChatType type;
    private final ConcurrentHashMap<String, ChatUnit> members = new ConcurrentHashMap<String, ChatUnit>();

    public MultiChatGroup(String groupID, ChatType type) {
        this.groupID = groupID;
        this.type = type;
    }

    @Override
    public List<IChatUnit> getOtherMembers() {
        // Copies the values into a new list, so the caller gets a snapshot that later joins and
        // exits don't change; its order follows the map, not the order of joining.
        return new ArrayList<IChatUnit>(members.values());
    }

    @Override
    public IChatUnit getMember(String memberID) {
        return members.get(memberID);
    }

    /**
     * Adds the member, or replaces the one with the same ID.
     */
    public void someOneJoin(ChatUnit member) {
        members.put(member.getMemberID(), member);
    }

    public void someOneExit(String memberID) {
        // Only drops the entry; close() is not called on the removed ChatUnit, and an unknown ID
        // does nothing.
        members.remove(memberID);
    }
}
