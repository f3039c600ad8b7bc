/*
 * Exercises the static group calls of DynamicGroupOutter against the in-process Server that AEF
 * provides: joining and quitting, broadcasting to another member, recruiting and firing, and
 * behaviour while logged out. Each test starts from a reset server with "me" logged in and logs
 * out afterwards, so memberships and received messages never carry from one test to the next.
 * Results are read straight from the server through groupMembers and received rather than through
 * DynamicGroupOutter.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.communicate.core.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DynamicGroupOutterTest {
    /**
     * The one server behind the AEF singleton, shared by every test, which is why setUp resets it.
     */
    private final Server server = AEF.getSingleton().getServer();

    @Before
    public void setUp() {
        // Clears groups and recorded messages left by earlier tests before "me" logs in again.
        server.reset();
        AEF.getSingleton().login("me");
    }

    @After
    public void tearDown() {
        AEF.getSingleton().logout();
    }

    @Test
    public void joinAndQuitChangeMembership() {
        DynamicGroupOutter.JoinGroup("g");
        assertEquals(Set.of("me"), server.groupMembers("g"));

        DynamicGroupOutter.QuitGroup("g");
        assertTrue(server.groupMembers("g").isEmpty());
    }

    @Test
    public void broadcastsArriveAtAnotherMember() {
        DynamicGroupOutter.JoinGroup("g");
        // bob joins from the server side, so only "me" sends anything and bob's received list
        // holds exactly what DynamicGroupOutter broadcast.
        server.joinGroupAs("bob", "g");

        DynamicGroupOutter.BroadcastByServer("g", 301, new byte[]{1, 2});
        DynamicGroupOutter.BroadcastAudioByServer("g", new byte[]{9});

        List<Server.Message> got = server.received("bob");
        // Two messages in send order: first the one with the caller's type, then the audio one.
        assertEquals(2, got.size());
        assertMessage(got.get(0), 301, new byte[]{1, 2});
        // No type is passed to BroadcastAudioByServer, so the audio message must carry the type
        // held in the DynamicGroupOutter constant of the same name.
        assertMessage(got.get(1), DynamicGroupOutter.BroadcastAudioByServer, new byte[]{9});
    }

    @Test
    public void recruitAnswersWhetherItAddedTheMemberAndFireRemovesIt() {
        // Recruit answers true only when bob was not yet a member; the second call returns false
        // and still leaves a single bob.
        assertTrue(DynamicGroupOutter.Recruit("g", "bob"));
        assertFalse(DynamicGroupOutter.Recruit("g", "bob"));
        assertEquals(Set.of("bob"), server.groupMembers("g"));

        DynamicGroupOutter.Fire("g", "bob");
        assertTrue(server.groupMembers("g").isEmpty());
    }

    @Test
    public void failuresAreSwallowedExceptByTheBroadcasts() {
        // Logged out, every call fails: JoinGroup and Recruit only leave membership unchanged
        // (Recruit answering false), while BroadcastByServer throws.
        AEF.getSingleton().logout();

        DynamicGroupOutter.JoinGroup("g");
        assertFalse(DynamicGroupOutter.Recruit("g", "bob"));
        assertTrue(server.groupMembers("g").isEmpty());
        assertThrows(RuntimeException.class,
                () -> DynamicGroupOutter.BroadcastByServer("g", 301, new byte[]{1}));
    }

    /**
     * Every broadcast must name "me" as its source and "g" as its group, whatever its type and
     * content.
     */
    private static void assertMessage(Server.Message m, int type, byte[] content) {
        assertEquals("me", m.sourceUserID);
        assertEquals("g", m.groupID);
        assertEquals(type, m.type);
        assertArrayEquals(content, m.content);
    }
}
