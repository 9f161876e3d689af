/*
 * Stand-in for the messenger framework's send helper: sends files as documents to a dialog through
 * the messenger-server stand-in (TL_messages_sendDocument).
 */
package org.telegram.messenger;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class SendMessagesHelper {

    /**
     * On a background thread, sends each path's bytes as a document to dialog_id: a user for a
     * positive id, a chat or channel for a negative one.
     */
    public static void prepareSendingDocuments(final ArrayList<String> paths, ArrayList<String> originalPaths, ArrayList<Uri> uris,
                                               final String mime, final long dialog_id, MessageObject reply_to_msg, String caption) {
        // Only paths is sent here: originalPaths, uris, reply_to_msg and caption are ignored. The
        // framework's helper also sends uris and attaches the reply and the caption.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TLRPC.InputPeer peer = inputPeer(dialog_id);
                for (int a = 0; a < paths.size(); a++) {
                    try {
                        TLRPC.TL_messages_sendDocument req = new TLRPC.TL_messages_sendDocument();
                        req.peer = peer;
                        File file = new File(paths.get(a));
                        req.file_name = file.getName();
                        req.bytes = Files.readAllBytes(file.toPath());
                        String ext = MimeTypeMap.getFileExtensionFromUrl(req.file_name);
                        String type = mime != null ? mime : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        req.mime_type = type != null ? type : "application/octet-stream";
                        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                            @Override
                            public void run(TLObject response, TLRPC.TL_error error) {
                                if (error != null) {
                                    FileLog.e("send document: " + error.text);
                                }
                            }
                        });
                    } catch (Exception e) {
                        FileLog.e("tmessages", e);
                    }
                }
            }
        }).start();
    }

    private static TLRPC.InputPeer inputPeer(long dialog_id) {
        int lowerId = (int) dialog_id;
        TLRPC.InputPeer peer;
        if (lowerId > 0) {
            peer = new TLRPC.TL_inputPeerUser();
            peer.user_id = lowerId;
            TLRPC.User user = MessagesController.getInstance().getUser(lowerId);
            peer.access_hash = user != null ? user.access_hash : 0;
        } else {
            TLRPC.Chat chat = MessagesController.getInstance().getChat(-lowerId);
            if (ChatObject.isChannel(chat)) {
                peer = new TLRPC.TL_inputPeerChannel();
                peer.channel_id = -lowerId;
                peer.access_hash = chat.access_hash;
            } else {
                peer = new TLRPC.TL_inputPeerChat();
                peer.chat_id = -lowerId;
            }
        }
        return peer;
    }
}
