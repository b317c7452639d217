/*
 * Dialog with two modes chosen by the constructor used. Type 1 shows titleStr and msgStr. When
 * imgpath is non-empty, it replaces the message with a QR image fetched from the server for the
 * logged-in enterprise code or user name. Type 2 edits a shop-cart note: on confirm it copies the
 * ekouwei input into the caller's kouwei TextView and saves it as the description of the matching
 * ShopCart row. onCreate looks views up in the supplied layout, which must provide msg, title,
 * img_line, msg_line and confirm_btn; cancel_btn is optional.
 */
package com.teltarix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltarix.model.ShopCart;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {
	
	
	private TextView msg,kouwei;
	private String msgStr,titleStr,gid,yid;
	private TextView title;
	private Button confirmBtn;
	private Button cancelBtn;
	private ImageView img;
	private FinalBitmap fb;
	private LinearLayout img_line,msg_line;
	Context context;
	int layoutRes;
	private String imgpath;
	/**
	 * 1 selects the message/QR mode and 2 the note-editing mode; only the note-editing constructor
	 * sets 2.
	 */
	private int type=1;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
		fb = FinalBitmap.create(context);
	}

	public MyDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
		fb = FinalBitmap.create(context);
	}

	/**
	 * kouwei1 is the caller's view that receives the edited text; gid1 and yid1 select the
	 * ShopCart row.
	 */
	public MyDialog(Context context, int theme, int resLayout, String titleStr,TextView kouwei1,String gid1,String yid1) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.titleStr = titleStr;
		this.kouwei = kouwei1;
		this.gid = gid1;
		this.yid = yid1;
		fb = FinalBitmap.create(context);
		
		type=2;
	}

	public MyDialog(Context context, int theme, int resLayout, String msg,String imgpath,String titleStr) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.msgStr = msg;
		this.imgpath = imgpath;
		this.titleStr = titleStr;
		fb = FinalBitmap.create(context);
		type=1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(layoutRes);
		img_line = (LinearLayout)findViewById(R.id.img_line);
		msg_line = (LinearLayout)findViewById(R.id.msg_line);
		
		msg = (TextView) findViewById(R.id.msg);
		title = (TextView) findViewById(R.id.title);
		
		msg.setText(msgStr);
		title.setText(titleStr);
		
		if(type==1){
			img = (ImageView) findViewById(R.id.img);
			// Only the length of imgpath is checked; the image URL is built from BaseActivity
			// fields, not from imgpath.
			if (imgpath.length()>0) {
				img_line.setVisibility(View.VISIBLE);
				msg_line.setVisibility(View.GONE);
				
				if (BaseActivity.user_type.equals("E")) {
					fb.display(img, BaseActivity.DOMAIN + "/HttpHandlers/GetQRCode.ashx?CodeText="+BaseActivity.enterpris_code);					
				}else{
					fb.display(img, BaseActivity.DOMAIN + "/HttpHandlers/GetQRCode.ashx?CodeText="+BaseActivity.user_name);
				}	
								
			}else{
				img_line.setVisibility(View.GONE);
				msg_line.setVisibility(View.VISIBLE);
			}
		}
		
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setTextColor(0xff1e90ff);
		confirmBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		// cancel_btn is optional in the layout, so it is wired up only when present.
		if (cancelBtn != null) {
			cancelBtn.setTextColor(0xff1e90ff);
			cancelBtn.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {		
		switch(v.getId())
		{
			case R.id.confirm_btn:
				
				// Type 1 dialogs just close on confirm.
				if (type==2) {	
					
					EditText ekouwei = (EditText) findViewById(R.id.ekouwei);
					kouwei.setText(ekouwei.getText());
					
					FinalDb db = FinalDb.create(context);
					// 单引号转义，防止拼接的条件被篡改
					String safeGid = String.valueOf(gid).replace("'", "''");
					String safeYid = String.valueOf(yid).replace("'", "''");
					List<ShopCart> list=db.findAllByWhere(ShopCart.class," goodId='"+safeGid+"' and orderId='"+safeYid+"' ");					
					// Only the first matching row is updated; with no match, the text still
					// reaches kouwei but nothing is saved.
					if(list.size()>0){
						ShopCart model=list.get(0);		
						model.setDescription(ekouwei.getText().toString());			
						db.update(model);
					}
					
				}
				dismiss();
				break;
			
				
		}
	}

}
