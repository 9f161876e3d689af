/*
 * Stand-in for the messenger framework's messages controller: the users, chats and dialogs the app
 * holds in memory, filled at creation from the messenger-server stand-in (the signed-in user, the
 * contacts and the dialogs), and the chat and user full-info loads, which post their results on
 * the UI thread.
 */
package org.telegram.messenger;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.MessengerServer;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class MessagesController {

    private static MessagesController Instance;
    private final Object context = ApplicationLoader.applicationContext;
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /** The signed-in user's dialogs, newest first; dialogsServerOnly leaves out secret chats. */
    public ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    public ArrayList<TLRPC.TL_dialog> dialogsServerOnly = new ArrayList<>();
    public int fontSize;

    public static MessagesController getInstance() {
        synchronized (MessagesController.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                Instance = new MessagesController();
            }
            return Instance;
        }
    }

    private MessagesController() {
        fontSize = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)
                .getInt("fons_size", AndroidUtilities.isTablet() ? 18 : 16);
        MessengerServer server = MessengerServer.getInstance();
        synchronized (server) {
            putUser(MessengerServer.copy(server.getUser(server.getSelfId())), false);
            for (TLRPC.TL_contact contact : server.getContacts()) {
                putUser(MessengerServer.copy(server.getUser(contact.user_id)), false);
            }
            dialogs.addAll(MessengerServer.copy(server.getDialogs()));
            for (TLRPC.TL_dialog dialog : dialogs) {
                int lowerId = (int) dialog.id;
                if (lowerId > 0) {
                    putUser(MessengerServer.copy(server.getUser(lowerId)), false);
                } else if (lowerId < 0) {
                    putChat(MessengerServer.copy(server.getChat(-lowerId)), false);
                }
            }
        }
        Collections.sort(dialogs, new Comparator<TLRPC.TL_dialog>() {
            @Override
            public int compare(TLRPC.TL_dialog lhs, TLRPC.TL_dialog rhs) {
                return rhs.last_message_date - lhs.last_message_date;
            }
        });
        for (TLRPC.TL_dialog dialog : dialogs) {
            if ((int) dialog.id != 0) {
                dialogsServerOnly.add(dialog);
            }
        }
    }

    public TLRPC.User getUser(Integer id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    /** Keeps the user; one from the cache doesn't replace a user already held. Answers whether it was kept. */
    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null || fromCache && users.containsKey(user.id)) {
            return false;
        }
        users.put(user.id, user);
        return true;
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat == null || fromCache && chats.containsKey(chat.id)) {
            return;
        }
        chats.put(chat.id, chat);
    }

    public boolean isDialogMuted(long dialog_id) {
        for (TLRPC.TL_dialog dialog : dialogs) {
            if (dialog.id == dialog_id) {
                return dialog.notify_settings != null
                        && dialog.notify_settings.mute_until > ConnectionsManager.getInstance().getCurrentTime();
            }
        }
        return false;
    }

    /** The messages of a dialog, as MessageObjects, from the messenger server (oldest first). */
    public ArrayList<MessageObject> getDialogMessages(long dialogId) {
        ArrayList<TLRPC.Message> messages;
        MessengerServer server = MessengerServer.getInstance();
        synchronized (server) {
            messages = MessengerServer.copy(server.getMessages(dialogId));
        }
        ArrayList<MessageObject> result = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            result.add(new MessageObject(message));
        }
        return result;
    }

    /**
     * Loads a chat's full info: chatInfoDidLoaded with (ChatFull, 0, false, null) or
     * chatInfoCantLoad with (chat id), on the UI thread. The semaphore, when given, is released
     * once the answer is in.
     */
    public void loadChatInfo(final int chat_id, final Semaphore semaphore, boolean force) {
        TLObject request;
        TLRPC.Chat chat = getChat(chat_id);
        if (ChatObject.isChannel(chat)) {
            TLRPC.TL_channels_getFullChannel req = new TLRPC.TL_channels_getFullChannel();
            req.channel = new TLRPC.TL_inputChannel();
            req.channel.channel_id = chat_id;
            req.channel.access_hash = chat.access_hash;
            request = req;
        } else {
            TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
            req.chat_id = chat_id;
            request = req;
        }
        ConnectionsManager.getInstance().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error == null) {
                    final TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) response;
                    for (TLRPC.Chat c : res.chats) {
                        putChat(c, false);
                    }
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.chatInfoDidLoaded, res.full_chat, 0, false, null);
                        }
                    });
                } else {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.chatInfoCantLoad, chat_id);
                        }
                    });
                }
                if (semaphore != null) {
                    semaphore.release();
                }
            }
        });
    }

    /**
     * Loads a user's full info: userInfoDidLoaded with (TL_userFull, classGuid) or
     * userInfoDidntLoad with (user id or 0, classGuid), on the UI thread.
     */
    public void loadFullUser(final TLRPC.User user, final int classGuid, boolean force) {
        if (user == null) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.userInfoDidntLoad, 0, classGuid);
                }
            });
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.TL_inputUser();
        req.id.user_id = user.id;
        req.id.access_hash = user.access_hash;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                if (error == null) {
                    putUser(((TLRPC.TL_userFull) response).user, false);
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.userInfoDidLoaded, response, classGuid);
                        } else {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.userInfoDidntLoad, user.id, classGuid);
                        }
                    }
                });
            }
        });
    }
}
