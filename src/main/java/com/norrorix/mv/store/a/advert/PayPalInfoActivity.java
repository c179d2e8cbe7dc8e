/*
 * Withdrawal form. The user enters an account number, a name, an email or phone number, and an
 * amount. The confirm button checks these against the balance label in a fixed order. Each failed
 * check shows a toast and breaks out of the switch, so only the first problem is reported.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;

/**  
 * 提现
 */
public class PayPalInfoActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back_view;
	private TextView title_text;
	/**
	 * Balance label. Its text is read on confirm and decides whether the other checks run at all.
	 */
	private TextView balofCountTextView;

	private EditText accountNumEditText;
	private EditText usernameEditText;
	private EditText emEditText;
	private EditText cashEditText;
	private Button next_buttonF;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypalinfo);
		initUI();
		addEventListener();
	}

	private void initUI() {
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.fill_in_alipay_information);
		balofCountTextView=(TextView)findViewById(R.id.balCountTextView);

		accountNumEditText=(EditText)findViewById(R.id.accountNumEditText);
		usernameEditText=(EditText)findViewById(R.id.usernameEditText);
		emEditText=(EditText)findViewById(R.id.emEditText);
		cashEditText=(EditText)findViewById(R.id.cashEditText);
		
		next_buttonF=(Button)findViewById(R.id.next_buttonF);		
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
	     case R.id.back_view:
             finish();
             break;
	     case R.id.next_buttonF:
	    	String accountNum = accountNumEditText.getText().toString();
	   	    String userName = usernameEditText.getText().toString();
	    	String emailMobile= emEditText.getText().toString();
	    	String cash = cashEditText.getText().toString();
	    	// The balance is compared as text. An empty label or the exact string "0" stops here,
	    	// while any other text, such as "0.00", passes.
	    	String balofCount=balofCountTextView.getText().toString();

	    	if (balofCount.length() == 0 || balofCount.equals("0")) {
	    		Util.toastMessage(this, "账户余额不足!");
	    	    break;
	    	}
	    	// The fields are checked top to bottom after the balance. Each break leaves the switch
	    	// at the first empty field.
	    	if (accountNum.length() == 0) {
	    		Util.toastMessage(this, "请填写账号!");
	    	    break;
	    	}
	    	
	    	if (userName.length() == 0) {
	    		Util.toastMessage(this, "请填写姓名!");
	    	    break;
	    	}
	    	
	    	if (emailMobile.length() == 0) {
	    		Util.toastMessage(this, "请填写邮箱或手机号!");
	    	    break;
	    	}
	    	
	    	// Only an empty string or the literal "0" is rejected. The amount stays text and is
	    	// not parsed as a number here.
	    	if (cash.length() == 0 || cash.equals("0")) {
	    		Util.toastMessage(this, "请填写提现金额!");
	    	    break;
	    	}
	    	
	    	 break;
		}
	}
}
