/*
 * Batch scanner that collects device serial numbers from many QR codes before it returns them all
 * at once. Each decode, whether from the camera or from the manual-entry dialog, goes through
 * addDeviceInfo. Codes that fail to parse or repeat a serial number are rejected, and the preview
 * restarts after every scan. Pressing complete is the only path that hands a result to the base
 * class: a single JSON string with action "bind_devices" and an array of every collected entry.
 */
package com.veldatix.usupport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zxing.CaptureActivity;

public class ScanDeviceQRListActivity extends CaptureActivity {

    /**
     * Scanned devices in scan order. Entries are only added, and indexOfSn keeps serial numbers
     * unique regardless of case.
     */
    private ArrayList<DeviceInfo> resultList = new ArrayList<>();
    private TextView infoCountTV;
    private TextView lastInfoSnTv;
    private TextView lastInfoSnTv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.capture_device_info_list);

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


        infoCountTV = findViewById(R.id.infoCountTV);
        lastInfoSnTv = findViewById(R.id.lastInfoSnTv);
        lastInfoSnTv2 = findViewById(R.id.lastInfoSnTv2);

        // This must run after the three TextViews are looked up above, because it writes to all of
        // them. At this point it shows a count of 0 and blank serial lines.
        updateLastInfoTvs();

        // 完成
        findViewById(R.id.completeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeScan();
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
                // Unlike the single-scan screen, this goes through this class's own
                // onHandleDecode, so manual entries get the same parse and duplicate checks as
                // scanned codes.
                ScanDeviceQRListActivity.this.onHandleDecode(deviceInfo.getJson().toString());
            }
        });
        dialog.show();
    }

    private void completeScan(){
        String result = getScanResultJson();
        // The super call delivers the aggregated list. The overridden onHandleDecode below would
        // only add it as one more scan.
        super.onHandleDecode(result);
    }

    @Override
    protected void onHandleDecode(String result) {
        addDeviceInfo(result);
        restartPreviewAfterDelay(1000);
    }

    public String getScanResultJson(){
        JSONObject jo = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            for(int i = 0; i < resultList.size(); i++){
                DeviceInfo info = resultList.get(i);
                ja.put(info.getJson());
            }
            jo.put("action", "bind_devices");
            jo.put("info", ja);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, completeScan passes an empty string to the base class.
            return "";
        }
    }

    private void updateLastInfoTvs(){
        String str = "设备序列号（%d）";
        int size = resultList.size();
        str = String.format(str, size);
        infoCountTV.setText(str);
        // For example, with scans A, B, C the label reads 3, the first line shows C and the second
        // shows B. With one entry, only the first line is set.
        if(size == 0){
            lastInfoSnTv.setText("");
            lastInfoSnTv2.setText("");
        } else {
            int last = size - 1;
            if(last >= 0){
                DeviceInfo info = resultList.get(last);
                lastInfoSnTv.setText(info.serial_number);
                int last2 = last - 1;
                if(last2 >= 0){
                    DeviceInfo info2 = resultList.get(last2);
                    lastInfoSnTv2.setText(info2.serial_number);
                }
            }
        }
    }

    private void addDeviceInfo(String jsonStr){
        DeviceInfo info = DeviceInfo.parseJson(jsonStr);
        if(info == null){
            showToast("二维码未发现设备信息，请重试！");
            restartPreviewAfterDelay(1000);
            return;
        }

        // 检查重复（SN）
        int index = indexOfSn(info.serial_number);
        if(index >= 0){
            showToast("该二维码已扫描过了！");
            restartPreviewAfterDelay(1000);
            return;
        }

        resultList.add(info);
        updateLastInfoTvs();
    }

    private int indexOfSn(String sn){
        for(int i = 0; i < resultList.size(); i++){
            DeviceInfo info = resultList.get(i);
            if(info.serial_number.equalsIgnoreCase(sn))
                return i;
        }
        return -1;
    }

}
