/*
 * Post-processing of decoded QR text before it goes to the capture base class. Payloads with
 * action "unlock_device", or with encrypted set to 1, have their "info" decrypted in two AES
 * layers. A numeric password is then derived from both the cipher text and the plain text. The
 * result is rebuilt as model, id, qr_time and password. Any failure along the way, such as bad
 * JSON, a missing field or fewer than three comma-separated parts, is caught, and the original
 * string is passed on unchanged.
 */
package com.veldatix.usupport;

import android.os.Bundle;

import com.veldatix.utils.AESUtils;
import com.veldatix.libs.http.MD5Utils;

import org.json.JSONObject;

import zxing.CaptureActivity;

public class ScanQRActivity extends CaptureActivity {
    private static final String KEY_TABLE = "<KEY_TABLE_PLACEHOLDER>";
    private static final int MIN_PASSWORD_LENGTH = 8;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    @Override
    protected void onHandleDecode(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            String action = jo.getString("action");
            boolean encrypted = jo.optInt("encrypted") == 1;
            if(action.equalsIgnoreCase("unlock_device") || encrypted){
                String info = jo.getString("info");
                String realInfo = decodeData(info);
                // The password covers both the cipher text and the plain text, so it depends on
                // the exact encoded form of the code as well as its content.
                String pw = generatePassword(info + realInfo, MIN_PASSWORD_LENGTH);
                String[] infos = realInfo.split(",");
                String productModel = infos[0];
                String productId = infos[1];
                String qrTime = infos[2];


                JSONObject joNewInfo = new JSONObject();
                joNewInfo.put("model", productModel);
                joNewInfo.put("id", productId);
                joNewInfo.put("qr_time", qrTime);
                joNewInfo.put("password", pw);

                JSONObject joNewResult = new JSONObject();
                joNewResult.put("action", action);
                joNewResult.put("info", joNewInfo);

                super.onHandleDecode(joNewResult.toString());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onHandleDecode(result);
    }

    private String decodeData(String s) throws Exception {
        // The first character must be a single digit n. It selects both keys: the first key comes
        // from its MD5, and the second is the 10-character slice of KEY_TABLE starting at n*10.
        // For example, n=3 uses characters 30 to 39.
        String sn = s.substring(0, 1);
        String content = s.substring(1);

        int n = Integer.parseInt(sn);
        String rule = MD5Utils.getMD5(sn);
        content = AESUtils.decrypt(content, rule);

        int index = n * 10;
        rule = KEY_TABLE.substring(index, index + 10);
        content = AESUtils.decrypt(content, rule);
        return content;
    }

    /**
     * MD5 digests are chained until there are at least 3n characters. The string is cut into n
     * equal chunks of length l = length/n, and each chunk becomes one digit. For example, with n=8
     * and a 32-character digest, no extra round is needed and l is 4. An empty or null input is
     * returned as it is.
     */
    private String generatePassword(String s, int n) {
        if(s == null || s.length() == 0)
            return s;
        // 计算原始密码需要的字符串长度
        String preMd5 = MD5Utils.getMD5(s);
        int nn = n * 3;
        StringBuilder sbk = new StringBuilder(preMd5);
        while(sbk.length() < nn) {
            preMd5 = MD5Utils.getMD5(preMd5);
            sbk.append(preMd5);
        }
        String s1 = sbk.toString();
        // 生成原始密码
        StringBuilder sb = new StringBuilder();
        int l = s1.length() / n;
        for(int i = 0; i < n; i++){
            int index = i * l;
            String ss = s1.substring(index, index + l);
            byte[] bytes = ss.getBytes();
            int x = bytes2int(bytes);
            x = x % 10;
            sb.append(x);
        }
        return sb.toString();
    }

    private int bytes2int(byte[] bytes){
        int a = 0xFF;
        for(byte b : bytes){
            // The XOR fold starts from 0xFF, and the caller keeps only the last decimal digit of
            // the folded value.
            a = a ^ b;
        }
        return a;
    }


}
