// Stand-in: an in-process stand-in for the communication engine's server (see the README). It
// decodes what the library sends with its own few lines and keeps real state in memory.
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.TransferingProject;
import com.mivetec.omcs.communicate.core.Basic.AEF;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The server behind the engine. Users are ID strings; the local user is the one logged in to
 * AEF. Messages for the local user go to the registered CustomizeHandler (outside the lock),
 * messages for any other user are kept for received(userID).
 */
public class Server {
    // DynamicGroupOutter's codes.
    private static final int JOINGROUP = -197, QUITGROUP = -196, RECRIT = -187, FIRE = -186;
    private static final int BROADCAST = -188, BROADCAST_AUDIO = -180;
    // Chat groups and the whiteboard.
    private static final int CHAT_JOIN = 121, CHAT_EXIT = 123, REQUEST_WORK = 127;

    /** A message kept for a user other than the local one. */
    public static final class Message {
        public final String sourceUserID;
        public final String groupID;
        public final int type;
        public final byte[] content;

        Message(String sourceUserID, String groupID, int type, byte[] content) {
            this.sourceUserID = sourceUserID;
            this.groupID = groupID;
            this.type = type;
            this.content = content;
        }
    }

    /** A message on its way to target. */
    private static final class Envelope {
        final String target;
        final Message message;

        Envelope(String target, Message message) {
            this.target = target;
            this.message = message;
        }
    }

    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, Set<String>> chatGroups = new HashMap<>();
    private final Map<String, List<Message>> inboxes = new HashMap<>();
    private final Map<String, Map<Integer, String>> attachments = new HashMap<>();
    private final Map<String, String> managers = new HashMap<>();
    private final Map<String, TransferingProject> projects = new HashMap<>();
    private final Map<String, File> offeredFiles = new HashMap<>();
    private int nextProjectId = 1;
    private CustomizeHandler handler;
    private FEventListener fileListener;

    public Server() {
    }

    // ---- the host's part ----

    /** Clears all state; keeps the registered handler and file listener. */
    public synchronized void reset() {
        groups.clear();
        chatGroups.clear();
        inboxes.clear();
        attachments.clear();
        managers.clear();
        projects.clear();
        offeredFiles.clear();
        nextProjectId = 1;
    }

    public synchronized void joinGroupAs(String userID, String groupID) {
        members(groups, groupID).add(userID);
    }

    public synchronized Set<String> groupMembers(String groupID) {
        return new LinkedHashSet<>(members(groups, groupID));
    }

    /** Acts as userID: relayed like a BroadcastByServer from that user. */
    public void broadcastAs(String userID, String groupID, int type, byte[] content) {
        deliver(toGroup(userID, groupID, type, content));
    }

    public synchronized void joinChatGroupAs(String userID, String groupID) {
        members(chatGroups, groupID).add(userID);
    }

    public synchronized Set<String> chatGroupMembers(String groupID) {
        return new LinkedHashSet<>(members(chatGroups, groupID));
    }

    /** What userID (not the local user) has received so far. */
    public synchronized List<Message> received(String userID) {
        List<Message> inbox = inboxes.get(userID);
        return inbox == null ? new ArrayList<Message>() : new ArrayList<>(inbox);
    }

    /** An attachment of the whiteboard of groupID, sent in the 127 reply. */
    public synchronized void setAttachment(String groupID, int key, String value) {
        attachments.computeIfAbsent(groupID, g -> new TreeMap<>()).put(key, value);
    }

    /** The manager of the whiteboard of groupID, sent in the 127 reply. */
    public synchronized void setManager(String groupID, String managerUserId) {
        managers.put(groupID, managerUserId);
    }

    /** fromUserID offers file to the local user: fileRequestReceived fires. Returns the projectId. */
    public String offerFile(String fromUserID, File file) {
        TransferingProject project;
        FEventListener listener;
        synchronized (this) {
            project = new TransferingProject(fromUserID + "-" + nextProjectId++, file.getName());
            projects.put(project.getProjectId(), project);
            offeredFiles.put(project.getProjectId(), file);
            listener = fileListener;
        }
        if (listener != null)
            listener.fileRequestReceived(project);
        return project.getProjectId();
    }

    // ---- what the engine carries ----

    synchronized void setHandler(CustomizeHandler handler) {
        this.handler = handler;
    }

    synchronized void setFileListener(FEventListener listener) {
        this.fileListener = listener;
    }

