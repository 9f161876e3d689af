package ir.garlelia.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

public class RecentDialogView2 extends FrameLayout implements
        NotificationCenter.NotificationCenterDelegate {

    private ChatActivity fragment;
    private AnimatorSet animatorSet;
    private final ImageView openButton;
    private float topPadding;
    private float yPosition;
    private final FrameLayout frameLayout;
    private final RecyclerListView listView;
    private RecentDialogsAdapter2 listAdapter2;
    private boolean visible;

    public RecentDialogView2(final Context context, final ChatActivity parentFragment) {
        super(context);
        fragment = parentFragment;
        visible = false;
        setTag(1);

        frameLayout = new FrameLayout(context);
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 76, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));

        listView = new RecyclerListView(context);
        listView.setBackgroundColor(Setting.get("chatEditTextColor", 0xaaffffff));
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }
                TLRPC.TL_dialog dialog = listAdapter2.dialogs.get(position);

                Bundle args = new Bundle();
                args.putLong("dialog_id", dialog.id);
                AndroidUtilities.hideKeyboard(parentFragment
                        .getParentActivity().getCurrentFocus());
                ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
                if (parentFragment.getParentLayout() != null) {
                    for (BaseFragment _fragment : parentFragment
                            .getParentLayout().fragmentsStack) {
                        if (_fragment instanceof ChatActivity) {
                            if (((ChatActivity) _fragment).dialog_id == dialog.id) {
                                fragments.add(_fragment);
                            }
                        }
                    }
                }
                if (fragments.isEmpty()) {
                    parentFragment.presentFragment(new ChatActivity(args));
                }
                // Only the first already-open chat for this dialog is brought to front
                Iterator<BaseFragment> iterator = fragments.iterator();
                if (iterator.hasNext()) {
                    BaseFragment _fragment = iterator.next();
                    parentFragment.getParentLayout().removeFragmentFromStack(
                            _fragment);
                    parentFragment.getParentLayout().presentFragment(_fragment);
                    AndroidUtilities.hideKeyboard(((ChatActivity) _fragment).getParentActivity().getCurrentFocus());
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        listView.setLayoutManager(layoutManager);
        listView.setPadding(0, AndroidUtilities.dp(2), 0, 0);
        listView.setClipToPadding(true);
        listView.setDisallowInterceptTouchEvents(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            listView.setOverScrollMode(RecyclerListView.OVER_SCROLL_NEVER);
        }
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52, Gravity.LEFT
                | Gravity.TOP));

        listAdapter2 = new RecentDialogsAdapter2(context, fragment.dialog_id);
        listView.setAdapter(listAdapter2);
        listAdapter2.notifyDataSetChanged();

        View shadow = new View(context);
        shadow.setBackgroundResource(R.drawable.header_shadow);
        frameLayout.addView(shadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3, Gravity.LEFT | Gravity.TOP,
                0, 52, 0, 0));

        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.miniplayer_close);
        closeButton.setBackgroundResource(R.drawable.regbtn2);
        closeButton.getBackground().setColorFilter(
                Theme.getColor(Theme.key_actionBarDefault),
                PorterDuff.Mode.SRC_IN);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });

        ImageView unreadButton = new ImageView(context);
        unreadButton.setImageResource(R.drawable.unread_flag);
        unreadButton.setBackgroundResource(R.drawable.floating3_profile);
        unreadButton.setScaleType(ImageView.ScaleType.CENTER);
        frameLayout.addView(unreadButton, LayoutHelper.createFrame(30, 30,
                Gravity.RIGHT | Gravity.TOP));
        unreadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listAdapter2.toggleUnreadFirst();
            }
        });

        openButton = new ImageView(context);
        openButton.setImageResource(R.drawable.ic_ab_new);
        openButton.setBackgroundResource(R.drawable.regbtn2);
        openButton.getBackground().setColorFilter(
                Theme.getColor(Theme.key_actionBarDefault), PorterDuff.Mode.SRC_IN);
        openButton.setScaleType(ImageView.ScaleType.CENTER);
        frameLayout.addView(openButton, LayoutHelper.createFrame(36, 24,
                Gravity.RIGHT | Gravity.BOTTOM));
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open(false);
            }
        });

        visible = Setting.get("SHOW_RECENT_CHATS", false);
        if (visible) {
            setDateTop(54);
            frameLayout.setTranslationY(0);
        } else {
            setDateTop(2);
            frameLayout.setTranslationY(-AndroidUtilities.dp(52));
        }
    }

    private void setDateTop(int dp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.floatingDateView
                .getLayoutParams();
        layoutParams.topMargin = AndroidUtilities.dp(dp);
        fragment.floatingDateView.setLayoutParams(layoutParams);
    }

    private void open(boolean fast) {
        if (visible) {
            close(fast);
        } else {
            if (!visible) {
                Setting.set("SHOW_RECENT_CHATS", true);
                visible = true;

                frameLayout.setVisibility(VISIBLE);
                if (!fast) {
                    if (animatorSet != null) {
                        animatorSet.cancel();
                        animatorSet = null;
                    }
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(frameLayout, "translationY", 0)
                    );
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (animatorSet != null && animatorSet.equals(animation)) {
                                clearAnimation();
                                frameLayout.setTranslationY(0);
                                animatorSet = null;
                            }
                        }
                    });
                    animatorSet.start();
                } else {
                    frameLayout.setTranslationY(0);
                }
            }
            setDateTop(54);
        }
    }

    public float getTopPadding() {
        if (fragment != null) {
            View view = fragment.getFragmentView();
            if (view != null) {
                return view.getPaddingTop();
            }
        }
        return topPadding;
    }

    public void setTopPadding(float value) {
        topPadding = value;
        if (fragment != null) {
            View view = fragment.getFragmentView();
            if (view != null) {
                view.setPadding(0, (int) topPadding, 0, 0);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        topPadding = 0;
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.didReceivedNewMessages);
    }

    private void close(boolean fast) {
        if (visible) {
            Setting.set("SHOW_RECENT_CHATS", false);
            visible = false;
            if (!fast) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                    animatorSet = null;
                }
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(frameLayout, "translationY", -AndroidUtilities.dp(52))
                );
                animatorSet.setDuration(200);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animatorSet != null && animatorSet.equals(animation)) {
                            clearAnimation();
                            frameLayout.setTranslationY(-AndroidUtilities.dp(52));
                            animatorSet = null;
                        }
                    }
                });
                animatorSet.start();
            } else {
                frameLayout.setTranslationY(-AndroidUtilities.dp(52));
            }
        }
        setDateTop(2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        rebuild();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, AndroidUtilities.dp(52));
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload
                || id == NotificationCenter.didReceivedNewMessages) {
            rebuild();
        }
    }

    private void rebuild() {
        listAdapter2.notifyDataSetChanged();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        yPosition = translationY;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int restoreCount=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            restoreCount = canvas.save();
            // Clip the part of the child that is moved above the view
            if (yPosition < 0) {
                canvas.clipRect(0, (int) -yPosition,
                        child.getMeasuredWidth(), AndroidUtilities.dp(1 + 38));
            }
        }

        boolean result = super.drawChild(canvas, child, drawingTime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            canvas.restoreToCount(restoreCount);
        }
        return result;
    }

    public static class RecentDialogsAdapter2 extends
            RecyclerView.Adapter {

        private Context context;
        public ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<TLRPC.TL_dialog>();
        private long dialogId;
        private static final String UNREAD_FIRST = "UNREAD_FIRST";
        private boolean unreadFirst = false;

        public RecentDialogsAdapter2(Context context, long dialogId) {
            this.context = context;
            this.dialogId = dialogId;
            unreadFirst = Setting.get(UNREAD_FIRST, false);
        }

        private boolean viewDialog(TLRPC.TL_dialog dialog) {
            if (dialog.id == this.dialogId) {
                return false;
            }
            ChatObject.getChatByDialog(dialog.id);
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            dialogs.clear();
            for (int a = 0; a < MessagesController.getInstance().dialogsServerOnly
                    .size(); a++) {
                TLRPC.TL_dialog dialog = MessagesController.getInstance().dialogsServerOnly
                        .get(a);
                if (!viewDialog(dialog)) {
                    continue;
                }
                int lower_id = (int) dialog.id;
                int high_id = (int) (dialog.id >> 32);
                if (lower_id != 0 && high_id != 1) {
                    if (lower_id > 0) {
                        dialogs.add(dialog);
                    } else {

                        TLRPC.Chat chat = MessagesController.getInstance().getChat(-lower_id);
                        if (chat != null && !ChatObject.isNotInChat(chat)
                                && (!ChatObject.isChannel(chat) || chat.creator || chat.editor || chat.megagroup)) {
                            dialogs.add(dialog);
                        }
                    }
                }
            }
            if (this.unreadFirst) {
                try {
                    // Unread first, then unmuted before muted unless the dates are more than a day apart
                    Collections.sort(dialogs, new Comparator<TLRPC.TL_dialog>() {
                        private int silentBetter(TLRPC.TL_dialog lhs, TLRPC.TL_dialog rhs) {
                            boolean mutelhs = MessagesController.getInstance().isDialogMuted(lhs.id);
                            boolean muterhs = MessagesController.getInstance().isDialogMuted(rhs.id);
                            if (mutelhs && !muterhs) {
                                return 1;
                            }
                            if (!mutelhs && muterhs) {
                                return -1;
                            }
                            return 0;
                        }

                        @Override
                        public int compare(final TLRPC.TL_dialog lhs, final TLRPC.TL_dialog rhs) {
                            int silent = 0;
                            int lu = lhs.unread_count;
                            int ru = rhs.unread_count;

                            if (lu > 0 && ru == 0) {
                                return -1;
                            } else if (lu == 0 && ru > 0) {
                                return 1;
                            } else {
                                silent = silentBetter(lhs, rhs);
                            }

                            int diff = rhs.last_message_date - lhs.last_message_date;
                            if (silent == 0 || Math.abs(diff) > 86400) {
                                return Integer.signum(diff);
                            }
                            return silent;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view = new TopDialogCell(context);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.TL_dialog dialog = dialogs.get(position);
            TopDialogCell cell = (TopDialogCell) holder.itemView;
            cell.setDialog(dialog, false, null);
        }

        @Override
        public int getItemCount() {
            return dialogs.size();
        }

        public void toggleUnreadFirst() {
            unreadFirst = !unreadFirst;
            Setting.set(UNREAD_FIRST, unreadFirst);
            notifyDataSetChanged();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

}
