/*
 * Collects a customer's details for a table reservation, or for a delivery order when the "type"
 * extra is "外卖", and then hands them to the next screen. onCreate reads the intent extras, adapts
 * the labels to the mode and pre-fills today's date and a phone number taken from BaseActivity's
 * static fields. The date comes from a date picker opened by tapping the date field (reservation
 * mode only), and the time comes from the embedded TimePicker. On save the input is checked and
 * the minutes until the booked time are computed. A booking under 90 minutes away triggers a
 * server query that picks PaiDuiActivity or SelRoomsActivity from the party size; a later booking
 * goes straight to SelRoomsActivity.
 */
package com.teltarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.timepick.timepicker.TimePicker;
import com.teltarix.timepick.util.LogUtil;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import datetime.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuDingActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener,TimePicker.TimePickerListener {
    TextView textView1, title, textView7;
    EditText textName, textTel, txtNum, textShijian, textDate, textMark;
    Button savebutton;
    ImageView btn_back;
    public ProgressDialog myDialog = null;
    /**
     * Default mode; replaced by the intent's "type" extra when present, and only the value "外卖"
     * switches the screen to delivery mode.
     */
    String type = "预订";
    /**
     * code and sel_code both come from the "code" extra, and money and sel_money both from
     * "money"; p4 and p10 are read from the intent but overwritten by the server response before
     * they are used.
     */
    String money, shijian, code, p4, p10, id, clientId, sel_code, roomNo;
    String e_user_code, sel_type_code, sel_money, sel_title, spread_category_code;
    /**
     * Captured once when the activity is created, so the date picker's initial day and year range
     * reflect creation time, not the time of the tap.
     */
    Calendar calendar = Calendar.getInstance();
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Tag under which the date picker fragment is shown and later found again after the activity
     * is recreated.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    protected Context mContext;
    protected View mPopupWindowView;
    protected PopupWindow popupWindow;
    private View mContentView;
    /**
     * Embedded time picker; its getDateTime supplies the hour and minute of the booking when
     * saving.
     */
    private TimePicker mTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before setting it so getContentView can return it; the call goes through the
        // overridden setContentView below, which also runs view injection.
        mContentView = getLayoutInflater().inflate(R.layout.activity_yu_ding, null);
        setContentView(mContentView);
        MyApplication.getInstance().addActivity(this);

        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mTimePicker.setTimePickerListener(this);

        textName = (EditText) findViewById(R.id.textName);
        textTel = (EditText) findViewById(R.id.textTel);
        txtNum = (EditText) findViewById(R.id.txtNum);
        textShijian = (EditText) findViewById(R.id.textShijian);
        textDate = (EditText) findViewById(R.id.textDate);
        textMark = (EditText) findViewById(R.id.textMark);
        savebutton = (Button) findViewById(R.id.savebutton);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        textView1 = (TextView) findViewById(R.id.textView1);
        title = (TextView) findViewById(R.id.title);
        textView7 = (TextView) findViewById(R.id.textView7);

        savebutton.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        textShijian.setOnClickListener(this);

        // Absent extras come back as null; these fields then stay null and are forwarded as null
        // extras to the next screens.
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        id = intent.getStringExtra("id");
        clientId = intent.getStringExtra("fhclientId");
        roomNo = intent.getStringExtra("roomNo");
        money = intent.getStringExtra("money");
        p4 = intent.getStringExtra("p4");
        p10 = intent.getStringExtra("p10");

        sel_code = intent.getStringExtra("code");
        e_user_code = intent.getStringExtra("e_user_code");
        sel_type_code = intent.getStringExtra("type_code");
        sel_money = intent.getStringExtra("money");
        sel_title = intent.getStringExtra("title");
        spread_category_code = intent.getStringExtra("spread_category_code");

        if (intent.getStringExtra("type") != null) {
            type = intent.getStringExtra("type");
        }
        //判断是从预定进来还是,从外卖进来
        if (type.equals("外卖")) {
            // The literal replaces any room number from the intent and is what the next screens
            // receive as roomNo.
            roomNo = "外卖";
            title.setText("外卖");
            textDate.setHint("配送日期");
            textView1.setVisibility(View.GONE); // 预订位子文本框
            textView7.setText("配送时间");
            // In delivery mode the date is today and no click listener is attached to textDate, so
            // the user cannot change it.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            String shijian = df.format(new Date());
            textDate.setText(shijian);
        } else
        {
            textView1.setText("预订位子：" + roomNo);
            // Only reservation mode lets a tap on the date field reach onClick and open the date
            // picker.
            textDate.setOnClickListener(this);
        }

        // Making the field non-focusable keeps the soft keyboard closed, so a tap goes to the
        // click listener instead of editing text.
        textShijian.setCursorVisible(false);
        textShijian.setFocusable(false);
        textShijian.setFocusableInTouchMode(false);


        // Runs in both modes and pre-fills today's date in the yyyy-MM-dd pattern that the save
        // step later parses.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String shijian = df.format(new Date());
        textDate.setText(shijian);

        //如果已有手机号码，则将预订人手机自动带出
        if (BaseActivity.user_mobile != null && BaseActivity.user_mobile.replace("null", "").length() > 0) {
            textTel.setText(BaseActivity.user_mobile);
        } else {
            //如果用户名为手机号码，则自动带出预订人手机号码
            if (BaseActivity.user_name != null && BaseActivity.user_name.length() == 11) {
                textTel.setText(BaseActivity.user_name);
            }
        }

        // Same read-only treatment as the time field: taps open the picker instead of the
        // keyboard.
        textDate.setCursorVisible(false);
        textDate.setFocusable(false);
        textDate.setFocusableInTouchMode(false);

        DatePickerDialog dpd = null;


        // After recreation the fragment manager restores the date picker dialog but not its
        // listener, so it is looked up by tag and this activity is attached again; otherwise
        // picking a date would not update textDate.
        if (savedInstanceState != null) {
            dpd = (DatePickerDialog) getSupportFragmentManager()
                    .findFragmentByTag(DATEPICKER_TAG);

            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, hence the +1; parts are not zero-padded, so month 2
        // and day 7 give year + "-3-7", which the lenient default SimpleDateFormat still parses
        // with the yyyy-MM-dd pattern.
        textDate.setText(year + "-" + (month + 1) + "-" + day);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
    }

    @Override
    public void onPick(DateTime calendar) {
        LogUtil.d(getLogTag(), "onPick calendar : " + calendar.toString());
    }

    public void resizeView(View view) {

    }

    public String getLogTag() {
        // Used as the log tag, giving the simple class name of the running activity.
        return getClass().getSimpleName();
    }

    /**
     * Returns the content view.
     *
     * @return The content view.
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * 主菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void setContentView(View view) {
        // afinal's view injection needs the layout already attached, so it has to run after the
        // super call.
        super.setContentView(view);
        // 初始化通用控件
        FinalActivity.initInjectedView(this);

    }

    @Override
    public void onClick(View v) {

        // Built on every click, with its initial date from the calendar field, but only the
        // textDate case shows it.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        final FinalHttp fh = new FinalHttp();

        // Every clicked view, including the back button, plays the alpha animation before its
        // action runs.
        Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        v.startAnimation(Anim_Alpha); //设定变换动画
        switch (v.getId()) {

            // 返回按钮- btn_back
            case R.id.btn_back:
                finish();
                break;
            case R.id.savebutton:

                // The picker's string is expected to carry the time from index 11, with HH:mm in
                // its first five characters after trimming; the result is the date text, a space
                // and that HH:mm, for example the date followed by " 18:30".
                shijian = mTimePicker.getDateTime().toString();
                shijian = shijian.substring(11).trim();  //组装成标准的正式的时间格式，小时、分钟格式
                shijian = textDate.getText() + " " + shijian.substring(0, 5);

                // Each check stops at the first empty field, shows a toast and breaks out of the
                // switch without leaving the screen.
                if (textName.getText().toString().equals("") || textName.getText().toString().length() <= 0) {
                    Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (textTel.getText().equals("") || textTel.getText().length() <= 0) {
                    Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (txtNum.getText().equals("") || txtNum.getText().length() <= 0) {
                    Toast.makeText(this, "请输入就餐人数！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (textDate.getText().equals("") || textDate.getText().length() <= 0) {
                    Toast.makeText(this, "请输入预定日期！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The number is accepted if either the mobile or the landline validator in
                // BaseActivity matches it.
                if (!BaseActivity.isMobileNO(textTel.getText().toString()) && !BaseActivity.isTYelNO(textTel.getText().toString())) {
                    Toast.makeText(this, "联系方式输入错误，请输入电话(03518888888)或者手机号(13888888888)！", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 验证时间是否过期
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Preset to 1000 so that if parsing fails the value stays at or above 90 and the
                // booking takes the direct SelRoomsActivity path.
                long minutes = 1000;

                try {

                    // The seconds are appended so the string matches the pattern's ":ss" part.
                    Date d1 = simpleDateFormat.parse(shijian + ":00");
                    Date d2 = new Date();
                    // Integer division truncates toward zero, so a time 30 seconds in the past
                    // gives -30000 / 60000 = 0 and passes the expiry check below.
                    minutes = (d1.getTime() - d2.getTime()) / (60 * 1000);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (minutes < 0) {
                    Toast.makeText(this, "过期时间，请更改！", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Bookings less than 90 minutes ahead first ask the server whether this enterprise
                // is currently queueing.
                if (minutes < 90) {

                    // Declared final so the asynchronous callback can read the party size.
                    final int mum = Integer.parseInt(txtNum.getText().toString());

                    // The query is keyed by the current city and the enterprise code; onFailure
                    // does nothing, so the screen simply stays as it is.
                    fh.get(BaseActivity.DOMAIN + "/app/list.ashx?type=enterpris_info&city=" + BaseActivity.city + "&code=" + code, new AjaxCallBack<String>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                        }

                        @Override
                        public void onSuccess(String t) {

                            try {
                                JSONArray jsonArray = new JSONArray(t);
                                // Each element of the returned array is handled in turn, and each
                                // one starts a screen.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                                    p4 = jsonObject2.getString("ispaidui4"); // 判断是否排队
                                    p10 = jsonObject2.getString("ispaidui10"); // 判断是否排队
                                    boolean ispaidui = false;

                                    // 是否排队
                                    if (mum <= 6) {
                                        if (p4.equals("1")) {
                                            ispaidui = true;
                                        }
                                    } else if (mum > 6) {
                                        if (p10.equals("1")) {
                                            ispaidui = true;
                                        }
                                    }

                                    if (ispaidui) {

                                        // Unlike the SelRoomsActivity intents, this one carries no
                                        // e_user_code extra.
                                        Intent intent = new Intent(YuDingActivity.this, PaiDuiActivity.class);
                                        intent.putExtra("type_code", sel_type_code);
                                        intent.putExtra("code", sel_code);
                                        intent.putExtra("money", sel_money);
                                        intent.putExtra("title", sel_title);
                                        intent.putExtra("name", textName.getText().toString());
                                        intent.putExtra("tel", textTel.getText().toString());
                                        intent.putExtra("num", txtNum.getText().toString());
                                        intent.putExtra("roomNo", roomNo);
                                        // A second put under the key "money" replaces the earlier
                                        // sel_money value with money; both come from the same
                                        // intent extra.
                                        intent.putExtra("money", money);
                                        intent.putExtra("shijian", shijian);
                                        intent.putExtra("remark", textMark.getText().toString());
                                        intent.putExtra("user_code", BaseActivity.user_code);
                                        intent.putExtra("enterpris_code", code);
                                        intent.putExtra("goodsID", id);
                                        intent.putExtra("goodsClientId", clientId);
                                        startActivity(intent);

                                    } else {

                                        Intent intent = new Intent(YuDingActivity.this, SelRoomsActivity.class);
                                        intent.putExtra("type_code", sel_type_code);
                                        intent.putExtra("code", sel_code);
                                        intent.putExtra("money", sel_money);
                                        intent.putExtra("title", sel_title);
                                        intent.putExtra("name", textName.getText().toString());
                                        intent.putExtra("tel", textTel.getText().toString());
                                        intent.putExtra("num", txtNum.getText().toString());
                                        intent.putExtra("roomNo", roomNo);
                                        intent.putExtra("money", money);
                                        intent.putExtra("shijian", shijian);
                                        intent.putExtra("e_user_code", e_user_code);
                                        intent.putExtra("remark", textMark.getText().toString());
                                        intent.putExtra("user_code", BaseActivity.user_code);
                                        intent.putExtra("enterpris_code", code);
                                        intent.putExtra("goodsID", id);
                                        intent.putExtra("goodsClientId", clientId);
                                        startActivity(intent);

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shown when the response is not a JSON array of objects holding
                                // both flags; no screen is started.
                                Toast.makeText(YuDingActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {

                    // Bookings at least 90 minutes ahead, or with an unparseable time, skip the
                    // server check and go straight to room selection.
                    Intent intent = new Intent(this, SelRoomsActivity.class);
                    intent.putExtra("type_code", sel_type_code);
                    intent.putExtra("code", sel_code);
                    intent.putExtra("money", sel_money);
                    intent.putExtra("title", sel_title);
                    intent.putExtra("name", textName.getText().toString());
                    intent.putExtra("tel", textTel.getText().toString());
                    intent.putExtra("num", txtNum.getText().toString());
                    intent.putExtra("roomNo", roomNo);
                    intent.putExtra("e_user_code", e_user_code);
                    intent.putExtra("money", money);
                    intent.putExtra("shijian", shijian);
                    intent.putExtra("remark", textMark.getText().toString());
                    intent.putExtra("user_code", BaseActivity.user_code);
                    intent.putExtra("enterpris_code", code);
                    intent.putExtra("goodsID", id);
                    intent.putExtra("goodsClientId", clientId);
                    startActivity(intent);
                }
                break;
            case R.id.textDate:
                datePickerDialog.setVibrate(true);
                // The selectable years run from the calendar's current year to the next one.
                datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
                // Tapping a day sets the date and closes the dialog at once, which then calls
                // onDateSet.
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;

        }
    }
}
