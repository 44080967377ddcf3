/*
 * Scanner screen that returns device information from a single QR code, building on the shared
 * capture base class. It swaps in its own layout, wires back, torch, album and manual
 * serial-number buttons, and can show a caller-supplied "title" extra. Each decoded string must
 * parse as DeviceInfo before it is passed up to the base class. Otherwise a toast is shown and
 * scanning resumes.
 */
package com.veldatix.usupport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import zxing.CaptureActivity;

public class ScanDeviceQRActivity extends CaptureActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.capture_device_info);
        // 返回
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 闪光灯
        findViewById(R.id.torchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected flag mirrors the torch state, so each tap flips both
                // together.
                v.setSelected(! v.isSelected());
                if(v.isSelected())
                    cameraManager.setTorch(true);
                else
                    cameraManager.setTorch(false);
            }
        });

        // 相册
        findViewById(R.id.photoAlbumTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPhotoPick();
            }
        });

        // 手动输入
        findViewById(R.id.inputBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });


        // title
        Intent intent = getIntent();
        if(intent != null){
            String title = intent.getStringExtra("title");
            // A missing or empty "title" extra leaves the layout's default header text as it is.
            if(! TextUtils.isEmpty(title)){
                TextView tv = findViewById(R.id.extTitleTv);
                tv.setText(title);
            }
        }

    }

    private void showInputDialog(){
        DeviceSNInputDialog dialog = new DeviceSNInputDialog(this);
        dialog.setCallback(new DeviceSNInputDialog.Callback() {
            @Override
            public void onResult(String sn) {
                // 构建设备信息，并返回
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.serial_number = sn;
                // Calling the super method skips this class's DeviceInfo.parseJson check, so a
                // manual entry always goes through. The JSON it sends carries only serial_number.
                ScanDeviceQRActivity.super.onHandleDecode(deviceInfo.getJson().toString());
            }
        });
        dialog.show();
    }

    @Override
    protected void onHandleDecode(String result) {
        // A null result marks a code with no device information. The preview restarts after 1000
        // ms so the user can try again without leaving the screen.
        DeviceInfo info = DeviceInfo.parseJson(result);
        if(info != null){
            super.onHandleDecode(result);
        } else {
            showToast("二维码未发现设备信息，请重试！");
            restartPreviewAfterDelay(1000);
        }

    }
}
