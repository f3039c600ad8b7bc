/*
 * A read-only view of a joined group's members; MultiChatGroup implements it with a concurrent map
 * keyed by member ID.
 */
package com.mivetec.omcs.mulitChat;

import java.util.List;

/**
 * A chat group as its joiner sees it: the other members.
 */
public interface IChatGroup {
    List<IChatUnit> getOtherMembers();

    /**
     * @return the member, or null when memberID is not in the group.
     */
    IChatUnit getMember(String memberID);
}
