/*
 * Shows a pull-to-refresh list of choices loaded from the server and hands the picked row back to
 * the caller as an activity result. The "type" extra ("goodsType" by default, or "area", "sq",
 * "fl") sets both the title and which list query BindData sends; the HTTP callback appends rows to
 * the shared list, always starting with a "全部" + title row. Tapping a concrete area does not
 * return: it switches type to "sq", stores that area's code and reloads the same screen with its
 * business districts, so area and district are chosen in two steps here. Every other tap finishes
 * with "return", "name" and "category_id" extras.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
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

public class SelectGoodsTypeActivity extends BaseActivity {

    /**
     * Rows behind the adapter, each holding "id", "category_id" and "title" strings; BindData only
     * appends, so every reload must clear this first.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    SimpleAdapter listItemsAdapter;// 列表适配器

    private PullToRefreshListView pinnedListView;// listView视图

    @ViewInject(id = R.id.title)
    TextView titlev;

    /**
     * Id of the last tapped row, taken from its "id" entry.
     */
    String code;

    String name;

    /**
     * Only read in goodsType mode, where it is appended to the goods_type query.
     */
    String gtype;

    /**
     * Mode switch read by onCreate, onItemClick and BindData; it starts as "goodsType" and
     * onItemClick moves it from "area" to "sq".
     */
    String type = "goodsType";

    String city_code;

    String area_code;

    String area_name;// 先选的区域

    String fl_code;

    String ids = "";

    @ViewInject(click = "btnClick", id = R.id.btn_back)
    ImageView btn_backs;

    @ViewInject(click = "btnClick", id = R.id.button2)
    Button button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_type);
        MyApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // Each extra only overwrites its field when present, so type stays "goodsType" if the
        // caller sends none.
        if (intent.getStringExtra("type") != null) {
            this.type = intent.getStringExtra("type");
        }
        if (intent.getStringExtra("city_code") != null) {
            this.city_code = intent.getStringExtra("city_code");
        }
        if (intent.getStringExtra("area_code") != null) {
            this.area_code = intent.getStringExtra("area_code");
        }
        if (intent.getStringExtra("fl_code") != null) {
            this.fl_code = intent.getStringExtra("fl_code");
        }
        // The title text matters beyond display: BindData builds the first row as "全部" + title,
        // e.g. "全部区域" in area mode, which onItemClick then compares against.
        if (type.equals("goodsType")) {
            gtype = intent.getStringExtra("gtype");
            titlev.setText("选择商品分类");
        } else if (type.equals("area")) {
            titlev.setText("区域");
        } else if (type.equals("sq")) {
            titlev.setText("商圈");
        } else if (type.equals("fl")) {
            titlev.setText("分类");
        }

        pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);

        pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Timestamp shown as the refresh header's last-updated label.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Cleared before reloading because BindData appends to the existing rows.
                list.clear();
                listItemsAdapter.notifyDataSetChanged();
                // 修改查询数据的参数
                BindData(1, "");
            }
        });

        pinnedListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    // Left empty, so reaching the end of the list loads nothing more.
                    @Override
                    public void onLastItemVisible() {
                    }
                });
        // 点击事件
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions run one ahead of list indices, so position 1 is the synthetic "全部" row
                // at index 0.
                code = list.get(position - 1).get("id").toString();
                name = list.get(position - 1).get("title").toString();
                if (type.equals("area")) {
                    // The all-areas row returns an empty code with name "商圈", so no area or
                    // district is chosen.
                    if (name.equals("全部区域")) {
                        Intent intent = new Intent();
                        intent.putExtra("return", "");
                        intent.putExtra("name", "商圈");
                        intent.putExtra("category_id", "");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A concrete area keeps the activity open: the mode and title change first
                        // so the reload asks for that area's districts and its first row reads
                        // "全部商圈".
                        type = "sq";
                        area_name = name;
                        area_code = list.get(position - 1).get("id").toString();
                        titlev.setText("商圈");
                        list.clear();
                        listItemsAdapter.notifyDataSetChanged();
                        // 修改查询数据的参数
                        BindData(1, "");
                    }
                } else {
                    // The all-districts row returns the area code chosen in the previous step
                    // rather than its own empty id. In goodsType mode the first row reads
                    // "全部选择商品分类", so it takes the else branch and returns an empty code.
                    if (name.equals("全部商圈")) {
                        String category_id = list.get(position - 1)
                                .get("category_id").toString();
                        Intent intent = new Intent();
                        intent.putExtra("return", area_code);
                        intent.putExtra("name", name);
                        intent.putExtra("category_id", category_id);
                        intent.putExtra("area_code", area_code);
                        intent.putExtra("area_name", area_name);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Any other row returns its own id, title and category_id.
                        String category_id = list.get(position - 1)
                                .get("category_id").toString();
                        Intent intent = new Intent();
                        intent.putExtra("return", code);
                        intent.putExtra("name", name);
                        intent.putExtra("category_id", category_id);
                        intent.putExtra("area_code", area_code);
                        intent.putExtra("area_name", area_name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            };
        });
        // 设置list显示与pinnedListView一样
        ListView actualListView = pinnedListView.getRefreshableView();

        // 注册一个菜单，长按列表项出现此菜单
        registerForContextMenu(actualListView);

        // 配置适配器
        listItemsAdapter = new SimpleAdapter(this, list,
                R.layout.select_goods_type_item, new String[] { "title" },
                new int[] { R.id.newDescription }) {
        };
        // The plain SimpleAdapter binds only "title" into the newDescription view of each row.
        actualListView.setAdapter(listItemsAdapter);

        // 绑定数据
        BindData(1, "");
    }

    /** 绑定数据 */
    private void BindData(int page, String tid) {
        // 客户端加载显示滚动条
        dialogLoading = new HkDialogLoading(this);
        // Every callback path below dismisses this dialog.
        dialogLoading.show();
        FinalHttp fh = new FinalHttp();
        // Fallback query, used when type matches none of the four modes.
        String url = "/app/list.ashx?type=goods_type&user_code=" + user_code;
        if (type.equals("goodsType")) {
            url = "/app/list.ashx?type=goods_type&user_code=" + user_code
                    + "&gtype=" + gtype;
        } else if (type.equals("area")) {
            url = "/app/list.ashx?type=area&city_code=" + city_code;
        } else if (type.equals("sq")) {
            url = "/app/list.ashx?type=sq&area_code=" + area_code;
        } else if (type.equals("fl")) {
            url = "/app/list.ashx?type=qiyetype&code=" + fl_code;
        }
        // The request is asynchronous; rows appear only once onSuccess has parsed the body.
        fh.get(DOMAIN + url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONArray jsonArray = new JSONArray(t);

                    // Synthetic first row with empty id and category_id, labelled from the current
                    // title.
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    // 封装数据到 ArrayList<HashMap<String, Object>> 中
                    item.put("id", "");
                    item.put("category_id", "");
                    item.put("title", "全部" + titlev.getText().toString());
                    list.add(item);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // 封装数据到 ArrayList<HashMap<String, Object>> 中
                        map.put("id", jsonObject.getString("category_code"));
                        // category_id is optional per row: getString throws when the key is
                        // missing, and the row then stores "".
                        try {
                            map.put("category_id",
                                    jsonObject.getString("category_id"));
                        } catch (Exception e) {
                            map.put("category_id", "");
                        }

                        map.put("title", jsonObject.getString("category_name"));
                        list.add(map);
                    }
                    // 数据绑定
                    listItemsAdapter.notifyDataSetChanged();
                    pinnedListView.onRefreshComplete();
                    dialogLoading.dismiss();
                } catch (JSONException e) {
                    dialogLoading.dismiss();
                    e.printStackTrace();
                    Toast.makeText(SelectGoodsTypeActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On network failure the dialog is closed and the refresh ends; the list keeps its current rows
                // and no message is shown.
                dialogLoading.dismiss();
                pinnedListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Request code 222 passes a child activity's result through to this activity's caller
        // unchanged, but only when it carries a "return" extra.
        switch (requestCode) {
            case 222:
                if (intent != null && intent.getStringExtra("return") != null) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("return", intent.getStringExtra("return"));
                    intent1.putExtra("name", intent.getStringExtra("name"));
                    intent1.putExtra("category_id",
                            intent.getStringExtra("category_id"));
                    setResult(RESULT_OK, intent1);
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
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
        }
    }
}
