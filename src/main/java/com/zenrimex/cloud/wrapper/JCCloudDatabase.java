/*
 * Keeps one shared instance whose SQLiteOpenHelper is replaced by open with a per-user file, in
 * which the six tables of SCHEMA are created on first use. Every read goes through query, which
 * maps cursor rows with a RowReader and returns null while no database is open; first narrows a
 * list to its first row or null. Writes that change a conversation's row call
 * JCCloudManager.onConversationChange with CHANGE_ADD, CHANGE_UPDATE or CHANGE_DELETE, while
 * deleteMessage and addCallMessage also report the message through onMessageDelete or
 * onMessageAdd. open must come before any write, since several writers use db() without a null
 * check.
 */
package com.zenrimex.cloud.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrimex.cloud.JCGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The chat database of the logged-in user: conversations, messages, groups and their members, and
 * what the cloud last reported of contacts and conversations. Queries made before a user's
 * database is open find nothing. Changes to conversations and messages are told to
 * JCCloudManager's listener.
 */
public class JCCloudDatabase {
    private static final JCCloudDatabase INSTANCE = new JCCloudDatabase();
    /**
     * Passed to the helper; onUpgrade does nothing, so SCHEMA takes effect only when a user's file
     * is first created.
     */
    private static final int VERSION = 1;
    /**
     * conversation.server_uid is UNIQUE so getOrCreateConversation's CONFLICT_IGNORE drops
     * duplicates; server_conversation holds one row per conversation uid, and group_member is
     * keyed by group and member together.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE conversation (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, server_uid TEXT UNIQUE,"
                    + " name TEXT, recipient TEXT, priority INTEGER DEFAULT 0, unread INTEGER DEFAULT 0,"
                    + " sort_timestamp INTEGER, content_type TEXT, snippet_text TEXT, sender_display_name TEXT)",
            "CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id INTEGER, content_type TEXT,"
                    + " direction INTEGER, content TEXT, extra TEXT, file_path TEXT, file_url TEXT, thumb_path TEXT,"
                    + " unique_id TEXT, transfer_size INTEGER DEFAULT 0, total_size INTEGER DEFAULT 0, state INTEGER,"
                    + " duration INTEGER DEFAULT 0, display_name TEXT, timestamp INTEGER, sender_uid TEXT,"
                    + " server_message_id INTEGER)",
            "CREATE TABLE group_info (server_uid TEXT PRIMARY KEY, name TEXT)",
            "CREATE TABLE group_member (group_server_uid TEXT, member_server_uid TEXT, user_id TEXT, display_name TEXT,"
                    + " role INTEGER, PRIMARY KEY (group_server_uid, member_server_uid))",
            "CREATE TABLE server_contact (server_uid TEXT PRIMARY KEY, type INTEGER)",
            "CREATE TABLE server_conversation (server_uid TEXT PRIMARY KEY, update_time INTEGER,"
                    + " last_message_id INTEGER DEFAULT 0)"};

    /**
     * Null until open is first called; replaced on each later open.
     */
    private SQLiteOpenHelper mHelper;

    public static JCCloudDatabase getInstance() {
        return INSTANCE;
    }

    /** Opens the database of the user, closing the one open before. */
    synchronized void open(Context context, String userId) {
        // Closing the previous user's helper leaves only one user's file open at a time.
        if (mHelper != null) {
            mHelper.close();
        }
        // One file per user: userId "123" opens "cloud_123.db"; the file and tables are made on
        // the first getWritableDatabase.
        mHelper = new SQLiteOpenHelper(context, "cloud_" + userId + ".db", null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized like open, so it always sees the helper set by the latest open.
     */
    private synchronized SQLiteDatabase db() {
        return mHelper == null ? null : mHelper.getWritableDatabase();
    }

    /**
     * Turns the cursor's current row into one result; it must not move the cursor.
     */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Returns null with no open database, else a list that can be empty; the cursor is closed by
     * try-with-resources even if the reader throws.
     */
    private <T> List<T> query(String sql, RowReader<T> reader, String... args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(reader.read(cursor));
            }
        }
        return rows;
    }

