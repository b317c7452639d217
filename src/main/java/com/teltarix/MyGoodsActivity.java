/*
 * Lists the signed-in user's goods or dishes in a pull-to-refresh list, one server page at a time,
 * and lets the user edit, delete, delist or relist them. BindData fetches a page of JSON and
 * appends one map per element to the shared list that the SimpleAdapter renders. Pulling down
 * clears the list and reloads page 1, and reaching the last row loads the next page until
 * pageTotal. Row checkboxes and the select-all box write an isCheck flag into those maps, which
 * the batch delete reads. Tapping a row stores its id and opens a context menu; each successful
 * change clears the list and reloads page 1.
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsActivity extends BaseActivity {
    private PullToRefreshListView pinnedListView;
    @ViewInject(id = R.id.title) TextView title;
    /**
     * Last page requested, 1-based; starts at 1 because onCreate loads page 1 at once.
     */
    private int pageIndex = 1;

    @ViewInject(click = "btnClick", id = R.id.ben_del) Button ben_del; //删除
    @ViewInject(id = R.id.cb_selall) CheckBox cb_selall; //全选

    @ViewInject(click = "btnClick", id = R.id.btn_more) ImageView btn_more; //更多
    @ViewInject(click = "btnClick", id = R.id.btn_back) ImageView btn_back; //返回

    @ViewInject(click = "btnClick", id = R.id.tjsp) TextView tjsp; //添加商品

    /**
     * Page count reported by the server in each element's pagecount; stays 1 until a non-empty
     * page has loaded.
     */
    private int pageTotal = 1;
    String code, gtype;

    ContextMenu conMenu = null;
    /**
     * Id of the row tapped last; set in the row click before the context menu opens and read by
     * onContextItemSelected.
     */
    String id;

    FinalBitmap fb;

    /**
     * Rows shared by the adapter, the checkboxes and both delete paths; each map holds litpic, id,
     * status, item_title, item_desc, priceYouhui, isCheck, price and item_shijian, of which five
     * are bound to views.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter listItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goods);
        mContext = this;

        initPopupWindow();

        fb = FinalBitmap.create(this);
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        gtype = intent.getStringExtra("gtype");
        // Only "1" gives the goods title; any other value, including "2", gives the dishes title.
        if (gtype.equals("1"))//商品
        {
            title.setText("我的商品");
        } else//菜品
        {
            title.setText("我的菜品");
        }

        pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
        pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // BindData only appends, so the old rows must be cleared here or page 1 would be
                // added after them.
                list.clear();
                listItemsAdapter.notifyDataSetChanged();
                pageIndex = 1;
                BindData(1);
            }
        });
        pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                // Incremented before the check, e.g. pageTotal 3 with pages 1 to 3 loaded: the
                // next call makes 4, which is above 3, so only the toast shows; later calls keep
                // counting up and never request.
                pageIndex++;
                if (pageIndex > pageTotal) {
                    Toast.makeText(MyGoodsActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                } else {
                    BindData(pageIndex);
                }
            }
        });


        //全选
        cb_selall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Marks every row loaded so far; rows from later pages arrive unchecked even while
                // this box stays checked.
                if (isChecked) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("isCheck", true);
                    }
                    listItemsAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("isCheck", false);
                    }
                    listItemsAdapter.notifyDataSetChanged();
                }
            }
        });

        ListView actualListView = pinnedListView.getRefreshableView();
        // Registers the inner ListView; the menu entries themselves come from each row's content
        // listener in getView.
        registerForContextMenu(actualListView);

        // Binds five map keys to five row views; setViewImage is overridden for picture loading
        // and getView for per-row checkbox and menu wiring.
        listItemsAdapter = new SimpleAdapter(this,
                list, R.layout.activity_my_goods_list_item_ch,
                new String[]{"litpic", "item_title", "item_desc", "item_shijian", "priceYouhui"},
                new int[]{R.id.item_pic, R.id.item_title, R.id.item_desc, R.id.item_shijian, R.id.textPrice}) {
            @Override
            public void setViewImage(ImageView v, String value) {
                if (v.getId() == R.id.item_pic) {
                    // BindData stores an empty string when the server sent no picture, so this
                    // shows a placeholder; otherwise the value is a full URL that FinalBitmap
                    // loads.
                    if (value.equals("")) {
                        v.setImageResource(R.drawable.biz_navigation_tab_news);
                    } else {
                        fb.display(v, value);
                    }
                } else {
                    super.setViewImage(v, value);
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Captured so the listeners below act on the row this view was bound for, not on a
                // later reuse of the view.
                final int p = position;
                final String id = list.get(p).get("id").toString();

                View view = super.getView(position, convertView, parent);
                final String status = list.get(p).get("status").toString();

                // isCheck is stored as a Boolean; toString then parse turns it back into a
                // primitive.
                boolean isCheck = Boolean.parseBoolean(list.get(p).get("isCheck").toString());
                CheckBox item_cb = (CheckBox) view.findViewById(R.id.cb);
                item_cb.setOnCheckedChangeListener(null);// 复用的行不再写回上一行
                // Done while no listener is attached, so restoring the state does not write into
                // the list.
                if (isCheck) {
                    item_cb.setChecked(true);
                } else {
                    item_cb.setChecked(false);
                }
                // Writes the state into row p's map, so it survives scrolling and is seen by the
                // batch delete.
                item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            list.get(p).put("isCheck", true);
                        } else {
                            list.get(p).put("isCheck", false);
                        }

                    }
                });

                LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                cb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
                // Menu ids 0 to 3 are the cases handled in onContextItemSelected; status is the
                // value captured when the row was bound.
                content.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
                        conMenu.setHeaderTitle("操作");
                        conMenu.add(0, 0, 0, "编辑");
                        conMenu.add(0, 1, 1, "删除");
                        conMenu.add(0, 2, 2, "下架");
                        conMenu.add(0, 3, 3, "上架");

                        // getItem index follows add order, so index 2 is delist and 3 is relist;
                        // e.g. status "0" shows only relist.
                        if (status.equals("1"))//状态为1未下架
                        {
                            conMenu.getItem(2).setVisible(true);
                            conMenu.getItem(3).setVisible(false);
                        } else {
                            conMenu.getItem(2).setVisible(false);
                            conMenu.getItem(3).setVisible(true);
                        }
                    }
                });


                content.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // onContextItemSelected reads this field, so it must be set before the
                        // menu opens.
                        MyGoodsActivity.this.id = list.get(p).get("id").toString();
                        v.showContextMenu();
                    }
                });


                return view;
            }
        };

        actualListView.setAdapter(listItemsAdapter);
        BindData(1);
    }

    /**
     * Requests one page and appends its rows; both reload paths clear the list and reset pageIndex
     * before calling this with 1.
     */
    private void BindData(final int page) {
        FinalHttp fh = new FinalHttp();
        // Filters by the user_code field and gtype; the page number is passed as given.
        String url = DOMAIN + "/app/user.ashx?type=user_Goods&page=" + page + "&code=" + user_code + "&gtype=" + gtype;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    // The body must be a JSON array; a parse error or a missing key jumps to the
                    // catch, and an empty array adds no rows and leaves pageTotal as it was.
                    JSONArray jsonArray = new JSONArray(t);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

                        HashMap<String, Object> item = new HashMap<String, Object>();
                        // Picture paths come back relative and get DOMAIN prefixed; an empty path
                        // stays empty for the placeholder check in setViewImage.
                        if (jsonObject2.getString("litpic").equals("")) {
                            item.put("litpic", "");
                        } else {
                            item.put("litpic", DOMAIN + jsonObject2.getString("litpic"));
                        }

                        item.put("id", jsonObject2.getString("id"));
                        item.put("status", jsonObject2.getString("status"));

                        // Status "0" is the delisted state, shown as a marker after the title.
                        if (jsonObject2.getString("status").equals("0")) {
                            item.put("item_title", jsonObject2.getString("title") + "【已下架】");
                        } else {
                            item.put("item_title", jsonObject2.getString("title"));
                        }

                        // JSONObject.getString turns a JSON null into the text "null"; this
                        // removes it, e.g. a null category shows as empty.
                        item.put("item_desc", jsonObject2.getString("category_name").replace("null", ""));

                        // Dishes get the per-portion marker, e.g. priceYouhui "12" becomes "￥12例";
                        // goods show "￥12".
                        if (gtype.equals("2"))//菜品价格加例
                        {
                            item.put("priceYouhui", "￥" + jsonObject2.getString("priceYouhui").replace("null", "") + "例");
                        } else//商品只显示价格
                        {
                            item.put("priceYouhui", "￥" + jsonObject2.getString("priceYouhui").replace("null", ""));
                        }
                        // Every fetched row starts unchecked, which the batch delete's Boolean
                        // cast relies on.
                        item.put("isCheck", false);
                        item.put("price", jsonObject2.getString("price").replace("null", ""));
                        item.put("item_shijian", "添加时间：" + jsonObject2.getString("addtime"));
                        // Read from every element, so the last element's value wins.
                        pageTotal = jsonObject2.getInt("pagecount");
                        list.add(item);
                    }
                    // The adapter is notified once after the whole page is added, then the pull
                    // indicator is stopped.
                    listItemsAdapter.notifyDataSetChanged();
                    pinnedListView.onRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pinnedListView.onRefreshComplete();
                    Toast.makeText(MyGoodsActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                pinnedListView.onRefreshComplete();
                // E.g. page 3 fails: pageIndex becomes 2, and the next last-row event raises it
                // back to 3.
                pageIndex = page - 1;// 下次加载仍取这一页
                Toast.makeText(MyGoodsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no option items are added.
        return true;
    }

    public void btnClick(View v) {
        // Every handled button plays the alpha animation before its action.
        Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        v.startAnimation(Anim_Alpha);
        switch (v.getId()) {
            case R.id.btn_more: {
                if (!popupWindow.isShowing()) {
                    // Toggles the popup set up by initPopupWindow in onCreate, shifted right by
                    // half the button's layout width.
                    popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
                } else {
                    popupWindow.dismiss();
                }
                break;
            }
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.tjsp: {
                Intent intent = new Intent(this, GoodsAddActivity.class);
                // Only gtype is passed; the edit path passes the row id as code as well.
                intent.putExtra("gtype", gtype);
                startActivity(intent);
                break;
            }

            case R.id.ben_del: {
                new AlertDialog.Builder(this)
                        .setTitle("确认删除吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String ids = "";
                                // Collects checked ids, e.g. rows 5 and 9 checked give "5,9,-1";
                                // with none checked the request still goes out with "-1" alone.
                                for (int i = 0; i < list.size(); i++) {
                                    if ((Boolean) list.get(i).get("isCheck")) {
                                        ids = ids + list.get(i).get("id").toString() + ",";
                                    }
                                }
                                ids += "-1";
                                FinalHttp fh = new FinalHttp();
                                dialogLoading = new HkDialogLoading(MyGoodsActivity.this);
                                dialogLoading.show();
                                // The response body is not read; any success clears and reloads
                                // page 1, and a failure only closes the loading dialog with no
                                // message.
                                fh.get(DOMAIN + "/app/user.ashx?type=del_Good_Piliang&ids=" + ids, new AjaxCallBack<String>() {
                                    @Override
                                    public void onSuccess(String t) {
                                        dialogLoading.dismiss();
                                        list.clear();
                                        listItemsAdapter.notifyDataSetChanged();
                                        pageIndex = 1;
                                        BindData(1);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        dialogLoading.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            }


            default: {
                break;
            }
        }
    }

    /**
     * Handles the four ids added in getView, acting on the id field set by the row click; it
     * returns false in every case.
     */
    public boolean onContextItemSelected(MenuItem aItem) {
        // Final so the confirm dialog's listener can reach it.
        final FinalHttp fh = new FinalHttp();
        switch (aItem.getItemId()) {
            case 0: {
                //编辑
                Intent intent = new Intent(MyGoodsActivity.this, GoodsAddActivity.class);
                // The row id travels under the code extra.
                intent.putExtra("code", id);
                intent.putExtra("gtype", gtype);
                startActivity(intent);
                break;//编辑
            }
            case 1: {
                //删除
                new AlertDialog.Builder(MyGoodsActivity.this)
                        .setTitle("确认删除吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogLoading = new HkDialogLoading(MyGoodsActivity.this);
                                dialogLoading.show();
                                // Deletes only the tapped row, after the user confirms; cancel
                                // does nothing.
                                fh.get(DOMAIN + "/app/user.ashx?type=del_Good&id=" + id, new AjaxCallBack<String>() {
                                    @Override
                                    public void onSuccess(String t) {
                                        dialogLoading.dismiss();
                                        list.clear();
                                        listItemsAdapter.notifyDataSetChanged();
                                        pageIndex = 1;
                                        BindData(1);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        dialogLoading.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

                break;//删除
            }
            case 2: {
                //下架
                dialogLoading = new HkDialogLoading(MyGoodsActivity.this);
                dialogLoading.show();
                // status=0 matches the delisted value BindData marks in the title.
                fh.get(DOMAIN + "/app/user.ashx?type=Set_Good_Status&status=0" + "&id=" + id, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        dialogLoading.dismiss();
                        list.clear();
                        listItemsAdapter.notifyDataSetChanged();
                        pageIndex = 1;
                        BindData(1);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        dialogLoading.dismiss();
                    }
                });

                break;//下架
            }
            case 3: {
                //上架
                dialogLoading = new HkDialogLoading(MyGoodsActivity.this);
                dialogLoading.show();
                // status=1 matches the value for which getView offers delist again.
                fh.get(DOMAIN + "/app/user.ashx?type=Set_Good_Status&status=1" + "&id=" + id, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        dialogLoading.dismiss();
                        list.clear();
                        listItemsAdapter.notifyDataSetChanged();
                        pageIndex = 1;
                        BindData(1);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        dialogLoading.dismiss();
                    }
                });
                break;//上架
            }
        }
        return false;
    }
}
