/*
 * Multi-select list of tags loaded for the "code" extra from the type=bq query, with rows whose
 * names appear in the "ids" extra checked on arrival. Check state lives in each row map's
 * "isCheck" Boolean, which getView, the row click handler and the checkbox click listener all
 * toggle or read, so the map rather than the recycled views is the source of truth. Pressing
 * button2 walks the list and returns the checked rows' ids and names as comma-joined strings with
 * RESULT_OK.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMoreTypeActivity extends BaseActivity {

    /**
     * Rows with "id", "title" and a Boolean "isCheck"; getView and btnClick cast isCheck without a
     * null check, so BindData gives every row one.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    SimpleAdapter listItemsAdapter;// 列表适配器

    private PullToRefreshListView pinnedListView;// listView视图

    @ViewInject(id = R.id.title)
    TextView titlev;

    @ViewInject(click = "btnClick", id = R.id.btn_back)
    ImageView btn_backs;

    @ViewInject(click = "btnClick", id = R.id.button2)
    Button button2;

    /**
     * Passed along to BindData, whose request is built from code only.
     */
    String tid = "64";

    String names = "";

    /**
     * On entry holds the caller's preselection text, matched against row names; on confirm it is
     * rebuilt as the id list returned.
     */
    String ids = "";

    String code = "";

    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_more_type);
        MyApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        ids = intent.getStringExtra("ids");
        code = intent.getStringExtra("code");
        title = intent.getStringExtra("title");
        titlev.setText(title);
        pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);

        pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Cleared first because BindData appends to the existing rows.
                list.clear();
                listItemsAdapter.notifyDataSetChanged();
                // 修改查询数据的参数
                BindData(1, tid);
            }
        });

        pinnedListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                    }
                });
        // 点击事件
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A row tap flips both the visible checkbox and the row map, so later redraws keep
                // the new state.
                CheckBox cb = (CheckBox) view.findViewById(R.id.item_cb);
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    // Positions run one ahead of list indices, so position 1 maps to index 0.
                    list.get(position - 1).put("isCheck", false);
                } else {
                    cb.setChecked(true);
                    list.get(position - 1).put("isCheck", true);
                }

            };
        });
        // 设置list显示与pinnedListView一样
        ListView actualListView = pinnedListView.getRefreshableView();

        // 注册一个菜单，长按列表项出现此菜单
        registerForContextMenu(actualListView);

        // 配置适配器
        listItemsAdapter = new SimpleAdapter(this, list,
                R.layout.select_more_type_item, new String[]{"title"},
                new int[]{R.id.newDescription}) {
            // getView is overridden because the stock SimpleAdapter binding only sets the title
            // and would not restore the checkbox from isCheck.
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                ViewHolder viewHolder;
                // Inflate and cache the two child views once per recycled row; reused rows fetch
                // them from the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(
                            SelectMoreTypeActivity.this).inflate(
                            R.layout.select_more_type_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.item_cb = (CheckBox) convertView
                            .findViewById(R.id.item_cb);
                    viewHolder.newDescription = (TextView) convertView
                            .findViewById(R.id.newDescription);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final HashMap<String, Object> msg = list.get(position);
                // Set on every bind, since a recycled view still shows the previous row's check
                // state.
                viewHolder.item_cb.setChecked((Boolean) msg.get("isCheck"));
                viewHolder.newDescription.setText(msg.get("title").toString());
                // The listener is replaced on every bind so it updates the map of the row now
                // shown; the CheckBox redraws its own tick.
                viewHolder.item_cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ((Boolean) msg.get("isCheck")) {
                            msg.put("isCheck", false);
                        } else {
                            msg.put("isCheck", true);
                        }

                    }
                });

                return convertView;
            }
        };
        actualListView.setAdapter(listItemsAdapter);

        // 绑定数据
        BindData(1, tid);
    }

    /** 绑定数据 */
    private void BindData(int page, String tid) {
        // 客户端加载显示滚动条
        dialogLoading = new HkDialogLoading(this);
        dialogLoading.show();
        FinalHttp fh = new FinalHttp();
        // The list query depends only on code, so a refresh reloads the same tags.
        fh.get(DOMAIN + "/app/list.ashx?type=bq&code=" + code,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONArray jsonArray = new JSONArray(t);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray
                                        .opt(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                // 封装数据到 ArrayList<HashMap<String, Object>> 中
                                map.put("id",
                                        jsonObject.getString("category_code"));
                                map.put("title",
                                        jsonObject.getString("category_name"));
                                // Preselection is by substring of ids: with ids "ab,cd," a row
                                // named "cd" and one named "b" both start checked; with null or
                                // empty ids nothing does.
                                if (ids != null && ids.length() > 0) {
                                    if (ids.indexOf(jsonObject
                                            .getString("category_name")) >= 0) {
                                        map.put("isCheck", true);
                                    } else {
                                        map.put("isCheck", false);
                                    }
                                } else {
                                    map.put("isCheck", false);
                                }
                                list.add(map);
                            }
                            // 数据绑定
                            listItemsAdapter.notifyDataSetChanged();
                            pinnedListView.onRefreshComplete();
                            dialogLoading.dismiss();
                        } catch (JSONException e) {
                            dialogLoading.dismiss();
                            e.printStackTrace();
                            Toast.makeText(SelectMoreTypeActivity.this,
                                    "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // On network failure the dialog is closed and the refresh ends; the list is left
                        // unchanged.
                        dialogLoading.dismiss();
                        pinnedListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 按钮点击
    public void btnClick(View v) {
        // Every handled button fades with the alpha animation first; back closes without setting a
        // result.
        Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        v.startAnimation(Anim_Alpha);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.button2:
                // ids is wrapped in -1 markers: with rows 5 and 9 checked it becomes "-1,5,9,-1",
                // and with none "-1,-1". names keeps a trailing comma, e.g. "A,B,", and is empty
                // when nothing is checked.
                ids = "-1,";
                names = "";
                for (int i = 0; i < list.size(); i++) {
                    if ((Boolean) list.get(i).get("isCheck")) {
                        ids = ids + list.get(i).get("id").toString() + ",";
                        names = names + list.get(i).get("title").toString()
                                + ",";
                    }
                }
                ids = ids + "-1";
                Intent intent = new Intent();
                intent.putExtra("ids", ids);
                intent.putExtra("names", names);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Caches a row's checkbox and title views in the view tag, so reused rows skip findViewById.
     */
    private class ViewHolder {
        CheckBox item_cb;
        TextView newDescription;
    }
}
