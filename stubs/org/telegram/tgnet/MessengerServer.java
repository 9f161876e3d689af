/*
 * Stand-in for the messenger server, in process: its users, chats, dialogs, messages and files are
 * loaded from messenger_server.json and changed in memory by the requests; every answer is worked
 * out from that state and the request. Answers are copies, so clients never share the server's
 * objects. A new application object starts from the data file again.
 */
package org.telegram.tgnet;

import ir.garlelia.util.CloneUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MessengerServer {

    private static MessengerServer Instance;
    private Object context;

    private int selfId;
    private final LinkedHashMap<Integer, TLRPC.User> users = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, TLRPC.Chat> chats = new LinkedHashMap<>();
    private final HashMap<Integer, String> abouts = new HashMap<>();
    private final HashMap<String, Integer> invites = new HashMap<>();
    private final ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();
    private final ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    private final HashMap<Long, ArrayList<TLRPC.Message>> messages = new HashMap<>();
    private final HashMap<String, byte[]> files = new HashMap<>();
    private final HashMap<Long, ArrayList<TLRPC.ReportReason>> reports = new HashMap<>();
    private int lastMessageId;
    private long lastDocumentId;

    public static MessengerServer getInstance() {
        synchronized (MessengerServer.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                Instance = new MessengerServer();
                Instance.context = ApplicationLoader.applicationContext;
            }
            return Instance;
        }
    }

    private MessengerServer() {
        try {
            InputStream in = MessengerServer.class.getResourceAsStream("/org/telegram/tgnet/messenger_server.json");
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            in.close();
            load(data);
        } catch (Exception e) {
            throw new RuntimeException("can't load messenger_server.json", e);
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- loading ----

    private void load(JSONObject data) throws Exception {
        int now = now();
        selfId = data.getInt("self");
        JSONObject blobs = data.getJSONObject("blobs");
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            TLRPC.User user = new TLRPC.TL_user();
            user.id = o.getInt("id");
            user.first_name = o.optString("first_name", null);
            user.last_name = o.optString("last_name", null);
            user.username = o.optString("username", null);
            user.phone = o.optString("phone", null);
            user.bot = o.optBoolean("bot");
            user.self = user.id == selfId;
            user.status = status(o.getString("status"), now + o.optInt("expires"));
            JSONObject photo = o.optJSONObject("photo");
            if (photo != null) {
                TLRPC.UserProfilePhoto p = new TLRPC.TL_userProfilePhoto();
                p.photo_id = photo.getInt("vol");
                p.photo_small = location(photo, 1, blobs);
                p.photo_big = location(photo, 2, blobs);
                user.photo = p;
            }
            users.put(user.id, user);
        }
        list = data.getJSONArray("contacts");
        for (int i = 0; i < list.length(); i++) {
            TLRPC.TL_contact contact = new TLRPC.TL_contact();
            contact.user_id = list.getInt(i);
            contacts.add(contact);
            users.get(contact.user_id).contact = true;
        }
        list = data.getJSONArray("chats");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            String type = o.getString("type");
            TLRPC.Chat chat = type.equals("chat") ? new TLRPC.TL_chat() : new TLRPC.TL_channel();
            chat.id = o.getInt("id");
            chat.megagroup = type.equals("megagroup");
            chat.broadcast = type.equals("channel");
            chat.title = o.getString("title");
            chat.username = o.optString("username", null);
            if (chat.username != null) {
                chat.flags |= 0x40;
            }
            chat.participants_count = o.getInt("participants_count");
            chat.creator = o.optBoolean("creator");
            chat.left = !o.optBoolean("joined");
            TLRPC.ChatPhoto photo = new TLRPC.TL_chatPhoto();
            photo.photo_small = location(o.getJSONObject("photo"), 1, blobs);
            photo.photo_big = location(o.getJSONObject("photo"), 2, blobs);
            chat.photo = photo;
            abouts.put(chat.id, o.optString("about"));
            if (o.has("invite")) {
                invites.put(o.getString("invite"), chat.id);
            }
            chats.put(chat.id, chat);
        }
        list = data.getJSONArray("dialogs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
            dialog.id = o.getLong("id");
            dialog.unread_count = o.getInt("unread");
            dialog.notify_settings = new TLRPC.PeerNotifySettings();
            dialog.notify_settings.mute_until = o.optBoolean("muted") ? Integer.MAX_VALUE : 0;
            dialogs.add(dialog);
        }
        list = data.getJSONArray("messages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            TLRPC.Message message = new TLRPC.TL_message();
            message.id = o.getInt("id");
            message.from_id = o.getInt("from");
            message.date = now + o.getInt("date");
            message.message = o.optString("text", "");
            JSONObject doc = o.optJSONObject("document");
            JSONObject photo = o.optJSONObject("photo");
            if (doc != null) {
                String text = doc.optString("text", null);
                byte[] bytes = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                message.message = "";
                message.media = new TLRPC.TL_messageMediaDocument();
                message.media.document = document(doc.getLong("id"), doc.getString("file_name"), doc.getString("mime_type"),
                        bytes, bytes == null ? doc.getInt("size") : bytes.length, message.date);
            } else if (photo != null) {
                message.message = "";
                message.media = new TLRPC.TL_messageMediaPhoto();
                TLRPC.Photo p = new TLRPC.TL_photo();
                p.id = photo.getLong("id");
                p.date = message.date;
                JSONArray sizes = photo.getJSONArray("sizes");
                for (int s = 0; s < sizes.length(); s++) {
                    TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
                    size.type = sizes.getJSONArray(s).getString(0);
                    size.w = sizes.getJSONArray(s).getInt(1);
                    size.h = sizes.getJSONArray(s).getInt(2);
                    size.location = location(photo, s + 1, blobs);
                    size.size = files.get(key(size.location)).length;
                    p.sizes.add(size);
                }
                message.media.photo = p;
            } else {
                message.media = new TLRPC.TL_messageMediaEmpty();
            }
            addMessage(o.getLong("dialog"), message);
        }
    }

    private static TLRPC.UserStatus status(String kind, int expires) {
        TLRPC.UserStatus status;
        switch (kind) {
            case "online":
                status = new TLRPC.TL_userStatusOnline();
                break;
            case "offline":
                status = new TLRPC.TL_userStatusOffline();
                break;
            case "recently":
                return new TLRPC.TL_userStatusRecently();
            case "last_week":
                return new TLRPC.TL_userStatusLastWeek();
            case "last_month":
                return new TLRPC.TL_userStatusLastMonth();
            default:
                return new TLRPC.TL_userStatusEmpty();
        }
        status.expires = expires;
        return status;
    }

    /** Location (vol, localId) of a photo entry, its bytes being the entry's PNG blob. */
    private TLRPC.FileLocation location(JSONObject photo, int localId, JSONObject blobs) throws Exception {
        TLRPC.FileLocation location = new TLRPC.TL_fileLocation();
        location.dc_id = 2;
        location.volume_id = photo.getLong("vol");
        location.local_id = localId;
        files.put(key(location), Base64.getDecoder().decode(blobs.getString(photo.getString("png"))));
        return location;
    }

    private TLRPC.Document document(long id, String fileName, String mime, byte[] bytes, int size, int date) {
        TLRPC.Document document = new TLRPC.TL_document();
        document.id = id;
        document.file_name = fileName;
        document.mime_type = mime;
        document.size = size;
        document.date = date;
        document.dc_id = 2;
        if (bytes != null) {
            files.put("doc_" + id, bytes);
        }
        lastDocumentId = Math.max(lastDocumentId, id);
        return document;
    }

    private static String key(TLRPC.FileLocation location) {
        return "loc_" + location.volume_id + "_" + location.local_id;
    }

    /** Stores a message in its dialog (made when there is none) and moves the dialog's top to it. */
    private void addMessage(long dialogId, TLRPC.Message message) {
        message.dialog_id = dialogId;
        lastMessageId = Math.max(lastMessageId, message.id);
        ArrayList<TLRPC.Message> list = messages.get(dialogId);
        if (list == null) {
            messages.put(dialogId, list = new ArrayList<>());
        }
        list.add(message);
        TLRPC.TL_dialog dialog = makeDialog(dialogId);
        if (message.date >= dialog.last_message_date) {
            dialog.top_message = message.id;
            dialog.last_message_date = message.date;
        }
    }

    /** The dialog with dialogId, made empty when there is none. */
    private TLRPC.TL_dialog makeDialog(long dialogId) {
        TLRPC.TL_dialog dialog = getDialog(dialogId);
        if (dialog == null) {
            dialog = new TLRPC.TL_dialog();
            dialog.id = dialogId;
            dialog.notify_settings = new TLRPC.PeerNotifySettings();
            dialogs.add(dialog);
        }
        return dialog;
    }

    // ---- state, for the other stand-ins and for tests (live objects: changing them changes the server) ----

    public synchronized int getSelfId() {
        return selfId;
    }

    public synchronized TLRPC.User getUser(int id) {
        return users.get(id);
    }

    public synchronized TLRPC.Chat getChat(int id) {
        return chats.get(id);
    }

    public synchronized ArrayList<TLRPC.TL_contact> getContacts() {
        return contacts;
    }

    public synchronized ArrayList<TLRPC.TL_dialog> getDialogs() {
        return dialogs;
    }

    public synchronized TLRPC.TL_dialog getDialog(long dialogId) {
        for (TLRPC.TL_dialog dialog : dialogs) {
            if (dialog.id == dialogId) {
                return dialog;
            }
        }
        return null;
    }

    /** The dialog's messages, oldest first (an empty list for none). */
    public synchronized ArrayList<TLRPC.Message> getMessages(long dialogId) {
        ArrayList<TLRPC.Message> list = messages.get(dialogId);
        return list != null ? list : new ArrayList<TLRPC.Message>();
    }

    /** The reasons reported for a peer (a user id, or minus a chat id), oldest first. */
    public synchronized ArrayList<TLRPC.ReportReason> getReports(long peerId) {
        ArrayList<TLRPC.ReportReason> list = reports.get(peerId);
        return list != null ? list : new ArrayList<TLRPC.ReportReason>();
    }

    /** A deep copy of a server object, as a client receives it. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T object) {
        return (T) CloneUtils.deSerialize(CloneUtils.serialize(object));
    }

    // ---- requests ----

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    /** Answers a request: its response, or a TL_error. */
    public synchronized TLObject handle(TLObject request) {
        TLObject answer;
        if (request instanceof TLRPC.TL_contacts_resolveUsername) {
            answer = resolveUsername(((TLRPC.TL_contacts_resolveUsername) request).username);
        } else if (request instanceof TLRPC.TL_messages_checkChatInvite) {
            Integer id = invites.get(((TLRPC.TL_messages_checkChatInvite) request).hash);
            if (id == null) {
                return error(400, "INVITE_HASH_INVALID");
            }
            TLRPC.Chat chat = chats.get(id);
            // A not-yet-joined invite carries the whole chat object here. The real server's
            // chatInvite sends only the title, photo and counts, and gives the chat itself only in
            // chatInviteAlready.
            TLRPC.ChatInvite invite = chat.left ? new TLRPC.TL_chatInvite() : new TLRPC.TL_chatInviteAlready();
            invite.chat = chat;
            answer = invite;
        } else if (request instanceof TLRPC.TL_messages_importChatInvite) {
            Integer id = invites.get(((TLRPC.TL_messages_importChatInvite) request).hash);
            answer = id == null ? error(400, "INVITE_HASH_INVALID") : join(chats.get(id));
        } else if (request instanceof TLRPC.TL_channels_joinChannel) {
            TLRPC.Chat chat = channel(((TLRPC.TL_channels_joinChannel) request).channel);
            answer = chat == null ? error(400, "CHANNEL_INVALID") : join(chat);
        } else if (request instanceof TLRPC.TL_channels_getFullChannel) {
            TLRPC.Chat chat = channel(((TLRPC.TL_channels_getFullChannel) request).channel);
            answer = chat == null ? error(400, "CHANNEL_INVALID") : chatFull(chat, new TLRPC.TL_channelFull());
        } else if (request instanceof TLRPC.TL_messages_getFullChat) {
            TLRPC.Chat chat = chats.get(((TLRPC.TL_messages_getFullChat) request).chat_id);
            answer = chat instanceof TLRPC.TL_chat ? chatFull(chat, new TLRPC.TL_chatFull()) : error(400, "CHAT_ID_INVALID");
        } else if (request instanceof TLRPC.TL_users_getFullUser) {
            TLRPC.InputUser input = ((TLRPC.TL_users_getFullUser) request).id;
            TLRPC.User user = input == null ? null : users.get(input.user_id);
            if (user == null) {
                return error(400, "USER_ID_INVALID");
            }
            TLRPC.TL_userFull full = new TLRPC.TL_userFull();
            full.user = user;
            answer = full;
        } else if (request instanceof TLRPC.TL_account_reportPeer) {
            TLRPC.TL_account_reportPeer req = (TLRPC.TL_account_reportPeer) request;
            long peerId = peerDialogId(req.peer);
            if (peerId == 0) {
                return error(400, "PEER_ID_INVALID");
            }
            if (!reports.containsKey(peerId)) {
                reports.put(peerId, new ArrayList<TLRPC.ReportReason>());
            }
            reports.get(peerId).add(req.reason);
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_upload_getFile) {
            TLRPC.TL_upload_getFile req = (TLRPC.TL_upload_getFile) request;
            // The whole file is returned in one answer. The request's offset and limit are not
            // read, whereas the real server serves a file in parts chosen by them.
            byte[] bytes = req.location != null ? files.get(key(req.location))
                    : req.document != null ? files.get("doc_" + req.document.id) : null;
            if (bytes == null) {
                return error(404, "FILE_NOT_FOUND");
            }
            TLRPC.TL_upload_file file = new TLRPC.TL_upload_file();
            file.bytes = bytes.clone();
            return file;
        } else if (request instanceof TLRPC.TL_messages_sendDocument) {
            answer = sendDocument((TLRPC.TL_messages_sendDocument) request);
        } else {
            return error(400, "INPUT_METHOD_INVALID");
        }
        return copy(answer);
    }

    private TLObject resolveUsername(String username) {
        TLRPC.TL_contacts_resolvedPeer resolved = new TLRPC.TL_contacts_resolvedPeer();
        for (TLRPC.User user : users.values()) {
            if (username != null && username.equalsIgnoreCase(user.username)) {
                resolved.peer = new TLRPC.TL_peerUser();
                resolved.peer.user_id = user.id;
                resolved.users.add(user);
                return resolved;
            }
        }
        for (TLRPC.Chat chat : chats.values()) {
            if (username != null && username.equalsIgnoreCase(chat.username)) {
                resolved.peer = peer(chat);
                resolved.chats.add(chat);
                return resolved;
            }
        }
        return error(400, "USERNAME_NOT_OCCUPIED");
    }

    private static TLRPC.Peer peer(TLRPC.Chat chat) {
        TLRPC.Peer peer;
        if (chat instanceof TLRPC.TL_channel) {
            peer = new TLRPC.TL_peerChannel();
            peer.channel_id = chat.id;
        } else {
            peer = new TLRPC.TL_peerChat();
            peer.chat_id = chat.id;
        }
        return peer;
    }

    private TLRPC.Chat channel(TLRPC.InputChannel input) {
        TLRPC.Chat chat = input == null ? null : chats.get(input.channel_id);
        return chat instanceof TLRPC.TL_channel ? chat : null;
    }

    private TLObject join(TLRPC.Chat chat) {
        if (!chat.left) {
            return error(400, "USER_ALREADY_PARTICIPANT");
        }
        chat.left = false;
        chat.participants_count++;
        makeDialog(-chat.id);
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        updates.chats.add(chat);
        return updates;
    }

    private TLObject chatFull(TLRPC.Chat chat, TLRPC.ChatFull full) {
        full.id = chat.id;
        full.about = abouts.get(chat.id);
        full.participants_count = chat.participants_count;
        TLRPC.TL_messages_chatFull answer = new TLRPC.TL_messages_chatFull();
        answer.full_chat = full;
        answer.chats.add(chat);
        return answer;
    }

    /** A user's id, or minus a chat's id, for a peer the server knows; 0 otherwise. */
    private long peerDialogId(TLRPC.InputPeer peer) {
        // Access hashes are never compared here, so any hash is accepted for a known id. The real
        // server rejects a peer whose access hash does not match.
        if (peer instanceof TLRPC.TL_inputPeerUser) {
            return users.containsKey(peer.user_id) ? peer.user_id : 0;
        }
        TLRPC.Chat chat = peer instanceof TLRPC.TL_inputPeerChat ? chats.get(peer.chat_id)
                : peer instanceof TLRPC.TL_inputPeerChannel ? chats.get(peer.channel_id) : null;
        if (chat == null || chat instanceof TLRPC.TL_channel != peer instanceof TLRPC.TL_inputPeerChannel) {
            return 0;
        }
        return -chat.id;
    }

    private TLObject sendDocument(TLRPC.TL_messages_sendDocument req) {
        long dialogId = peerDialogId(req.peer);
        if (dialogId == 0) {
            return error(400, "PEER_ID_INVALID");
        }
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = lastMessageId + 1;
        message.from_id = selfId;
        message.date = now();
        message.message = "";
        message.media = new TLRPC.TL_messageMediaDocument();
        message.media.document = document(lastDocumentId + 1, req.file_name, req.mime_type, req.bytes, req.bytes.length, message.date);
        addMessage(dialogId, message);
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        if (dialogId > 0) {
            updates.users.add(users.get((int) dialogId));
        } else {
            updates.chats.add(chats.get((int) -dialogId));
        }
        return updates;
    }
}