    void receive(String sender, int type, byte[] data) {
        ByteBuffer in = contract(data);
        List<Envelope> out = new ArrayList<>();
        synchronized (this) {
            switch (type) {
                case JOINGROUP:
                    members(groups, readStr(in)).add(sender);
                    break;
                case QUITGROUP:
                    members(groups, readStr(in)).remove(sender);
                    break;
                case FIRE: {
                    String groupID = readStr(in);
                    members(groups, groupID).remove(readStr(in));
                    break;
                }
                case BROADCAST: {
                    readStr(in); // broadcasterID: the sender is the one logged in
                    String groupID = readStr(in);
                    int broadcastType = in.getInt();
                    out = toGroup(sender, groupID, broadcastType, readBytes(in));
                    break;
                }
                case BROADCAST_AUDIO: {
                    readStr(in);
                    String groupID = readStr(in);
                    out = toGroup(sender, groupID, BROADCAST_AUDIO, readBytes(in));
                    break;
                }
                case CHAT_EXIT:
                    in.getInt(); // chat type
                    members(chatGroups, readStr(in)).remove(sender);
                    break;
                case REQUEST_WORK: {
                    String groupID = readStr(in);
                    out.add(new Envelope(sender, new Message(null, groupID, REQUEST_WORK, coursewareGroup(groupID))));
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown message type " + type);
            }
        }
        deliver(out);
    }

    void relay(String sender, String userID, int type, byte[] data) {
        List<Envelope> out = new ArrayList<>();
        out.add(new Envelope(userID, new Message(sender, null, type, data)));
        deliver(out);
    }

    synchronized byte[] answer(String sender, int type, byte[] data) {
        ByteBuffer in = contract(data);
        switch (type) {
            case RECRIT: {
                String groupID = readStr(in);
                boolean added = members(groups, groupID).add(readStr(in));
                return new byte[]{(byte) (added ? 1 : 0)};
            }
            case CHAT_JOIN: {
                in.getInt(); // chat type
                Set<String> members = members(chatGroups, readStr(in));
                List<String> others = new ArrayList<>(members);
                others.remove(sender);
                members.add(sender);
                Writer w = new Writer();
                w.writeInt(others.size());
                for (String id : others)
                    w.writeStr(id);
                return w.toBytes();
            }
            default:
                throw new IllegalArgumentException("unknown query type " + type);
        }
    }

    synchronized TransferingProject project(String projectId) {
        return projects.get(projectId);
    }

    void transfer(String projectId, String folder) {
        TransferingProject project;
        File source;
        FEventListener listener;
        synchronized (this) {
            project = projects.get(projectId);
            source = offeredFiles.get(projectId);
            listener = fileListener;
        }
        if (project == null)
            throw new IllegalArgumentException("no file offered as " + projectId);
        listener.fileTransStarted(project);
        if (!source.isFile()) {
            listener.fileTransDisruptted(projectId, FEventListener.FileTransDisrupttedType.FileNotFound, source.getPath());
            return;
        }
        File target = new File(folder, project.getFileName());
        target.getParentFile().mkdirs();
        long total = source.length();
        long sofar = 0;
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(target)) {
            byte[] chunk = new byte[16 * 1024];
            int n;
            while ((n = is.read(chunk)) > 0) {
                os.write(chunk, 0, n);
                sofar += n;
                listener.fileSendedProgress(projectId, total, sofar);
            }
        } catch (IOException e) {
            listener.fileTransDisruptted(projectId, FEventListener.FileTransDisrupttedType.InnerError, e.toString());
            return;
        }
        listener.fileTransCompleted(projectId);
    }

    // ---- helpers ----

    /** A relay of a group broadcast to the group's members other than the sender. */
    private synchronized List<Envelope> toGroup(String sender, String groupID, int type, byte[] content) {
        List<Envelope> out = new ArrayList<>();
        for (String member : members(groups, groupID))
            if (!member.equals(sender))
                out.add(new Envelope(member, new Message(sender, groupID, type, content)));
        return out;
    }

    /** Hands messages for the local user to the handler, outside the lock; keeps the others. */
    private void deliver(List<Envelope> messages) {
        String local = AEF.getSingleton().getCurrentUserID();
        for (Envelope m : messages) {
            CustomizeHandler h;
            synchronized (this) {
                h = handler;
                if (!m.target.equals(local)) {
                    inboxes.computeIfAbsent(m.target, u -> new ArrayList<>()).add(m.message);
                    continue;
                }
            }
            if (h != null)
                h.handleInformation(m.message.groupID, m.message.type, m.message.content);
        }
    }

    private static Set<String> members(Map<String, Set<String>> map, String groupID) {
        return map.computeIfAbsent(groupID, g -> new LinkedHashSet<>());
    }

    /** The 127 reply: a CoursewareGroup holding a whiteboard with one blank page. */
    private byte[] coursewareGroup(String groupID) {
        Writer work = new Writer();
        work.writeInt(12); // view origin: a point
        work.writeInt(0);
        work.writeInt(0);
        work.writeInt(0); // current page index
        work.writeBool(true); // drawing enabled
        String manager = managers.get(groupID);
        work.writeStr(manager == null ? "" : manager);
        work.writeInt(1); // one blank page
        work.writeInt(13);
        work.writeInt(0); // page id
        work.writeBool(false); // no back image
        work.writeInt(0); // no views
        work.writeInt(0); // server count
        Map<Integer, String> attached = attachments.getOrDefault(groupID, new TreeMap<>());
        work.writeInt(attached.size());
        for (Map.Entry<Integer, String> e : attached.entrySet()) {
            work.writeInt(e.getKey());
            work.writeStr(e.getValue());
        }
        Writer group = new Writer();
        group.writeStr(groupID);
        group.writeBytes(work.withLength());
        return group.withLength();
    }

    private static ByteBuffer contract(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        in.getInt(); // total length
        return in;
    }

    private static String readStr(ByteBuffer in) {
        int len = in.getInt();
        if (len < 0)
            return null;
        return new String(readN(in, len), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(ByteBuffer in) {
        int len = in.getInt();
        return len < 0 ? null : readN(in, len);
    }

    private static byte[] readN(ByteBuffer in, int len) {
        byte[] bytes = new byte[len];
        in.get(bytes);
        return bytes;
    }

    /** Big-endian ints, one-byte bools, strings as int length + UTF-8. */
    private static final class Writer {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        void writeInt(int v) {
            try { out.writeInt(v); } catch (IOException e) { throw new IllegalStateException(e); }
        }

        void writeBool(boolean v) {
            bytes.write(v ? 1 : 0);
        }

        void writeBytes(byte[] b) {
            bytes.write(b, 0, b.length);
        }

        void writeStr(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            writeInt(b.length);
            writeBytes(b);
        }

        byte[] toBytes() {
            return bytes.toByteArray();
        }

        /** The bytes written, preceded by their total length including that int. */
        byte[] withLength() {
            byte[] body = bytes.toByteArray();
            return ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array();
        }
    }
}
