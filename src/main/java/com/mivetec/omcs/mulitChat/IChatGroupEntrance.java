/*
 * Joins and exits chat groups by chat type and group ID.
 */
package com.mivetec.omcs.mulitChat;

/**
 * 组入口。
 */
public interface IChatGroupEntrance {
    IChatGroup join(ChatType type, String groupID);

    boolean exit(ChatType type, String groupID);
}
