/*
 * Lets the user pick four clock times, a morning start and end and an afternoon start and end, and
 * returns them as one text line. Each field opens a time picker, and shijian_index records which
 * field the picked time goes into. The save button joins the four values and sets them as the
 * result extra "return" with RESULT_OK.
 */
package com.teltarix;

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

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class SelShiJianActivity extends FragmentActivity implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		View.OnClickListener {

	public static final String TIMEPICKER_TAG = "timepicker";
	public static final String DATEPICKER_TAG = "datepicker";

	/**
	 * Taken once, when the activity is created, so every picker opens at that creation-time hour
	 * and minute.
	 */
	Calendar calendar = Calendar.getInstance();

	EditText shijian1;
	EditText shijian2;
	EditText shijian3;
	EditText shijian4;

	Button savebutton;

	ImageView btn_back;

	/**
	 * Which field, 1 to 4, the next onTimeSet result fills. It is kept across recreation through
	 * onSaveInstanceState.
	 */
	int shijian_index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_shi_jian);

		MyApplication.getInstance().addActivity(this);

		shijian1 = (EditText) findViewById(R.id.shijian1);
		shijian2 = (EditText) findViewById(R.id.shijian2);
		shijian3 = (EditText) findViewById(R.id.shijian3);
		shijian4 = (EditText) findViewById(R.id.shijian4);

		savebutton = (Button) findViewById(R.id.savebutton);
		btn_back = (ImageView) findViewById(R.id.btn_back);

		savebutton.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		shijian1.setOnClickListener(this);
		shijian2.setOnClickListener(this);
		shijian3.setOnClickListener(this);
		shijian4.setOnClickListener(this);

		// With focus and cursor turned off, a tap on a field goes to onClick and opens the picker
		// instead of the keyboard.
		shijian1.setCursorVisible(false);
		shijian1.setFocusable(false);
		shijian1.setFocusableInTouchMode(false);
		shijian2.setCursorVisible(false);
		shijian2.setFocusable(false);
		shijian2.setFocusableInTouchMode(false);
		shijian3.setCursorVisible(false);
		shijian3.setFocusable(false);
		shijian3.setFocusableInTouchMode(false);
		shijian4.setCursorVisible(false);
		shijian4.setFocusable(false);
		shijian4.setFocusableInTouchMode(false);

		if (savedInstanceState != null) {
			shijian_index = savedInstanceState.getInt("shijian_index", 1);// 旋转后仍写入原来的输入框
			// A picker fragment restored by the fragment manager would otherwise keep calling the
			// old, destroyed activity, so the listeners are attached again here.
			DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(DATEPICKER_TAG);
			if (dpd != null) {
				dpd.setOnDateSetListener(this);
			}
			TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("shijian_index", shijian_index);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {

		// A new picker is built on every click, including back and save, but only the four time
		// fields show it.
		TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);

		Animation Anim_Alpha = AnimationUtils.loadAnimation(SelShiJianActivity.this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.shijian1:
			shijian_index = 1;

			timePickerDialog.setVibrate(true);
			timePickerDialog.setCloseOnSingleTapMinute(true);
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.shijian2:
			shijian_index = 2;

			timePickerDialog.setVibrate(true);
			timePickerDialog.setCloseOnSingleTapMinute(true);
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);

			break;
		case R.id.shijian3:
			shijian_index = 3;

			timePickerDialog.setVibrate(true);
			timePickerDialog.setCloseOnSingleTapMinute(true);
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.shijian4:
			shijian_index = 4;

			timePickerDialog.setVibrate(true);
			timePickerDialog.setCloseOnSingleTapMinute(true);
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;

		case R.id.savebutton:

			// Produces a line such as "上午 9:00-11:30    下午  14:00-17:00 ". Fields that were never
			// picked leave their slot empty.
			String val = "上午 "+shijian1.getText()+"-"+shijian2.getText()+"    下午  "+shijian3.getText()+"-"+shijian4.getText()+" ";
			
			Intent intent = new Intent();
			intent.putExtra("return", val);
			this.setResult(RESULT_OK, intent); 
			finish();
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Only the minute is zero-padded. For example, hour 9 and minute 5 give "9:05", and hour
		// 14 and minute 30 give "14:30".
		String min = String.valueOf(minute);
		if (min.length() == 1)
			min = "0" + min;

		if (shijian_index == 1)
			shijian1.setText(String.valueOf(hourOfDay) + ":" + min);
		else if (shijian_index == 2)
			shijian2.setText(String.valueOf(hourOfDay) + ":" + min);
		else if (shijian_index == 3)
			shijian3.setText(String.valueOf(hourOfDay) + ":" + min);
		else if (shijian_index == 4)
			shijian4.setText(String.valueOf(hourOfDay) + ":" + min);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int month,
			int monthOfYear) {
		
		
	}
}
