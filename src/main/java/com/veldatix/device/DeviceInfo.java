/*
 * Determines a product id and name for the device. When the device is detected as a particular
 * vendor's hardware, it prefers values read by reflection from a SystemLibrary class loaded out of
 * a system framework jar. The public getters fill two static fields on first use through
 * loadClass_SystemLibrary, falling back to the build model and the Android ID on other devices or
 * after any failure. repair() writes the vendor id and name, with a derived flag, to a dot-named
 * JSON file on external storage. check() accepts that file only while its id, name and flag still
 * match the live values.
 */
package com.veldatix.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Cached after the first successful load, so later calls reuse the class instead of loading
     * the jar again.
     */
    private static Class<?> clsSystemLibrary = null;

    private static final String FILE_NAME = "/.ebag_device_info";

    private static String productID = null;

    private static String productName = null;

    private static final String NOAHEDU_JAR = "/system/framework/com.noahedu.jar";

    private static final String KEY = "";

    /**
     * True when the framework jar exists; otherwise true only when the named package is installed,
     * because getPackageInfo throws for an unknown package and the catch leaves ret false.
     */
    private static boolean isYouxuepai(Context context) {
        boolean ret = false;
        try {
            File file = new File(NOAHEDU_JAR);
            ret = file.exists();
            if (ret) {
                return ret;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            context.getPackageManager().getPackageInfo("com.noahedu.application.np2600.noahime",
                    PackageManager.GET_ACTIVITIES);
            ret = true;
        } catch (Throwable ex) {ex.printStackTrace(); }

        return ret;
    }

    @TargetApi(14)
	public static boolean repair(Context context) throws Throwable {
        if (!isYouxuepai(context)) {
            productName = Build.MODEL;
            // Filling the cached fields here means getProductID later returns "0" rather than the
            // Android ID that loadClass_SystemLibrary would supply.
            productID = "0";
            return true;
        }
    	if (clsSystemLibrary == null) {
            File dexOutputDir = context.getCacheDir();
            // The jar is optimized into the app's cache directory, with the system class loader as
            // parent.
            DexClassLoader cl = new DexClassLoader(NOAHEDU_JAR,
                    dexOutputDir.getAbsolutePath(), null, ClassLoader
                    .getSystemClassLoader());
            clsSystemLibrary = cl
                    .loadClass("com.noahedu.system.SystemLibrary");
    	}
        final Method getProductID = clsSystemLibrary.getMethod("getProductID");
        String remoteId = (String) getProductID.invoke(clsSystemLibrary);

        final Method getProductName = clsSystemLibrary
                .getMethod("getProductName");
        String remoteName = (String) getProductName.invoke(clsSystemLibrary);

        File f = new File(Environment.getExternalStorageDirectory(), FILE_NAME);

        JSONObject jo = new JSONObject();
        jo.put("productID", remoteId);
        jo.put("productName", remoteName);

        // The flag covers the id and name joined with no separator; for example, id "A1" and name
        // "B2" give the input "A1B2".
        String flag = genFlag(remoteId + remoteName);
        jo.put("flag", flag);

        // Replaces any existing file with the new JSON.
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(jo.toString().getBytes());
        fos.close();
        return false;
    }

    @TargetApi(14)
	public static boolean check(Context context) throws Throwable {
        if (!isYouxuepai(context)) {
            productName = Build.MODEL;
            productID = "0";
            return true;
        }
    	if (clsSystemLibrary == null) {
            File dexOutputDir = context.getCacheDir();
            DexClassLoader cl = new DexClassLoader(NOAHEDU_JAR,
                    dexOutputDir.getAbsolutePath(), null, ClassLoader
                    .getSystemClassLoader());
            clsSystemLibrary = cl
                    .loadClass("com.noahedu.system.SystemLibrary");
    	}
        final Method getProductID = clsSystemLibrary.getMethod("getProductID");
        String remoteId = (String) getProductID.invoke(clsSystemLibrary);

        final Method getProductName = clsSystemLibrary
                .getMethod("getProductName");
        String remoteName = (String) getProductName.invoke(clsSystemLibrary);

        File f = new File(Environment.getExternalStorageDirectory(), FILE_NAME);

        if (f.exists() && f.canRead() && f.length() > 0) {
            FileInputStream fis = new FileInputStream(f);
            // A single read of at most 1024 bytes; a longer file is cut short, fails to parse, and
            // so yields false.
            byte[] buffer = new byte[1024];
            int nRead = fis.read(buffer);
            fis.close();
            try {
                String json = new String(buffer, 0, nRead, "UTF-8");
                JSONObject jo = new JSONObject(json);

                String fileId = jo.optString("productID", "");
                String fileName = jo.optString("productName", "");
                String flag = jo.optString("flag", "");

                // The stored flag is checked only after both stored fields equal the live values.
                if (remoteId.equals(fileId)
                        && remoteName.equals(fileName)) {
                    boolean ret = check(flag, fileId + fileName);
                    if (ret) {
                        return true;
                    }
                }
            } catch (Throwable ex) {
                // do nothing
            }
        }
        return false;
    }

    /**
     * Recomputes the same byte transform and Base64 encoding that genFlag uses and compares the
     * result with the stored flag; any throwable gives false.
     */
    private static boolean check(String flag, String str) {
        try {
            byte[] ba = str.getBytes();
            byte[] keyBa = KEY.getBytes();

            byte[] retBa = new byte[ba.length];

            for (int i = 0; i < ba.length; ++i) {
                retBa[i] = (byte) ((ba[i] ^ keyBa[i]) & 0x00ff);
            }

            String ret = Base64.encodeToString(retBa, Base64.NO_WRAP);
            if (flag.equals(ret)) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private static String genFlag(String str) {
        try {
            byte[] ba = str.getBytes();
            byte[] keyBa = KEY.getBytes();

            // One output byte per input byte; with NO_WRAP, 4 input bytes encode to 8 Base64
            // characters with no line break.
            byte[] retBa = new byte[ba.length];

            for (int i = 0; i < ba.length; ++i) {
                retBa[i] = (byte) ((ba[i] ^ keyBa[i]) & 0x00ff);
            }

            // On any throwable the method returns "", which repair would then write as the flag.
            return Base64.encodeToString(retBa, Base64.NO_WRAP);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @TargetApi(14)
	private static void loadClass_SystemLibrary(Context context) {
	    if (!isYouxuepai(context)) {
            productName = Build.MODEL;
	        productID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        return;
	    }
        try {
            if (clsSystemLibrary == null) {
                File dexOutputDir = context.getCacheDir();
                DexClassLoader cl = new DexClassLoader(NOAHEDU_JAR,
                        dexOutputDir.getAbsolutePath(), null, ClassLoader
                        .getSystemClassLoader());
                clsSystemLibrary = cl
                        .loadClass("com.noahedu.system.SystemLibrary");
            }

            final Method getProductID = clsSystemLibrary.getMethod("getProductID");
            String product_id = (String) getProductID.invoke(clsSystemLibrary);

            final Method getProductName = clsSystemLibrary.getMethod("getProductName");
            String product_name = (String) getProductName.invoke(clsSystemLibrary);

            // Both values are required; if one is null, the other is discarded too.
            if (product_name == null || product_id == null) {
                productName = Build.MODEL;
                productID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return;
            }

            productID = product_id;
            productName = product_name;

        } catch (Throwable ex) {
            ex.printStackTrace();
            productName = Build.MODEL;
            productID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
    
    /**
     * Lazy: the lookup runs only while the field is null. One lookup fills both fields, so a prior
     * getProductName call also serves this getter.
     */
    public static String getProductID(Context context) {
        if (productID == null) {
            loadClass_SystemLibrary(context);
        }
        return productID;
    }

    public static String getProductName(Context context) {
        if (productName == null) {
            loadClass_SystemLibrary(context);
        }
        return productName;
    }

    /**
     * Read straight from Build each time; it is not cached and does not depend on vendor
     * detection.
     */
    public static String getProductModel(Context context) {
        return Build.MODEL;
    }

}
