/*
 * Tests ChatGroupManager against the shared server object from AEF. Each test resets the server,
 * logs in as "me" and builds a new manager from getCustomizeOutter, and tearDown logs out, so no
 * group or login carries over between tests. Members placed with joinChatGroupAs are what join
 * reports, and connector state is read through isDisconnected.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.communicate.core.Server;
import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.mulitChat.IChatGroup;
import com.mivetec.omcs.mulitChat.IChatUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupManagerTest {
    /**
     * Every test gets the same server object, since AEF is a singleton; the reset in setUp clears
     * what earlier tests left.
     */
    private final Server server = AEF.getSingleton().getServer();
    private ChatGroupManager manager;

    @Before
    public void setUp() {
        server.reset();
        AEF.getSingleton().login("me");
        manager = new ChatGroupManager(AEF.getSingleton().getCustomizeOutter());
    }

    @After
    public void tearDown() {
        AEF.getSingleton().logout();
    }

    @Test
    public void joinGivesTheServersMembersWithConnectorsByType() {
        server.joinChatGroupAs("bob", "v");
        server.joinChatGroupAs("ann", "v");
        // cat is in a different group, so v reports exactly bob and ann.
        server.joinChatGroupAs("cat", "a");

        IChatGroup video = manager.join(ChatType.Video, "v");
        assertEquals(2, video.getOtherMembers().size());
        for (String id : new String[]{"bob", "ann"}) {
            assertNotNull(video.getMember(id).microphoneConnector());
            assertNotNull(video.getMember(id).cameraConnector());
        }
        assertTrue(server.chatGroupMembers("v").contains("me"));

        // Audio sets only a microphone, so cat's camera is null.
        IChatUnit cat = manager.join(ChatType.Audio, "a").getMember("cat");
        assertNotNull(cat.microphoneConnector());
        assertNull(cat.cameraConnector());
        // A group already joined is not returned again.
        assertNull(manager.join(ChatType.Audio, "a"));
    }

    @Test
    public void exitSendsTheLeaveMessageAndDisconnects() {
        server.joinChatGroupAs("bob", "v");
        IChatUnit bob = manager.join(ChatType.Video, "v").getMember("bob");

        manager.exit(ChatType.Video, "v");

        // Only bob remains, which shows that exit removed "me" from the server's member set.
        assertEquals(Set.of("bob"), server.chatGroupMembers("v"));
        assertTrue(bob.microphoneConnector().isDisconnected());
        assertTrue(bob.cameraConnector().isDisconnected());
        // A non-null join shows that exit also forgot the group.
        assertNotNull(manager.join(ChatType.Video, "v"));
    }

    @Test
    public void failedQueryOrLeaveMessageKeepsTheGroupsAsTheyWere() {
        server.joinChatGroupAs("bob", "v");
        IChatUnit bob = manager.join(ChatType.Video, "v").getMember("bob");
        // Without a login, the leave message and the member query below fail.
        AEF.getSingleton().logout();

        manager.exit(ChatType.Video, "v");
        // A failed leave must not disconnect anything.
        assertFalse(bob.microphoneConnector().isDisconnected());
        assertNull(manager.join(ChatType.Audio, "x"));

        AEF.getSingleton().login("me");
        // After logging in again, v still counts as joined, so join returns null.
        assertNull(manager.join(ChatType.Video, "v"));
    }

    @Test
    public void aMemberJoinsAndExits() {
        IChatGroup group = manager.join(ChatType.Audio, "a");
        manager.join(ChatType.Audio, "a", "bob");
        IChatUnit bob = group.getMember("bob");
        MicrophoneConnector first = bob.microphoneConnector();

        // Joining again keeps the member and replaces its connectors, disconnecting the old ones.
        manager.join(ChatType.Audio, "a", "bob");
        assertSame(bob, group.getMember("bob"));
        assertNotSame(first, bob.microphoneConnector());
        assertTrue(first.isDisconnected());

        // ann was never in a, so exiting her changes nothing for bob.
        manager.exit("a", "ann");
        assertSame(bob, group.getMember("bob"));
        assertFalse(bob.microphoneConnector().isDisconnected());

        // A member exit drops the entry and disconnects its connectors; bob's ChatUnit still
        // returns them.
        manager.exit("a", "bob");
        assertNull(group.getMember("bob"));
        assertTrue(bob.microphoneConnector().isDisconnected());
    }

    @Test
    public void clearDisconnectsAndDropsTheGroups() {
        server.joinChatGroupAs("bob", "a");
        IChatGroup group = manager.join(ChatType.Audio, "a");

        manager.clear();

        // clear disconnects the members' connectors, and the group can then be joined again.
        assertTrue(group.getMember("bob").microphoneConnector().isDisconnected());
        assertNotNull(manager.join(ChatType.Audio, "a"));
    }
}
