/*
 * Stand-in for the messenger framework's alert builders: the report dialog, whose reasons send a
 * report of the dialog's peer through the connection.
 */
package org.telegram.ui.Components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public class AlertsCreator {

    /**
     * The parentFragment argument is not used here, and picking Other sends the report at once
     * with no text; the public builder instead uses the fragment to open a screen where the user
     * types the reason for Other.
     */
    public static Dialog createReportAlert(Context context, final long dialog_id, BaseFragment parentFragment) {
        CharSequence[] items = {
                LocaleController.getString("ReportChatSpam", R.string.ReportChatSpam),
                LocaleController.getString("ReportChatViolence", R.string.ReportChatViolence),
                LocaleController.getString("ReportChatPornography", R.string.ReportChatPornography),
                LocaleController.getString("ReportChatOther", R.string.ReportChatOther)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("ReportChat", R.string.ReportChat));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TLRPC.TL_account_reportPeer req = new TLRPC.TL_account_reportPeer();
                req.peer = getInputPeer(dialog_id);
                if (which == 0) {
                    req.reason = new TLRPC.TL_inputReportReasonSpam();
                } else if (which == 1) {
                    req.reason = new TLRPC.TL_inputReportReasonViolence();
                } else if (which == 2) {
                    req.reason = new TLRPC.TL_inputReportReasonPornography();
                } else {
                    req.reason = new TLRPC.TL_inputReportReasonOther();
                }
                ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, TLRPC.TL_error error) {
                    }
                });
            }
        });
        return builder.create();
    }

    /** A negative id is a chat or channel, a positive one a user. */
    private static TLRPC.InputPeer getInputPeer(long dialog_id) {
        TLRPC.InputPeer peer;
        if (dialog_id < 0) {
            TLRPC.Chat chat = MessagesController.getInstance().getChat((int) -dialog_id);
            if (chat != null && ChatObject.isChannel(chat)) {
                peer = new TLRPC.TL_inputPeerChannel();
                peer.channel_id = chat.id;
                peer.access_hash = chat.access_hash;
            } else {
                peer = new TLRPC.TL_inputPeerChat();
                peer.chat_id = (int) -dialog_id;
            }
        } else {
            TLRPC.User user = MessagesController.getInstance().getUser((int) dialog_id);
            peer = new TLRPC.TL_inputPeerUser();
            peer.user_id = (int) dialog_id;
            if (user != null) {
                peer.access_hash = user.access_hash;
            }
        }
        return peer;
    }
}
