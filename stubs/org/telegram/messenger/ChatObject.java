/*
 * Stand-in for the messenger framework's chat helpers: what kind of chat a Chat is, whether the
 * signed-in user is in it, and the chat of a dialog id.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    /** A channel or a supergroup (megagroup). */
    public static boolean isChannel(TLRPC.Chat chat) {
        // TL_channelForbidden doesn't count as a channel in this stub, unlike the framework's
        // isChannel.
        return chat instanceof TLRPC.TL_channel;
    }

    public static boolean isNotInChat(TLRPC.Chat chat) {
        return chat == null || chat.left || chat.kicked;
    }

    /** The held chat of a dialog whose low 32 bits are negative, else null. */
    public static TLRPC.Chat getChatByDialog(long did) {
        int lowerId = (int) did;
        return lowerId < 0 ? MessagesController.getInstance().getChat(-lowerId) : null;
    }
}
