// Stand-in: an in-process stand-in for the communication engine (and, through getServer(), its
// server). The real engine can't be had; see the README.
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.core.FileOutter;
import com.mivetec.omcs.communicate.core.LOutter;
import com.mivetec.omcs.communicate.core.Server;

/**
 * The engine: one instance for the whole JVM. login/logout and getServer are the host's part.
 */
public class AEF {
    private static final AEF singleton = new AEF();

    public static AEF getSingleton() {
        return singleton;
    }

    private final Server server = new Server();
    private final LOutter customizeOutter = new LOutter(server);
    private final FileOutter fileOutter = new FileOutter(server);
    private volatile String currentUserID;

    private AEF() {
    }

    /** True after login, until logout. */
    public boolean connected() {
        return currentUserID != null;
    }

    public String getCurrentUserID() {
        return currentUserID;
    }

    public LOutter getCustomizeOutter() {
        return customizeOutter;
    }

    public FileOutter getFileOutter() {
        return fileOutter;
    }

    public void login(String userID) {
        currentUserID = userID;
    }

    public void logout() {
        currentUserID = null;
    }

    public Server getServer() {
        return server;
    }
}