    /**
     * Collapses both "no database" and "no rows" into null.
     */
    private static <T> T first(List<T> rows) {
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public JCConversationData queryConversationByServerUid(String serverUid) {
        // The JCConversationData constructor that takes a Cursor serves as the RowReader.
        return first(query("SELECT * FROM conversation WHERE server_uid = ?", JCConversationData::new, serverUid));
    }

    JCConversationData queryConversation(long conversationId) {
        return first(query("SELECT * FROM conversation WHERE id = ?", JCConversationData::new, String.valueOf(conversationId)));
    }

    /** Pinned conversations first, then the most recent. */
    public List<JCConversationData> queryConversations() {
        // priority is 1 for pinned and 0 otherwise, so DESC puts pinned rows first and then orders
        // each group by newest sort_timestamp.
        return query("SELECT * FROM conversation ORDER BY priority DESC, sort_timestamp DESC", JCConversationData::new);
    }

    /** Type 0 one-to-one, 1 group; the name is the peer's or the group's. */
    public void getOrCreateConversation(int type, String serverUid, String name, long timestamp) {
        SQLiteDatabase db = db();
        // An existing conversation is left as it is: no change to name or timestamp, and no event.
        if (db == null || queryConversationByServerUid(serverUid) != null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("server_uid", serverUid);
        values.put("name", name);
        values.put("sort_timestamp", timestamp);
        // -1 means the row was ignored, so the ADD event fires only for a real insert.
        if (db.insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
            JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_ADD);
        }
    }

    /**
     * Both IfNeed updates go through updateConversationIfNeed, so they fire an event only on a
     * real change.
     */
    public void updateConversationNameIfNeed(String serverUid, String name) {
        updateConversationIfNeed(serverUid, "name", name);
    }

    public void updateConversationRecipientIfNeed(String serverUid, String recipient) {
        updateConversationIfNeed(serverUid, "recipient", recipient);
    }

    private void updateConversationIfNeed(String serverUid, String column, String value) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Matches only when the column is null or differs: stored name "A" with value "A" updates
        // 0 rows and fires nothing, while "B" updates 1 row and fires CHANGE_UPDATE.
        if (db.update("conversation", values, "server_uid = ? AND (" + column + " IS NULL OR " + column + " != ?)",
                new String[]{serverUid, value}) > 0) {
            JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_UPDATE);
        }
    }

    void setConversationPriority(long conversationId, boolean priority) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("priority", priority ? 1 : 0);
        // The event fires only when a conversation with that id exists.
        if (db.update("conversation", values, "id = ?", new String[]{String.valueOf(conversationId)}) > 0) {
            JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_UPDATE);
        }
    }

    /** Deletes the conversation with its messages. */
    public void deleteConversation(long conversationId) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        String[] id = {String.valueOf(conversationId)};
        // Messages go first, and are deleted even if no conversation has that id; the DELETE event
        // fires only when a conversation row was removed.
        db.delete("message", "conversation_id = ?", id);
        if (db.delete("conversation", "id = ?", id) > 0) {
            JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_DELETE);
        }
    }

    /** Keeps when the cloud last changed the conversation. */
    void saveServerConversation(String serverUid, long updateTime) {
        // INSERT OR IGNORE makes sure the row exists, then UPDATE sets only update_time, so an
        // existing last_message_id is kept rather than reset as a replace would do.
        db().execSQL("INSERT OR IGNORE INTO server_conversation (server_uid) VALUES (?)", new Object[]{serverUid});
        db().execSQL("UPDATE server_conversation SET update_time = ? WHERE server_uid = ?", new Object[]{updateTime, serverUid});
    }

    /** Keeps the cloud's id of the last message received in the conversation; a delete here leaves it. */
    void saveReceivedMessageId(String serverUid, long messageId) {
        db().execSQL("INSERT OR IGNORE INTO server_conversation (server_uid) VALUES (?)", new Object[]{serverUid});
        // MAX keeps the id from moving back: stored 40 with messageId 35 stays 40, while 52
        // replaces it.
        db().execSQL("UPDATE server_conversation SET last_message_id = MAX(last_message_id, ?) WHERE server_uid = ?",
                new Object[]{messageId, serverUid});
    }

    /** The cloud's id of the last message received in the conversation, or 0. */
    long lastReceivedMessageId(String serverUid) {
        // A conversation the cloud never reported has no row and gives 0, the same as the column
        // default.
        Long last = first(query("SELECT last_message_id FROM server_conversation WHERE server_uid = ?",
                cursor -> cursor.getLong(0), serverUid));
        return last == null ? 0 : last;
    }

    boolean hasReceivedMessage(long conversationId, long serverMessageId) {
        // Only received rows (direction 1) count, so a sent message with the same cloud id does
        // not match.
        return first(query("SELECT id FROM message WHERE conversation_id = ? AND direction = 1 AND server_message_id = ?",
                cursor -> cursor.getLong(0), String.valueOf(conversationId), String.valueOf(serverMessageId))) != null;
    }

    public JCServerConversationData queryServerConversation(String serverUid) {
        return first(query("SELECT * FROM server_conversation WHERE server_uid = ?", JCServerConversationData::new, serverUid));
    }

    /**
     * The last messages of a conversation, at most limit of them, older than beforeId when it is
     * positive; in time order when ascending.
     */
    public List<JCConversationMessageData> queryMessages(long conversationId, int limit, long beforeId, boolean ascending) {
        // The argument order must follow the placeholders: conversation, then beforeId only when
        // positive, then limit.
        String[] args = beforeId > 0
                ? new String[]{String.valueOf(conversationId), String.valueOf(beforeId), String.valueOf(limit)}
                : new String[]{String.valueOf(conversationId), String.valueOf(limit)};
        // Newest first so LIMIT keeps the latest ones: with ids 1 to 10, beforeId 9 and limit 3
        // this gives 8, 7, 6, and ascending turns it into 6, 7, 8.
        List<JCConversationMessageData> messages = query("SELECT * FROM message WHERE conversation_id = ?"
                + (beforeId > 0 ? " AND id < ?" : "") + " ORDER BY id DESC LIMIT ?", JCConversationMessageData::new, args);
        // With no open database the caller gets an empty list, not null.
        if (messages == null) {
            return new ArrayList<>();
        }
        if (ascending) {
            Collections.reverse(messages);
        }
        return messages;
    }

    /**
     * Adds a message (direction 0 sent, 1 received) and makes it the conversation's last one; a
     * received message counts as unread. Returns the message.
     */
    JCConversationMessageData insertMessage(long conversationId, String contentType, int direction, String content,
                                            String extra, int state, String displayName, long timestamp,
                                            long serverMessageId) {
        // direction doubles as the unread increment: a sent message (0) adds nothing and a
        // received one (1) adds one.
        return insertMessage(conversationId, contentType, direction, content, extra, state, displayName, timestamp,
                serverMessageId, direction);
    }

    private JCConversationMessageData insertMessage(long conversationId, String contentType, int direction, String content,
                                                    String extra, int state, String displayName, long timestamp,
                                                    long serverMessageId, int unread) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("conversation_id", conversationId);
        values.put("content_type", contentType);
        values.put("direction", direction);
        values.put("content", content);
        values.put("extra", extra);
        values.put("state", state);
        values.put("display_name", displayName);
        values.put("timestamp", timestamp);
        values.put("server_message_id", serverMessageId);
        // insert returns the new row's id, which both the snippet update and the re-read below
        // rely on.
        long id = db.insert("message", null, values);
        // The conversation's snippet, sender and sort time always follow the message just
        // inserted, whatever its timestamp.
        db.execSQL("UPDATE conversation SET content_type = ?, snippet_text = ?, sender_display_name = ?, sort_timestamp = ?,"
                        + " unread = unread + ? WHERE id = ?",
                new Object[]{contentType, content, displayName, timestamp, unread, conversationId});
        // The event fires before the message is returned to the caller.
        JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_UPDATE);
        // Re-reading gives the caller the row with its id and the column defaults filled in.
        return queryMessage(id);
    }

    /** Sets a file message's file columns (file_path, thumb_path, file_url, unique_id, sizes, duration); returns it. */
    JCConversationMessageData updateMessageFile(long messageId, ContentValues file) {
        // The keys of file must be message column names; the returned row shows what was stored.
        db().update("message", file, "id = ?", new String[]{String.valueOf(messageId)});
        return queryMessage(messageId);
    }

    JCConversationMessageData queryMessage(long messageId) {
        return first(query("SELECT * FROM message WHERE id = ?", JCConversationMessageData::new, String.valueOf(messageId)));
    }

    /** Sets a message's state and the id the cloud gave it; returns the message. */
    JCConversationMessageData updateMessageState(long messageId, int state, long serverMessageId) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("server_message_id", serverMessageId);
        // The cloud id is overwritten together with the state, so passing 0 clears it.
        db().update("message", values, "id = ?", new String[]{String.valueOf(messageId)});
        return queryMessage(messageId);
    }

    /** Marks read (state 6) the delivered messages sent in the conversation up to the cloud's id; returns them. */
    List<JCConversationMessageData> markSentMessagesRead(long conversationId, long serverMessageId) {
        String[] args = {String.valueOf(conversationId), String.valueOf(serverMessageId)};
        // Only sent messages in state 2 up to the given cloud id: with cloud ids 3, 5 and 8 and
        // serverMessageId 5, the first two become 6 and 8 stays.
        List<Long> ids = query("SELECT id FROM message WHERE conversation_id = ? AND direction = 0 AND state = 2"
                + " AND server_message_id <= ?", cursor -> cursor.getLong(0), args);
        List<JCConversationMessageData> read = new ArrayList<>();
        // Each row is updated and re-read one by one; no conversation event fires here.
        for (long id : ids) {
            db().execSQL("UPDATE message SET state = 6 WHERE id = ?", new Object[]{id});
            read.add(queryMessage(id));
        }
        return read;
    }

    /**
     * Marks the conversation's received messages read (state 6) and its unread count 0; returns the
     * cloud's id of the last received message, or -1 when there was nothing unread.
     */
    long markConversationRead(long conversationId) {
        SQLiteDatabase db = db();
        String[] id = {String.valueOf(conversationId)};
        // MAX over no rows still yields one row with NULL, which the reader maps to null so the
        // method can return -1.
        Long last = first(query("SELECT MAX(server_message_id) FROM message WHERE conversation_id = ? AND direction = 1"
                + " AND state = 5", cursor -> cursor.isNull(0) ? null : cursor.getLong(0), id));
        if (last == null) {
            return -1;
        }
        // Uses the same filter as the MAX query, so exactly the counted messages change to state
        // 6.
        db.execSQL("UPDATE message SET state = 6 WHERE conversation_id = ? AND direction = 1 AND state = 5", id);
        db.execSQL("UPDATE conversation SET unread = 0 WHERE id = ?", id);
        JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_UPDATE);
        return last;
    }

    public void deleteMessage(long messageId) {
        String[] id = {String.valueOf(messageId)};
        // Reads the message and its conversation id before deleting, since both are needed once
        // the row is gone.
        Object[] row = first(query("SELECT * FROM message WHERE id = ?", cursor -> new Object[]{
                new JCConversationMessageData(cursor), cursor.getLong(cursor.getColumnIndexOrThrow("conversation_id"))}, id));
        if (row == null) {
            return;
        }
        db().delete("message", "id = ?", id);
        // the snippet follows the newest message left (none: empty)
        db().execSQL("UPDATE conversation SET (content_type, snippet_text, sender_display_name) = (SELECT content_type,"
                + " content, display_name FROM message WHERE conversation_id = ?1 ORDER BY id DESC LIMIT 1) WHERE id = ?1",
                new Object[]{row[1]});
        // sort_timestamp and unread are left as they were; the listener gets the conversation id
        // and the removed message.
        JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_UPDATE);
        JCCloudManager.getInstance().onMessageDelete((Long) row[1], (JCConversationMessageData) row[0]);
    }

    /** Clears the history of a conversation; the conversation stays. */
    public void deleteMessagesByConversationId(long conversationId) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // The conversation keeps its sender_display_name and sort_timestamp, so it keeps its place
        // in queryConversations.
        db.delete("message", "conversation_id = ?", new String[]{String.valueOf(conversationId)});
        ContentValues values = new ContentValues();
        values.putNull("content_type");
        values.putNull("snippet_text");
        values.put("unread", 0);
        db.update("conversation", values, "id = ?", new String[]{String.valueOf(conversationId)});
        JCCloudManager.getInstance().onConversationChange(JCCloudManager.CHANGE_UPDATE);
    }

    /** Keeps what the cloud reported of the user's contacts: server uid -> relation type. */
    void replaceServerContacts(Map<String, Integer> contacts) {
        SQLiteDatabase db = db();
        // Replaces the whole table: everything is deleted first, so an empty map leaves no
        // contacts.
        db.delete("server_contact", null, null);
        for (Map.Entry<String, Integer> contact : contacts.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("server_uid", contact.getKey());
            values.put("type", contact.getValue());
            db.insert("server_contact", null, values);
        }
    }

    public List<JCServerContactData> queryServerContacts() {
        return query("SELECT * FROM server_contact", JCServerContactData::new);
    }

    JCGroupData queryGroup(String groupServerUid) {
        return first(query("SELECT * FROM group_info WHERE server_uid = ?", JCGroupData::new, groupServerUid));
    }

    /**
     * Keeps the group as the cloud has it (user ids without "chat_"), renaming its conversation;
     * returns whether it is new here.
     */
    boolean saveGroup(String groupServerUid, String name, List<JCGroupMember> members) {
        SQLiteDatabase db = db();
        // Checked before the upsert below, which always leaves the group present.
        boolean added = queryGroup(groupServerUid) == null;
        ContentValues group = new ContentValues();
        group.put("server_uid", groupServerUid);
        group.put("name", name);
        // CONFLICT_REPLACE renames an existing group or adds a new one.
        db.insertWithOnConflict("group_info", null, group, SQLiteDatabase.CONFLICT_REPLACE);
        // Members are replaced as a whole, so anyone the cloud no longer lists is dropped.
        db.delete("group_member", "group_server_uid = ?", new String[]{groupServerUid});
        for (JCGroupMember member : members) {
            ContentValues values = new ContentValues();
            values.put("group_server_uid", groupServerUid);
            values.put("member_server_uid", member.serverUid);
            // Removes the prefix: "chat_123" is stored as "123", and an id without it stays as it
            // is.
            values.put("user_id", member.userId.startsWith("chat_")
                    ? member.userId.substring("chat_".length()) : member.userId);
            values.put("display_name", member.displayName);
            values.put("role", member.memberType);
            db.insert("group_member", null, values);
        }
        // Renames the group's conversation only if one exists and the name differs, which then
        // fires CHANGE_UPDATE.
        updateConversationNameIfNeed(groupServerUid, name);
        return added;
    }

    /** Forgets the group, its members and its conversation; returns whether it was known. */
    boolean deleteGroup(String groupServerUid) {
        SQLiteDatabase db = db();
        String[] uid = {groupServerUid};
        db.delete("group_member", "group_server_uid = ?", uid);
        // Whether the group was known comes from the group_info delete; members are removed either
        // way.
        boolean known = db.delete("group_info", "server_uid = ?", uid) > 0;
        JCConversationData conversation = queryConversationByServerUid(groupServerUid);
        if (conversation != null) {
            // deleteConversation also removes the messages and fires CHANGE_DELETE.
            deleteConversation(conversation.getId());
        }
        return known;
    }

    public List<JCGroupData> queryGroups() {
        return query("SELECT * FROM group_info ORDER BY name", JCGroupData::new);
    }

    public List<JCGroupMemberData> queryGroupMembers(String groupServerUid) {
        // Ordered by role ascending; with no open database this gives an empty list.
        List<JCGroupMemberData> members = query("SELECT * FROM group_member WHERE group_server_uid = ? ORDER BY role",
                JCGroupMemberData::new, groupServerUid);
        return members == null ? new ArrayList<>() : members;
    }

    public JCGroupMemberData queryGroupMember(String groupServerUid, String memberServerUid) {
        return first(query("SELECT * FROM group_member WHERE group_server_uid = ? AND member_server_uid = ?",
                JCGroupMemberData::new, groupServerUid, memberServerUid));
    }

    /** Per conversation, how many messages of the given types contain the keyword, and the last. */
    public List<JCMessageSearchData> searchMessageConversationInfo(String keyword, List<String> contentTypes) {
        // One placeholder per type, so ["text", "file"] gives "?,?"; the keyword pattern is put
        // first to match the first ? of the where clause.
        String types = String.join(",", Collections.nCopies(contentTypes.size(), "?"));
        List<String> args = new ArrayList<>(contentTypes);
        args.add(0, "%" + keyword + "%");
        String where = " FROM message WHERE content LIKE ? AND content_type IN (" + types + ")";
        // One row per conversation: its id, the number of matches, and the highest matching
        // message id, which is the latest match since ids only grow.
        List<long[]> hits = query("SELECT conversation_id, COUNT(*), MAX(id)" + where + " GROUP BY conversation_id",
                cursor -> new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)}, args.toArray(new String[0]));
        if (hits == null) {
            return null;
        }
        List<JCMessageSearchData> results = new ArrayList<>();
        for (long[] hit : hits) {
            JCConversationData conversation = first(query("SELECT * FROM conversation WHERE id = ?",
                    JCConversationData::new, String.valueOf(hit[0])));
            JCConversationMessageData last = first(query("SELECT * FROM message WHERE id = ?",
                    JCConversationMessageData::new, String.valueOf(hit[2])));
            // Hits whose conversation row no longer exists are left out.
            if (conversation != null) {
                results.add(new JCMessageSearchData(conversation, (int) hit[1], last));
            }
        }
        return results;
    }

    /** Groups whose name contains the keyword and, with members, groups with a member whose name does. */
    public List<JCGroupSearchData> searchGroup(String keyword, boolean withMembers) {
        // Name matches come first, each with a null member.
        List<JCGroupData> groups = query("SELECT * FROM group_info WHERE name LIKE ?", JCGroupData::new, "%" + keyword + "%");
        if (groups == null) {
            return null;
        }
        List<JCGroupSearchData> results = new ArrayList<>();
        for (JCGroupData group : groups) {
            results.add(new JCGroupSearchData(group, null));
        }
        if (withMembers) {
            // Each matching member adds its own entry, so one group can appear once for its name
            // and again for each matching member.
            List<String[]> hits = query("SELECT group_server_uid, member_server_uid FROM group_member WHERE display_name LIKE ?",
                    cursor -> new String[]{cursor.getString(0), cursor.getString(1)}, "%" + keyword + "%");
            for (String[] hit : hits) {
                JCGroupData group = first(query("SELECT * FROM group_info WHERE server_uid = ?", JCGroupData::new, hit[0]));
                if (group != null) {
                    results.add(new JCGroupSearchData(group, queryGroupMember(hit[0], hit[1])));
                }
            }
        }
        return results;
    }

    /** Records a call in the one-to-one conversation with the peer (direction 0: the user called). */
    public void addCallMessage(String peerServerUid, String myServerUid, String displayName, String contentType,
                               String content, int direction, long timestamp, int isUnread) {
        // Creates the one-to-one conversation only if it is missing, using the peer's display name
        // as its name.
        getOrCreateConversation(0, peerServerUid, displayName, timestamp);
        JCConversationData conversation = queryConversationByServerUid(peerServerUid);
        // An outgoing call is stored in state 2 and an incoming one in state 5, with cloud id 0;
        // isUnread, not direction, is added to the unread count, and the listener gets the
        // inserted message.
        JCCloudManager.getInstance().onMessageAdd(conversation.getId(), insertMessage(conversation.getId(), contentType,
                direction, content, null, direction == 0 ? 2 : 5, displayName, timestamp, 0, isUnread));
    }
}
