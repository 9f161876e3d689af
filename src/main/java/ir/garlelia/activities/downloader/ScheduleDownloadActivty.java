/*
 * Settings screen for scheduled downloading, with four list rows: an enable switch, a start time,
 * a stop time and a wifi-only switch. onFragmentCreate assigns the row positions, and both the
 * adapter and the click listener compare list positions against those fields. A click flips a
 * boolean in Setting or opens a 24-hour TimePickerDialog that stores an hour and minute pair. The
 * enable switch and the start time cancel and restart the DownloadController time service. The
 * list redraws after every click and on resume, so each row shows the current stored values.
 */
package ir.garlelia.activities.downloader;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import ir.garlelia.util.BaseFragmentAdapter;
import ir.garlelia.util.DownloadController;
import ir.garlelia.util.Setting;

import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;

public class ScheduleDownloadActivty extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ListAdapter listAdapter;
    private ListView listView;
    /**
     * Counts the rows assigned so far; the row fields hold -1 until onFragmentCreate gives them
     * positions.
     */
    private int rowCount = 0;
    private int enableRow = -1;
    private int startTimeRow = -1;
    private int stopTimeRow = -1;
    private int availableOnlyOnWifi = -1;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        // The order of these assignments sets the list order: enable 0, start 1, stop 2, wifi-only
        // 3. This leaves rowCount at 4, which getCount returns.
        enableRow = rowCount++;
        startTimeRow = rowCount++;
        stopTimeRow = rowCount++;
        availableOnlyOnWifi = rowCount++;
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("زمانبندی دانلود");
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
        // The cast works because addView has already given listView layout params generated by the
        // FrameLayout; before addView getLayoutParams would return null.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(layoutParams);

        listView.setAdapter(listAdapter = new ListAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == enableRow) {
                    // Flips the stored flag, which defaults to false, so the first click on a
                    // fresh install turns it on.
                    Setting.set("ENABLE_TIME_DOWNLOAD", !Setting.get("ENABLE_TIME_DOWNLOAD", false));
                    // Any running time service is cancelled before StartTimeService(true) is
                    // called again with the new flag.
                    DownloadController.CancelTimeService();
                    DownloadController.StartTimeService(true);
                } else if (position == startTimeRow) {
                    // These defaults (2:00) must match the ones in getView, or the picker and the
                    // row would disagree while the keys are unset.
                    int startHour = Setting.get("StartTimeH", 2);
                    int startMin = Setting.get("StartTimeM", 0);

                    TimePickerDialog dig = new TimePickerDialog(getParentActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Setting.set("StartTimeH", hourOfDay);
                            Setting.set("StartTimeM", minute);
                            listAdapter.notifyDataSetChanged();
                            DownloadController.CancelTimeService();
                            DownloadController.StartTimeService(true);
                        }
                    }, startHour, startMin, true);
                    showDialog(dig);
                } else if (position == stopTimeRow) {
                    // Defaults of 8:00 that match the stop-time row in getView.
                    int stopHour = Setting.get("StopTimeH", 8);
                    int stopMin = Setting.get("StopTimeM", 0);

                    TimePickerDialog dig = new TimePickerDialog(getParentActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Setting.set("StopTimeH", hourOfDay);
                            Setting.set("StopTimeM", minute);
                            listAdapter.notifyDataSetChanged();
                        }
                    }, stopHour, stopMin, true);
                    showDialog(dig);
                } else if (position == availableOnlyOnWifi) {
                    Setting.set("ENABLE_TIME_DOWNLOAD_WIFI_ONLY", !Setting.get("ENABLE_TIME_DOWNLOAD_WIFI_ONLY", false));
                }
                // Runs as soon as the click is handled, before any picker returns; the picker
                // callbacks refresh again once a time is chosen.
                listAdapter.notifyDataSetChanged();
            }
        });

        // The action bar is added after the list so that it draws on top of it inside the
        // FrameLayout.
        frameLayout.addView(actionBar);
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until createView runs; on resume the refresh picks up settings changed elsewhere.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTrackName() {
        return "ScheduleDownloadActivity";
    }

    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row accepts clicks, and the listener ignores positions it does not recognise.
         */
        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        // Pads a time component to two digits.
        private String ft(int time) {
            // For example, 7 becomes "07" and 12 stays "12".
            return time < 10 ? "0" + time : "" + time;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The cell class follows the view type, and ListView only recycles a view into a row
            // of the same type, so the casts below hold.
            int type = getItemViewType(i);

            if (type == 0) {
                if (view == null) {
                    view = new TextDetailSettingsCell(mContext);
                }
                TextDetailSettingsCell cell = (TextDetailSettingsCell) view;
                cell.setMultilineDetail(true);
                if (i == startTimeRow) {
                    int startHour = Setting.get("StartTimeH", 2);
                    int startMin = Setting.get("StartTimeM", 0);
                    // For example, StartTimeH 2 and StartTimeM 5 show as "02:05".
                    cell.setTextAndValue("زمان شروع", ft(startHour) + ":" + ft(startMin), true);
                } else if (i == stopTimeRow) {
                    int stopHour = Setting.get("StopTimeH", 8);
                    int stopMin = Setting.get("StopTimeM", 0);
                    cell.setTextAndValue("زمان پایان", ft(stopHour) + ":" + ft(stopMin), true);
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new TextCheckCell(mContext);
                }
                TextCheckCell cell = (TextCheckCell) view;
                if (i == enableRow) {
                    cell.setTextAndCheck("فعال سازی", Setting.get("ENABLE_TIME_DOWNLOAD", false), true);
                } else if (i == availableOnlyOnWifi) {
                    cell.setTextAndCheck("فقط در زمان اتصال وای فای", Setting.get("ENABLE_TIME_DOWNLOAD_WIFI_ONLY", false), true);
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // Rows 0 and 3 become TextCheckCell switches, and every other position becomes a
            // TextDetailSettingsCell.
            if (i == enableRow || i == availableOnlyOnWifi) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
