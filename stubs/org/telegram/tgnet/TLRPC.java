/*
 * Stand-in for the messenger framework's TL schema: the users, chats, dialogs, messages, media and
 * requests that the add-on and the other stand-ins use. The constructor ids are this stand-in's
 * own; only UserStatus, UserProfilePhoto and FileLocation are written to streams, because
 * UserChangesQuery stores them.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

public class TLRPC {

    // ---- users ----

    public static class User extends TLObject {
        public int id;
        public long access_hash;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public boolean bot;
        public boolean contact;
        public boolean self;
        public UserStatus status;
        public UserProfilePhoto photo;
    }

    public static class TL_user extends User {
    }

    public static class UserStatus extends TLObject {
        public int expires;

        public static UserStatus TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            UserStatus result = null;
            switch (constructor) {
                case TL_userStatusEmpty.constructor:
                    result = new TL_userStatusEmpty();
                    break;
                case TL_userStatusOnline.constructor:
                    result = new TL_userStatusOnline();
                    break;
                case TL_userStatusOffline.constructor:
                    result = new TL_userStatusOffline();
                    break;
                case TL_userStatusRecently.constructor:
                    result = new TL_userStatusRecently();
                    break;
                case TL_userStatusLastWeek.constructor:
                    result = new TL_userStatusLastWeek();
                    break;
                case TL_userStatusLastMonth.constructor:
                    result = new TL_userStatusLastMonth();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in UserStatus", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }

        protected int constructorId() {
            return 0;
        }

        @Override
        public void readParams(AbstractSerializedData stream, boolean exception) {
            expires = stream.readInt32(exception);
        }

        @Override
        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructorId());
            stream.writeInt32(expires);
        }
    }

    public static class TL_userStatusEmpty extends UserStatus {
        public static final int constructor = 0x5a0e0001;

        @Override
        protected int constructorId() {
            return constructor;
        }
    }

    public static class TL_userStatusOnline extends UserStatus {
        public static final int constructor = 0x5a0e0002;

        @Override
        protected int constructorId() {
            return constructor;
        }
    }

    public static class TL_userStatusOffline extends UserStatus {
        public static final int constructor = 0x5a0e0003;

        @Override
        protected int constructorId() {
            return constructor;
        }
    }

    public static class TL_userStatusRecently extends UserStatus {
        public static final int constructor = 0x5a0e0004;

        @Override
        protected int constructorId() {
            return constructor;
        }
    }

    public static class TL_userStatusLastWeek extends UserStatus {
        public static final int constructor = 0x5a0e0005;

        @Override
        protected int constructorId() {
            return constructor;
        }
    }

    public static class TL_userStatusLastMonth extends UserStatus {
        public static final int constructor = 0x5a0e0006;

        @Override
        protected int constructorId() {
            return constructor;
        }
    }

    public static class UserProfilePhoto extends TLObject {
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;

        public static UserProfilePhoto TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            UserProfilePhoto result = null;
            switch (constructor) {
                case TL_userProfilePhotoEmpty.constructor:
                    result = new TL_userProfilePhotoEmpty();
                    break;
                case TL_userProfilePhoto.constructor:
                    result = new TL_userProfilePhoto();
                    break;
            }
            if (result == null && exception) {
                throw new RuntimeException(String.format("can't parse magic %x in UserProfilePhoto", constructor));
            }
            if (result != null) {
                result.readParams(stream, exception);
            }
            return result;
        }
    }

    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
        public static final int constructor = 0x5a0e0011;

        @Override
        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
        public static final int constructor = 0x5a0e0012;

        @Override
        public void readParams(AbstractSerializedData stream, boolean exception) {
            photo_id = stream.readInt64(exception);
            photo_small = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
            photo_big = FileLocation.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        @Override
        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(photo_id);
            photo_small.serializeToStream(stream);
            photo_big.serializeToStream(stream);
        }
    }

    public static class FileLocation extends TLObject {
        public int dc_id;
        public long volume_id;
        public int local_id;
        public long secret;

        public static FileLocation TLdeserialize(AbstractSerializedData stream, int constructor, boolean exception) {
            if (constructor != TL_fileLocation.constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in FileLocation", constructor));
                }
                return null;
            }
            FileLocation result = new TL_fileLocation();
            result.readParams(stream, exception);
            return result;
        }

        @Override
        public void readParams(AbstractSerializedData stream, boolean exception) {
            dc_id = stream.readInt32(exception);
            volume_id = stream.readInt64(exception);
            local_id = stream.readInt32(exception);
            secret = stream.readInt64(exception);
        }

        @Override
        public void serializeToStream(AbstractSerializedData stream) {
            stream.writeInt32(TL_fileLocation.constructor);
            stream.writeInt32(dc_id);
            stream.writeInt64(volume_id);
            stream.writeInt32(local_id);
            stream.writeInt64(secret);
        }
    }

    public static class TL_fileLocation extends FileLocation {
        public static final int constructor = 0x5a0e0021;
    }

    public static class TL_userFull extends TLObject {
        public User user;
        public String about;
    }

    public static class TL_contact extends TLObject {
        public int user_id;
    }

    // ---- chats ----

    public static class Chat extends TLObject {
        public int id;
        public long access_hash;
        public String title;
        public String username;
        public ChatPhoto photo;
        public int participants_count;
        public int flags;
        public boolean megagroup;
        public boolean broadcast;
        public boolean creator;
        public boolean editor;
        public boolean moderator;
        public boolean admin;
        public boolean left;
        public boolean kicked;
    }

    /** A basic group. */
    public static class TL_chat extends Chat {
    }

    /** A channel or a supergroup (megagroup). */
    public static class TL_channel extends Chat {
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class TL_chatPhoto extends ChatPhoto {
    }

    public static class TL_chatPhotoEmpty extends ChatPhoto {
    }

    public static class ChatParticipant extends TLObject {
        public int user_id;
    }

    public static class ChatParticipants extends TLObject {
        public int chat_id;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    public static class ChatFull extends TLObject {
        public int id;
        public String about;
        public int participants_count;
        public boolean can_view_participants;
        public ChatParticipants participants;
    }

    public static class TL_chatFull extends ChatFull {
    }

    public static class TL_channelFull extends ChatFull {
    }

    public static class TL_messages_chatFull extends TLObject {
        public ChatFull full_chat;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class ChatInvite extends TLObject {
        /**
         * Both invite kinds carry a chat here, unlike the framework, where an invite to a chat not
         * yet joined gives its title, photo and member count in its own fields instead.
         */
        public Chat chat;
    }

    /** The user is already in the chat the invite leads to. */
    public static class TL_chatInviteAlready extends ChatInvite {
    }

    /** The user is not in the chat yet; chat previews what joining gives. */
    public static class TL_chatInvite extends ChatInvite {
    }

    // ---- dialogs, messages and media ----

    public static class PeerNotifySettings extends TLObject {
        public int mute_until;
    }

    public static class TL_dialog extends TLObject {
        public long id;
        public int top_message;
        public int unread_count;
        public int last_message_date;
        public PeerNotifySettings notify_settings;
    }

    public static class Message extends TLObject {
        public int id;
        public long dialog_id;
        public int from_id;
        public int date;
        public String message;
        public MessageMedia media;
    }

    public static class TL_message extends Message {
    }

    public static class MessageMedia extends TLObject {
        public Document document;
        public Photo photo;
        public WebPage webpage;
        public String caption;
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
    }

    public static class TL_messageMediaWebPage extends MessageMedia {
    }

    public static class Document extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public String mime_type;
        public String file_name;
        public int size;
        public int dc_id;
    }

    public static class TL_document extends Document {
    }

    public static class Photo extends TLObject {
        public long id;
        public long access_hash;
        public int date;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class TL_photo extends Photo {
    }

    public static class PhotoSize extends TLObject {
        public String type;
        public FileLocation location;
        public int w;
        public int h;
        public int size;
    }

    public static class TL_photoSize extends PhotoSize {
    }

    public static class WebPage extends TLObject {
        public long id;
        public String url;
        public Document document;
        public Photo photo;
    }

    public static class TL_webPage extends WebPage {
    }

    // ---- peers ----

    public static class Peer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_peerChat extends Peer {
    }

    public static class TL_peerChannel extends Peer {
    }

    public static class InputPeer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static class InputChannel extends TLObject {
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    public static class InputUser extends TLObject {
        public int user_id;
        public long access_hash;
    }

    public static class TL_inputUser extends InputUser {
    }

    // ---- answers ----

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class Bool extends TLObject {
    }

    public static class TL_boolTrue extends Bool {
    }

    public static class TL_boolFalse extends Bool {
    }

    /** What a join or a sent message changes: the chats and users it touched. */
    public static class Updates extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_updates extends Updates {
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public Peer peer;
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_upload_file extends TLObject {
        public byte[] bytes;
    }

    public static class ReportReason extends TLObject {
    }

    public static class TL_inputReportReasonSpam extends ReportReason {
    }

    public static class TL_inputReportReasonViolence extends ReportReason {
    }

    public static class TL_inputReportReasonPornography extends ReportReason {
    }

    public static class TL_inputReportReasonOther extends ReportReason {
        public String text;
    }

    // ---- requests ----

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    public static class TL_messages_checkChatInvite extends TLObject {
        public String hash;
    }

    public static class TL_messages_importChatInvite extends TLObject {
        public String hash;
    }

    public static class TL_channels_joinChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_channels_getFullChannel extends TLObject {
        public InputChannel channel;
    }

    public static class TL_messages_getFullChat extends TLObject {
        public int chat_id;
    }

    public static class TL_users_getFullUser extends TLObject {
        public InputUser id;
    }

    public static class TL_account_reportPeer extends TLObject {
        public InputPeer peer;
        public ReportReason reason;
    }

    /** Asks for a file's bytes: a photo size's location, or a document by id. */
    public static class TL_upload_getFile extends TLObject {
        /**
         * Takes a photo location or a document and has no offset or limit, unlike the framework's
         * request, which names an input file location and fetches the file part by part.
         */
        public FileLocation location;
        public Document document;
    }

    /** Sends a document (its name, type and bytes) to a peer. */
    public static class TL_messages_sendDocument extends TLObject {
        public InputPeer peer;
        public String file_name;
        public String mime_type;
        public byte[] bytes;
    }
}
