/*
 * Modal dialog with a text field and cancel and OK buttons for entering a device serial number. OK
 * rejects empty input with a toast and keeps the dialog open. Otherwise it hands the text to the
 * registered Callback, if any, and dismisses the dialog.
 */
package com.veldatix.usupport;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 设备序列号输入的弹出框
 */
public class DeviceSNInputDialog extends Dialog{
	private EditText inputEt;
	private Callback callback;

	public DeviceSNInputDialog(Context context) {
		super(context, R.style.XDialog);
		setContentView(R.layout.dialog_input_sn);
		
		initViews();
	}
	
	private void initViews(){
		inputEt = findViewById(R.id.inputEt);
		
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onCancel();
			}
		});
		
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onOk();
			}
		});
	}

	private void onCancel() {
		dismiss();
	}
	
	private void onOk(){
		// The text is passed on untrimmed, so input made only of spaces counts as non-empty.
		String str = inputEt.getEditableText().toString();
		if(TextUtils.isEmpty(str)){
			showToast("设备序列号不能为空！");
			return;
		}
		if(null != callback)
			callback.onResult(str);
		
		dismiss();
	}
	
	
	/**
	 * A single Toast is reused, so a repeated warning replaces the shown text instead of queueing
	 * another toast.
	 */
	Toast mToast;
	protected void showToast(String msg) {
		if(mToast == null) {
			mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	public interface Callback{
		void onResult(String deviceSN);
	}

	/**
	 * Must be set before OK is pressed; with no callback, OK just closes the dialog.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	

}
