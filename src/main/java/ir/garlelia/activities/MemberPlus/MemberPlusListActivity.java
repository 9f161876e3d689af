/*
 * Base for screens that list what one coin-server call answers. createView builds a ListView over
 * items and sends the call named by getCall. When the answer arrives, its balance is applied. If
 * the answer holds an array under that same name, items is replaced by it and the adapter is told
 * to redraw; otherwise the Comment is shown. Subclasses supply the title, the call name, the text
 * of each row through describe, and the tap action through onItemClick.
 */
package ir.garlelia.activities.MemberPlus;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ir.garlelia.util.BaseFragmentAdapter;
import ir.garlelia.util.MyTextView;
import ir.garlelia.util.SendData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * A screen listing what one coin-server call answers: the call's answer holds a JSON array under
 * the call's name, one row per item.
 */
abstract class MemberPlusListActivity extends BaseFragment {

    /**
     * Starts empty, so the list shows no rows until an answer replaces it. The adapter reads this
     * field on every call, so reassigning it is enough.
     */
    private JSONArray items = new JSONArray();
    /**
     * Kept so the response handler can call notifyDataSetChanged after replacing items.
     */
    private BaseFragmentAdapter adapter;

    protected abstract String getTitle();

    protected abstract String getCall();

    /**
     * Gives the text of one row. The item is null when an array entry is not a JSON object.
     */
    protected abstract String describe(JSONObject item);

    protected abstract void onItemClick(Context context, JSONObject item);

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ListView listView = new ListView(context);
        listView.setAdapter(adapter = new BaseFragmentAdapter() {
            @Override
            public int getCount() {
                return items.length();
            }

            @Override
            public Object getItem(int i) {
                return items.optJSONObject(i);
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled view is reused, and every attribute is set again because the view may
                // have shown any row.
                TextView textView = view != null ? (TextView) view : new MyTextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(0xff212121);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
                // Rows are rebuilt from items each time, so a new array shows fully after one
                // notifyDataSetChanged.
                textView.setText(describe(items.optJSONObject(i)));
                return textView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment's onItemClick is named explicitly because the listener's own
                // onItemClick hides it.
                MemberPlusListActivity.this.onItemClick(context, items.optJSONObject(position));
            }
        });
        fragmentView = listView;

        // The call name serves twice: as the path of the request and as the key of the array in
        // its answer.
        SendData.SendData(MemberPlusUtils.url(getCall()), new SendData.MyHttpResponse() {
            @Override
            public void onResponse(String response) {
                JSONObject answer = MemberPlusUtils.parse(response);
                // The balance is stored whatever the Status; whether the list fills depends only
                // on whether the array is present.
                MemberPlusUtils.applyAnswer(answer);
                if (answer != null && answer.optJSONArray(getCall()) != null) {
                    items = answer.optJSONArray(getCall());
                    adapter.notifyDataSetChanged();
                } else {
                    MemberPlusUtils.alertComment(getParentActivity(), answer);
                }
            }
        });
        return fragmentView;
    }
}
