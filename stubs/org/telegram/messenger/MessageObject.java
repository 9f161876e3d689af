/*
 * Stand-in for the messenger framework's message wrapper: a message, whether its media file is
 * already downloaded, and whether it has media. Serializable, because the downloader saves and
 * copies messages with CloneUtils.
 */
package org.telegram.messenger;

import java.io.File;
import java.io.Serializable;

import org.telegram.tgnet.TLRPC;

public class MessageObject implements Serializable {

    public TLRPC.Message messageOwner;
    public boolean attachPathExists;

    public MessageObject(TLRPC.Message message) {
        messageOwner = message;
        File file = message.media != null ? FileLoader.getPathToAttach(message.media) : null;
        attachPathExists = file != null && file.exists();
    }

    public int getId() {
        return messageOwner.id;
    }

    public boolean isMediaEmpty() {
        TLRPC.MessageMedia media = messageOwner.media;
        // A web page holding a document or photo is media here; the framework calls all web pages
        // empty.
        return media == null || media instanceof TLRPC.TL_messageMediaEmpty
                || media instanceof TLRPC.TL_messageMediaWebPage
                && (media.webpage == null || media.webpage.document == null && media.webpage.photo == null);
    }
}
