/*
 * Builds a settings screen for display and theme options as a fragment whose list rows get their
 * positions when the fragment is created. onFragmentCreate numbers the visible rows and subscribes
 * to settings notifications. createView then builds a full-screen ListView backed by the inner
 * adapter and a click handler. The adapter maps each position to one of seven cell types and fills
 * it from stored settings. The click handler branches on the same row fields to toggle a flag,
 * open a picker or sheet, or push another fragment, so both sides depend on those fields keeping
 * the values given at creation.
 */
package ir.garlelia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.garlelia.cells.TextDetailCheckCell;
import ir.garlelia.util.AliUtil;
import ir.garlelia.util.BaseFragmentAdapter;
import ir.garlelia.util.GroupUtils;
import ir.garlelia.util.MyAdapter;
import ir.garlelia.util.MyDialog;
import ir.garlelia.util.Setting;
import ir.garlelia.util.ThemeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextColorCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NumberPicker;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.WallpapersActivity;

/**
 * Registers as a NotificationCenter delegate so the list can be redrawn when notification settings
 * change while the screen is open.
 */
public class ThemeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ListView listView;
    private ListAdapter listAdaptor;

    /**
     * Each row field holds a list position, or -1 when the row is not shown. List positions start
     * at 0, so -1 matches no position in the adapter or the click handler. Only fields assigned in
     * onFragmentCreate receive a real position.
     */
    private int themeStoreRow = -1;
    private int messageCompactRow = -1;
    private int messagePreviewRow = -1;
    private int messageFontRow = -1;
    private int dialogStyleRow = -1;
    private int launcherIconRow = -1;
    private int launcherIconForce1Row = -1;
    private int themeRow = -1;
    private int themeEditTextRow = -1;
    private int themeDialogCellRow = -1;
    private int themeOutRow = -1;
    private int themeInRow = -1;
    private int themeTextRow = -1;
    private int showAvatarRow = -1;
    private int themeBackgroundRow = -1;
    private int otherSectionRow2 = -1;
    private int otherSectionRow = -1;
    private int otherSectionRow23 = -1;
    private int otherSectionRow3 = -1;
    private int displaySectionRow2 = -1;
    private int displaySectionRow = -1;
    private int unreadColorRow = -1;
    private int saveRow = -1;
    private int showHeartRow = -1;
    /**
     * Counts the rows numbered so far. After onFragmentCreate it is 13, and getCount reports this
     * value.
     */
    private int rowCount = 0;
    private int tabsRow = -1;
    private int editTextButtonRow = -1;
    private int settingsSectionRow = -1;
    private int settingsSectionRow2 = -1;
    private int enableAnimationsRow = -1;
    private int backgroundRow = -1;
    private int textSizeRow = -1;
    private int persianCalendarRow = -1;
    private int ltrRow = -1;
    private int editThemeRow = -1;

    /**
     * Follows the same rule as the other row fields: -1 means the row is not shown.
     */
    private int profileRound = -1;
    @Override
    public boolean onFragmentCreate() {
        // Rows appear in the order they are numbered here. editThemeRow gets 0, the two settings
        // section rows get 1 and 2, tabsRow gets 3, and so on up to textSizeRow at 12. Inserting a
        // line here shifts every later row down by one.
        editThemeRow = rowCount++;
        settingsSectionRow2 = rowCount++;
        settingsSectionRow = rowCount++;
        tabsRow = rowCount++;
        persianCalendarRow = rowCount++;
        messageCompactRow = rowCount++;
        messagePreviewRow = rowCount++;
        showHeartRow = rowCount++;
        showAvatarRow = rowCount++;
        displaySectionRow2 = rowCount++;
        displaySectionRow = rowCount++;
        messageFontRow = rowCount++;
        textSizeRow = rowCount++;
        // Added here and removed in onFragmentDestroy, so didReceivedNotification is wired only
        // between those two calls.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.notificationsSettingsUpdated);

        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.notificationsSettingsUpdated);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString(R.string.ThemeMenu));
        // Item id -1 belongs to the back button set just above, and pressing it closes the
        // fragment.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView);
        // addView has already attached FrameLayout params to the list, so they can be cast and
        // widened to fill the parent.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = LayoutHelper.MATCH_PARENT;
        layoutParams.height = LayoutHelper.MATCH_PARENT;
        listView.setLayoutParams(layoutParams);
        // The adapter is kept in listAdaptor so that dialog callbacks below can call
        // notifyDataSetChanged on it.
        listView.setAdapter(listAdaptor = new ListAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {

                // Each branch compares the tapped position with a row field. Toggle branches only
                // flip a stored flag; the visible checkbox is updated by the toggle calls at the
                // end of this method.
                if (position == editThemeRow){
                    presentFragment(new org.telegram.ui.ThemeActivity());
                }
                else if(position == messageCompactRow)
                {
                    // Flips CompactLayout, read with the same default of true that the adapter
                    // uses, so the stored flag and the checkbox for row 5 start out in agreement.
                    Setting.set("CompactLayout", !Setting.get("CompactLayout", true));
                }
                else if(position == themeStoreRow){
                    // the theme store row has no action
                }

                else if(position == profileRound)
                {
                    // The picker allows 0 to 32 and starts at the stored PROFILE_ROUND value, or
                    // 26 if none is stored. Only the Done button saves, so dismissing the dialog
                    // any other way leaves the value unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    final NumberPicker numberPicker = new NumberPicker(getParentActivity());

                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(32);
                    numberPicker.setValue(Setting.get("PROFILE_ROUND", 26));
                    builder.setView(numberPicker);
                    builder.setNegativeButton(LocaleController.getString("Done", R.string.Done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On Done, the new value is stored under PROFILE_ROUND. Other screens
                            // are then told to update through updateInterfaces with the argument
                            // 1073741824, and AliUtil.recolor runs.
                            listAdaptor.notifyDataSetChanged();
                            Setting.set("PROFILE_ROUND", numberPicker.getValue());
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 1073741824);
                            AliUtil.recolor();
                        }
                    });
                    // create alert dialog
                    showDialog(builder.create());

                }
                else if (position == showAvatarRow) {
                    // Uses the same false default as the ShowAvatarInPV checkbox in the adapter.
                    Setting.set("ALWAYS_SHOW_AVATAR", !Setting.get("ALWAYS_SHOW_AVATAR", false));
                }
                else if(position == launcherIconForce1Row)
                {
                    // Nothing changes until the user confirms: ThemeUtil.setOnlyOneIcon runs only
                    // from the dialog's positive callback.
                    AliUtil.AlertNoYes(context, "این گزینه ممکن است مشکلاتی را ایجاد کند آیا مطمئنید؟", "پیشنهاد می شود این کار را انجام ندهید.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ThemeUtil.setOnlyOneIcon();

                        }
                    });

                }
                else if(position == launcherIconRow)
                {
                    // Shows a four-column grid inside a bottom sheet. The grid is fed through
                    // MyAdapter from a list of pairs, each holding a drawable id and a string.
                    BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString(R.string.LauncherIcon));
                    GridView gridView = new GridView(getParentActivity());

                    gridView.setDrawSelectorOnTop(true);
                    gridView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
                    gridView.setClipToPadding(false);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gridView.setHorizontalScrollBarEnabled(false);
                    gridView.setVerticalScrollBarEnabled(true);
                    gridView.setNumColumns(4);
                    gridView.setVerticalSpacing(AndroidUtilities.dp(4));
                    gridView.setHorizontalSpacing(AndroidUtilities.dp(4));
                    gridView.setSelector(Theme.getSelectorDrawable(true));
                    ArrayList<Pair<Integer, String>> list = new ArrayList<>();
                    gridView.setAdapter(new MyAdapter(context, list));
                    builder.setCustomView(gridView);
                    final BottomSheet dialog = builder.create();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                            // ThemeUtil.setIcon receives the string half of the tapped pair. A
                            // notice dialog is then shown and the sheet is closed.
                            ThemeUtil.setIcon(list.get(position).second);
                            AliUtil.Alert(getParentActivity(), "در حال حاضر به علت مشکلاتی که در برخی دستگاه ها پیش می آمد، در صورت تغییر آیکن، آیکن جدید علاوه بر آیکن اصلی بعد از چند ثانیه اضافه می شود.", null);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else if(position == dialogStyleRow)
                {
                    BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString(R.string.DialogStyle));
                    // Each pair holds a preview drawable and a label. The grid index of a tapped
                    // cell decides the stored style.
                    ArrayList<Pair<Integer, String>> list = new ArrayList<>();
                    list.add(new Pair<Integer, String>(R.drawable.msg_out, "1"));
                    GridView gridView = new GridView(getParentActivity());

                    gridView.setDrawSelectorOnTop(true);
                    gridView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
                    gridView.setClipToPadding(false);
                    gridView.setHorizontalScrollBarEnabled(false);
                    gridView.setVerticalScrollBarEnabled(true);
                    gridView.setNumColumns(2);
                    gridView.setVerticalSpacing(AndroidUtilities.dp(4));
                    gridView.setHorizontalSpacing(AndroidUtilities.dp(4));
                    gridView.setSelector(Theme.getSelectorDrawable(true));
                    gridView.setAdapter(new MyAdapter(context, list));
                    FrameLayout layout = new FrameLayout(context);
                    layout.addView(gridView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(400)));
                    builder.setCustomView(layout);
                    final BottomSheet dialog = builder.create();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                            // Grid positions count from zero, but DIALOG_THEME is stored counting
                            // from one: tapping the first cell stores 1.
                            Setting.set("DIALOG_THEME", position + 1);
                            AliUtil.recolor();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else if(position == tabsRow)
                {
                    // The whole action is handed to GroupUtils.ShowHideTabs with the list's
                    // context.
                    GroupUtils.ShowHideTabs(context);
                }
                else if(persianCalendarRow == position)
                {
                    // Uses the same true default as the PersianCalendar checkbox in the adapter,
                    // so the first tap turns the flag off.
                    Setting.set("FORCE_PERSIAN_CALENDAR", !Setting.get("FORCE_PERSIAN_CALENDAR", true));
                }
                else if(position == messagePreviewRow)
                {
                    Setting.set("ShowOnlyPreviewInGroup", !Setting.get("ShowOnlyPreviewInGroup", true));
                }
                else if(position == editTextButtonRow || position == themeRow || position == themeDialogCellRow || position == themeEditTextRow || position == themeInRow || position == themeOutRow  || position == themeTextRow || position == themeBackgroundRow || position == unreadColorRow)
                {
                    // All color rows share one picker flow. The tapped view can be cast to
                    // TextColorCell because getItemViewType returns type 3 for exactly these rows,
                    // and getView builds a TextColorCell for type 3.
                    if (getParentActivity() == null) {
                        return ;
                    }
                    // The picker opens with the tapped cell's solid color as its starting value.
                    ColorPickerDialog cpd = new ColorPickerDialog(getParentActivity(), ((TextColorCell)view).getSolidColor());
                    // Bar color and message text color are picked without an alpha slider; the
                    // other colors may carry transparency.
                    cpd.setAlphaSliderVisible(position != themeRow && position != themeTextRow);
                    // The callback reads the color from cpd rather than from its argument. It
                    // chooses the setting key by the position captured when the row was tapped.
                    cpd.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int color) {
                            if(position == themeRow)
                            {
                                // The bar color is also written as UNREAD_COLOR, so picking a bar
                                // color replaces any unread color chosen separately.
                                Setting.set("barcolor", cpd.getColor());
                                Setting.set("UNREAD_COLOR", cpd.getColor());
                                listAdaptor.notifyDataSetChanged();
                                AliUtil.recolor();
                            }

                            else if(position == editTextButtonRow)
                            {
                                Setting.set("EDIT_TEXT_BUTTON_COLOR", cpd.getColor());
                            }
                            else if(position == themeDialogCellRow)
                            {
                                Setting.set("dialogColor", cpd.getColor());
                                AliUtil.recolor();
                            }
                            else if(position == themeEditTextRow)
                            {
                                Setting.set("chatEditTextColor", cpd.getColor());
                                AliUtil.recolor();
                            }
                            else if(position == unreadColorRow)
                            {
                                Setting.set("UNREAD_COLOR", cpd.getColor());
                                AliUtil.recolor();
                            }
                            else if(position == themeInRow)
                            {
                                Setting.set("incolor", cpd.getColor());
                                AliUtil.recolor();
                            }
                            else if(position == themeOutRow)
                            {
                                Setting.set("outcolor", cpd.getColor());
                                AliUtil.recolor();
                            }
                            else if(position == themeTextRow)
                            {
                                Setting.set("MESSAGE_TEXT_COLOR_KEY", cpd.getColor());
                                AliUtil.recolor();
                            }
                            else if(position == themeBackgroundRow)
                            {
                                // Besides storing the color, this branch writes selectedBackground
                                // as 1000001 into the mainconfig preferences. It commits that
                                // change synchronously before recoloring.
                                Setting.set("MESSAGE_BACKGROUND_COLOR_KEY", cpd.getColor());

                                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("selectedBackground",1000001);
                                editor.commit();
                                AliUtil.recolor();
                            }

                        }
                    });
                    cpd.show();
                }
                else if(position == messageFontRow)
                {
                    // Builds one cell per font, each rendering the same sample text in its own
                    // typeface. The cells sit in a vertical LinearLayout used as the sheet's
                    // custom view.
                    BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString("font", R.string.font));

                    final LinearLayout fontList = new LinearLayout(getParentActivity());
                    fontList.setOrientation(LinearLayout.VERTICAL);
                    builder.setCustomView(fontList);

                    final BottomSheet dialog = builder.create();

                    // font_titles and font_values are parallel arrays read by the same index, so
                    // they must keep the same length and order; each has 12 entries.
                    for (int i = 0; i < font_titles.length; i++) {
                        final BottomSheet.BottomSheetCell font = new BottomSheet.BottomSheetCell(getParentActivity(), 0);
                        font.setTextAndIcon("نویسه آزمایشی Test Text", 0);
                        // Typeface.DEFAULT stays in place when createFromAsset throws or returns
                        // null, so a font that fails to load still produces a usable cell.
                        Typeface typeface = Typeface.DEFAULT;
                        try {
                            typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), font_values[i].toString());
                        } catch (Exception e) {
                            // keep the default typeface when the asset cannot be loaded
                        }
                        if(typeface == null) typeface = Typeface.DEFAULT;
                        font.setTypeface(typeface);
                        fontList.addView(font);
                        // Copies the loop index into a final local so the click listener can use
                        // it.
                        final int which = i;
                        font.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen asset path is stored under Setting.FONT. A dialog
                                // then offers AliUtil.resetApp, interfaces are told to update, the
                                // list is redrawn and the sheet closes.
                                Setting.set(Setting.FONT, font_values[which].toString());
                                new MyDialog(getParentActivity(),"فونت تغییر کرده است برای اعمال کامل تغییرات لازم است برنامه ریست شود.", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AliUtil.resetApp(getParentActivity());
                                    }
                                }).show();
                                NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 1073741824, 1);


                                if (listView != null) {
                                    listView.invalidateViews();
                                }
                                // Setting the same adapter again makes the list rebuild its rows,
                                // so the font row shows the title of the new choice.
                                listView.setAdapter(listView.getAdapter());

                                dialog.dismiss();
                            }
                        });
                    }
                    dialog.show();
                }
                else if(position == textSizeRow)
                {
                    // Stops when the fragment has no parent activity, because both the dialog and
                    // the picker are built on it.
                    if(getParentActivity() == null) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString("TextSize", R.string.TextSize));
                    final NumberPicker numberPicker = new NumberPicker(getParentActivity());
                    // The picker ranges from 12 to 40 and starts at the font size currently held
                    // by MessagesController.
                    numberPicker.setMinValue(12);
                    numberPicker.setMaxValue(40);
                    numberPicker.setValue(MessagesController.getInstance().fontSize);
                    builder.setView(numberPicker);
                    builder.setNegativeButton(LocaleController.getString("Done", R.string.Done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The value is written to the fons_size key, which the adapter also
                            // reads for this row. It is copied into MessagesController.fontSize
                            // before the commit, and visible rows are then redrawn.
                            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("fons_size", numberPicker.getValue());
                            MessagesController.getInstance().fontSize = numberPicker.getValue();
                            editor.commit();
                            if (listView != null) {
                                listView.invalidateViews();
                            }
                        }
                    });
                    showDialog(builder.create());
                }
                else if (position == enableAnimationsRow) {
                    // The view_animations flag in mainconfig defaults to true. It is inverted and
                    // committed, and a TextCheckCell is then set directly to the new value.
                    SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                    boolean animations = preferences.getBoolean("view_animations", true);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("view_animations", !animations);
                    editor.commit();
                    if (view instanceof TextCheckCell) {
                        ((TextCheckCell) view).setChecked(!animations);
                    }
                }
                else if(saveRow == position)
                {
                    // Sending a theme runs in three steps: a file name prompt, a notice dialog,
                    // then a chat picker. The file is written only after a chat has been picked.
                    AliUtil.AlertInput(getParentActivity(), null, LocaleController.getString(R.string.EnterFileName), new AliUtil.OnInputClickListener() {
                        @Override
                        public void OnClick(DialogInterface dialog, final CharSequence text) {
                            new MyDialog(getParentActivity(), "لطفا چت مورد نظر خود را برای ارسال قالب انتخاب کنید.", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The theme is captured as JSON when the notice is
                                            // confirmed, before any chat is chosen; later color
                                            // changes do not affect this snapshot.
                                            final JSONObject json = ThemeUtil.convert2Json();

                                            Bundle args = new Bundle();
                                            args.putBoolean("onlySelect", true);
                                            args.putInt("dialogsType", 1);
                                            final DialogsActivity dialogsFragment = new DialogsActivity(args);
                                            // The chosen chat arrives through this delegate as a
                                            // dialog id, which drives the file write, the send and
                                            // the navigation that follow.
                                            dialogsFragment.setDelegate(new DialogsActivity.DialogsActivityDelegate() {
                                                @Override
                                                public void didSelectDialog(DialogsActivity fragment, long dialog_id, boolean param) {
                                                    try {
                                                        File dir = FileLoader.getInstance().getDirectory(FileLoader.MEDIA_DIR_DOCUMENT);
                                                        // The file name is the user's input plus
                                                        // ".mytelegram", placed in the document directory
                                                        // of the file loader. A file with the same name is
                                                        // deleted first.
                                                        File file = new File(dir, text + ".mytelegram");
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }
                                                        FileWriter writer;
                                                        writer = new FileWriter(file);

                                                        // The whole JSON text is written in one call. If any
                                                        // step in the try block throws IOException, the
                                                        // remaining steps are skipped and only the stack
                                                        // trace is printed.
                                                        writer.write(json.toString());

                                                        writer.close();
                                                    ArrayList<String> files = new ArrayList<>();
                                                    files.add(file.getAbsolutePath());
                                                    // The file path is passed as both path lists to
                                                    // prepareSendingDocuments, addressed to the picked
                                                    // dialog id.
                                                    SendMessagesHelper.prepareSendingDocuments(files, files, null, null, dialog_id, null, null);

                                                    Bundle args2 = new Bundle();
                                                    // A negative dialog id is stored negated as chat_id,
                                                    // and a positive one as user_id. For example, -123
                                                    // sets chat_id 123, while 456 sets user_id 456. An
                                                    // id of 0 sets neither key.
                                                    if (dialog_id < 0) {
                                                        args2.putInt("chat_id", (int) -dialog_id);
                                                    }
                                                    if (dialog_id > 0) {
                                                        args2.putInt("user_id", (int) dialog_id);
                                                    }

                                                        presentFragment(new ChatActivity(args2), true);

                                                        presentFragment(new ChatActivity(args2));
                                                        dialogsFragment.finishFragment();
                                                       } catch (IOException e) {
                                                         e.printStackTrace();
                                                       }
                                                   }
                                                });
                                                presentFragment(dialogsFragment);
                                            }
                                        }).show();
                        }
                    });
                }
                else if (position == backgroundRow) {

                        // Hands the background choice over to a separate WallpapersActivity
                        // screen.
                        presentFragment(new WallpapersActivity());

                }
                else if(position == showHeartRow)
                {
                    Setting.set("SHOW_HEART", !Setting.get("SHOW_HEART", true));
                }

                // This runs after every branch. It toggles the tapped cell's own checkbox to
                // mirror the flag flipped above. For example, tapping row 7 flips SHOW_HEART from
                // true to false, and the TextCheckCell toggles to unchecked. TextDetailCheckCell
                // rows also redraw the whole list.
                if (view instanceof TextCheckCell) {
                    ((TextCheckCell) view).toggle();
                }
                if (view instanceof TextDetailCheckCell) {
                    ((TextDetailCheckCell) view).toggle();
                    if (listView != null) {
                        listView.invalidateViews();
                    }
                }
            }
        });
        return fragmentView;
    }

    /**
     * Asks AliUtil.isActivated about the parent activity, passing true and false as its two flags,
     * and returns that answer unchanged.
     */
    private boolean isPerimumOrShowBuyActivity() {
        return AliUtil.isActivated(getParentActivity(), true, false);
    }

    public void updateServerNotificationsSettings(boolean group) {

    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Serves rows by position. getItemViewType picks one of seven cell types, and getView reuses
     * or creates that cell and fills it from the setting behind the row.
     */
    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView check isEnabled for each row, which keeps header and
            // shadow rows from reacting to taps.
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Header and shadow separator rows are disabled; with the current numbering that is
            // positions 1, 2, 9 and 10.
            return i != displaySectionRow && i != otherSectionRow && i != settingsSectionRow && i != settingsSectionRow2 && i != displaySectionRow2 && i != otherSectionRow2;
        }

        @Override
        public int getCount() {
            // Equals the number of rows numbered in onFragmentCreate, so positions run from 0 to
            // rowCount - 1.
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            // There are no backing item objects; getView reads the settings directly for each
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // ListView hands back recycled views by getItemViewType, so a non-null view already
            // matches the type of position i and can be cast without checks.
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new HeaderCell(mContext);
                }
                // Picks the header text by row: position 2 shows SETTINGS and position 10 shows
                // DisplaySetting.
                if (i == settingsSectionRow) {
                    ((HeaderCell) view).setText(LocaleController.getString("SETTINGS", R.string.SETTINGS));
                } else if (i == otherSectionRow) {
                    ((HeaderCell) view).setText(LocaleController.getString("NotificationsOther", R.string.NotificationsOther));
                }
                else if(i == displaySectionRow)
                {
                    ((HeaderCell) view).setText(LocaleController.getString("DisplaySetting", R.string.DisplaySetting));
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new TextDetailCheckCell(mContext);
                }
                TextDetailCheckCell checkCell = (TextDetailCheckCell) view;

                // Each checkbox shows its stored flag with the same default that the click handler
                // uses when flipping it.
                if(i == messageCompactRow) {
                    checkCell.setTextAndCheck(LocaleController.getString("CompactLayout", R.string.CompactLayout), LocaleController.getString("CompactLayoutSummary", R.string.CompactLayoutSummary), Setting.get("CompactLayout", true), true);
                }
                else if(i == messagePreviewRow)
                {
                    checkCell.setTextAndCheck(LocaleController.getString("ShowOnlyPreviewInGroup", R.string.ShowOnlyPreviewInGroup), LocaleController.getString("ShowOnlyPreviewInGroupSummary", R.string.ShowOnlyPreviewInGroupSummary), Setting.get("ShowOnlyPreviewInGroup", true), true);
                } else if (i == enableAnimationsRow) {
                    SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                    checkCell.setTextAndCheck(LocaleController.getString("EnableAnimations", R.string.EnableAnimations), LocaleController.getString("EnableAnimations", R.string.EnableAnimations), preferences.getBoolean("view_animations", true), false);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new TextDetailSettingsCell(mContext);
                }
                TextDetailSettingsCell textCell = (TextDetailSettingsCell) view;
                textCell.setMultilineDetail(false);

                if (i == messageFontRow) {
                    // Maps the stored asset path back to a title by a case-insensitive match. For
                    // example, fonts/byekan.ttf matches index 8 and shows Yekan, while an unset
                    // font reads as null and shows Default. A value with no match is shown as
                    // stored.
                    String font = Setting.get(Setting.FONT, "null");
                    for (int j = 0; j < font_values.length; j++)
                        if (font_values[j].toString().equalsIgnoreCase(font)) {
                            font = font_titles[j].toString();
                            break;
                        }
                    textCell.setTextAndValue(LocaleController.getString("font", R.string.font), font, true);
                }

            } else if (type == 3) {
                if (view == null) {
                    view = new TextColorCell(mContext);
                }
                TextColorCell textCell = (TextColorCell) view;
                // The defaults below are the colors shown, and the colors the picker starts from,
                // before any color has been saved.
                if (i == themeRow) {
                    // OR-ing with 0xff000000 forces full alpha, so the bar color always shows
                    // opaque; the default is 0xff00ff00.
                    textCell.setTextAndColor(LocaleController.getString("BarColor", R.string.BarColor), Setting.get("barcolor", 0xff00ff00) | 0xff000000, true);
                }
                else if (i == themeDialogCellRow) {
                    textCell.setTextAndColor(LocaleController.getString(R.string.DialogCellColor), Setting.get("dialogColor", 0xffffffff), true);
                }
                else if(i == themeEditTextRow)
                {
                    textCell.setTextAndColor(LocaleController.getString(R.string.EditTextColor), Setting.get("chatEditTextColor", 0xffffffff), true);
                 }
                else if(i == editTextButtonRow)
                {
                    textCell.setTextAndColor(LocaleController.getString(R.string.EditTextButtonColor), Setting.get("EDIT_TEXT_BUTTON_COLOR", 0xffb9b9b9), true);
                }
                else if (i == themeInRow) {
                    textCell.setTextAndColor(LocaleController.getString(R.string.InMessageColor), Setting.get("incolor", 0xffffffff), true);
                }
                else if (i == themeOutRow) {
                    textCell.setTextAndColor(LocaleController.getString(R.string.OutMessageColor), Setting.get("outcolor", 0xffefffde), true);
                }
                else if (i == themeTextRow) {
                    textCell.setTextAndColor(LocaleController.getString(R.string.MessageTextColor), Setting.get("MESSAGE_TEXT_COLOR_KEY", 0xffefffde), true);
                }
                else if (i == themeBackgroundRow) {
                    textCell.setTextAndColor(LocaleController.getString(R.string.MessageBackgroundColor), Setting.get("MESSAGE_BACKGROUND_COLOR_KEY", 0xffefffde), true);
                }
                else if (i == unreadColorRow) {
                    textCell.setTextAndColor(LocaleController.getString(R.string.UnreadColor), Setting.get("UNREAD_COLOR", 0xffefffde), true);
                }
            } else if (type == 4) {
                if (view == null) {
                    view = new ShadowSectionCell(mContext);
                }
            } else if (type == 5) {
                if (view == null) {
                    view = new TextSettingsCell(mContext);
                }
                TextSettingsCell textCell = (TextSettingsCell) view;
                if (i == textSizeRow) {
                    SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                    // When fons_size has never been saved, the row shows 18 on tablets and 16 on
                    // other devices.
                    int size = preferences.getInt("fons_size", AndroidUtilities.isTablet() ? 18 : 16);
                    textCell.setTextAndValue(LocaleController.getString("TextSize", R.string.TextSize), String.format("%d", size), true);
                }
                else if (i == profileRound) {
                    textCell.setTextAndValue(LocaleController.getString(R.string.ProfileRound), String.format("%d",  Setting.get("PROFILE_ROUND", 26)), true);
                }
                else if (i == backgroundRow) {
                    textCell.setText(LocaleController.getString("ChatBackground", R.string.ChatBackground), true);
                }
                else if(i == tabsRow)
                {
                    textCell.setText(LocaleController.getString(R.string.ShowTabsSetting), true);
                }
                else if(i == themeStoreRow)
                {
                    textCell.setText(LocaleController.getString(R.string.ThemeStore), true);
                }
                else if(i == editThemeRow)
                {
                    textCell.setText(LocaleController.getString(R.string.ThemeMenu), true);
                }
                else if(i == dialogStyleRow)
                {
                    textCell.setText(LocaleController.getString(R.string.DialogStyle), true);
                }
                else if(i == launcherIconForce1Row)
                {
                    textCell.setText(LocaleController.getString(R.string.LauncherIconForce1), true);
                }
                else if(i == launcherIconRow)
                {
                    textCell.setText(LocaleController.getString(R.string.LauncherIcon), true);
                }
                else  if(saveRow == i){
                    textCell.setText(LocaleController.getString(R.string.SendTheme), true);
                }
            } else if (type == 6) {
                if (view == null) {
                    view = new TextCheckCell(mContext);
                }
                TextCheckCell checkCell = (TextCheckCell) view;

                // Plain check rows each read their own flag, with defaults that match the click
                // handler's toggles.
                if(persianCalendarRow == i) {
                    checkCell.setTextAndCheck(LocaleController.getString("PersianCalendar", R.string.PersianCalendar), Setting.get("FORCE_PERSIAN_CALENDAR", true), true);
                }
                else if (i == showAvatarRow) {
                    checkCell.setTextAndCheck(LocaleController.getString(R.string.ShowAvatarInPV), Setting.get("ALWAYS_SHOW_AVATAR", false), true);
                }
                else if (i == showHeartRow) {
                    checkCell.setTextAndCheck(LocaleController.getString(R.string.ShowHeart), Setting.get("SHOW_HEART", true), true);
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order and the first match wins, and a position matching none falls
            // back to type 2. With the current numbering, position 0 is type 5, 1 is 4, 2 is 0, 4
            // is 6, 5 is 1, 11 is 2 and 12 is 5.
            if (position == settingsSectionRow || position == otherSectionRow || position == displaySectionRow || position == otherSectionRow3) {
                return 0;
            } else if (position == showHeartRow || persianCalendarRow == position || position == showAvatarRow) {
                return 6;
            } else if (position == ltrRow || position == messageCompactRow || position == messagePreviewRow || position == enableAnimationsRow) {
                return 1;
            } else if (position == editTextButtonRow || position == themeRow || position == themeEditTextRow || position == themeDialogCellRow || position == unreadColorRow || position == themeInRow || position == themeOutRow || position == themeTextRow || position == themeBackgroundRow) {
                return 3;
            } else if (position == settingsSectionRow2 || position == otherSectionRow2 || position == otherSectionRow23 || position == displaySectionRow2) {
                return 4;
            } else if (position == messageFontRow) {
                return 2;
            } else if (position == textSizeRow || position == launcherIconRow || position == launcherIconForce1Row || position == backgroundRow || position == themeStoreRow || position == editThemeRow || position == tabsRow || position == profileRound  || position == dialogStyleRow || saveRow == position) {
                return 5;
            }
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, which runs from 0 through 6.
            return 7;
        }

        @Override
        public boolean isEmpty() {
            // Always reports the list as non-empty, whatever rowCount holds.
            return false;
        }
    }

    /**
     * Display names for the font row and the font sheet, indexed in step with font_values.
     */
    public final static CharSequence[] font_titles = new CharSequence[] {
            "Default",
            "Iransans",
            "Iransans bold",
            "Iransans bold2",
            "Iransans light",
            "Iransans medium",
            "Hama",
            "Dastnevis",
            "Yekan",
            "Koodak",
            "Afsaneh",
            "Morvarid",
    };

    /**
     * Asset paths stored under Setting.FONT. The first entry is the literal text null, which is
     * also the adapter's default, so an unset font maps to the first title.
     */
    public final static CharSequence[] font_values = new CharSequence[] {
            "null",
            "fonts/iransans.ttf",
            "fonts/iransans_bold.ttf",
            "fonts/iransans_bold2.ttf",
            "fonts/iransans_light.ttf",
            "fonts/iransans_medium.ttf",
            "fonts/hama.ttf",
            "fonts/dastnevis.ttf",
            "fonts/byekan.ttf",
            "fonts/BKoodkBd.ttf",
            "fonts/afsaneh.ttf",
            "fonts/morvarid.ttf",
    };

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Redraws the visible rows so that cells re-read their stored flags after
        // notificationsSettingsUpdated is posted.
        if (id == NotificationCenter.notificationsSettingsUpdated) {
            listView.invalidateViews();
        }
    }

    @Override
    public String getTrackName()
    {
        // A fixed name for this screen, which getTrackName returns on every call.
        return "ThemeActivity";
    }

}
