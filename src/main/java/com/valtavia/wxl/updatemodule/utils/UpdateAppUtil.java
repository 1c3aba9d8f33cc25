/*
 * Checks for and installs app updates. getUrl posts a platform marker to an update endpoint and
 * compares the returned version code with the installed one; when the server's is higher, it shows
 * a VisionTipsDialog whose update button calls download. download streams the APK over OkHttp into
 * the app's files directory, updates a ProgressDialog, and then opens the package installer. State
 * is shared through the static mContext and version_name, and download relies on an earlier call
 * having set mContext.
 */
package com.valtavia.wxl.updatemodule.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valtavia.wxl.updatemodule.R;
import com.valtavia.wxl.updatemodule.dialog.ProgressDialog;
import com.valtavia.wxl.updatemodule.dialog.VisionTipsDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppUtil {

    /**
     * Holds the last context given to checkPhonePermission, getUrl or showUpDate; download,
     * showFailure and installingAPK all read it.
     */
    static Context mContext;

    /**
     * Invokes a static getOsBrand through reflection and compares it with "Harmony" ignoring case.
     * Any failure, such as the class being absent, returns false.
     */
    private static Boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    static String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static String[] permission1 = {Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * Checks a single permission: READ_EXTERNAL_STORAGE on Harmony or before Android 13, else
     * READ_MEDIA_VIDEO. Write access is never checked here, although applyPermission may request
     * it.
     */
    public static Boolean checkPhonePermission(Context context) {
        mContext = context;
        if (isHarmonyOs()) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            } else {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * Follows the same branching as checkPhonePermission. context must be an Activity for the
     * cast, and the result arrives at that activity's permission callback with request code 200.
     */
    public static void applyPermission(Context context) {
        if (isHarmonyOs()) {
            ActivityCompat.requestPermissions((Activity) context, permission, 200);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions((Activity) context, permission1, 200);
            } else {
                ActivityCompat.requestPermissions((Activity) context, permission, 200);
            }
        }
    }

    static String version_name;

    public static void getUrl(String url, Context context) {

        mContext = context;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", 1);

            // The no-argument Handler binds to the calling thread's Looper, so getUrl must run on
            // a thread that has one. The response is expected with message code 1234.
            HttpUtil.getInstance().postJson(url, jsonObject.toString(), 1234, "", new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1234) {

                        String s = msg.obj.toString();

                        // Bodies without "code" are skipped before parsing. Malformed JSON or a
                        // missing "data" object is printed and ignored, and no dialog appears.
                        if (s.contains("code")) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                int code = jsonObject1.optInt("code");
                                if (code == 200) {

                                    JSONObject object = jsonObject1.getJSONObject("data");
                                    // Reads the key spelled "vsersion_code" exactly; if it is
                                    // absent optInt gives 0, which never exceeds the installed
                                    // code, so no dialog appears.
                                    int vsersion_code = object.optInt("vsersion_code");
                                    String versionName = object.optString("version_name");
                                    version_name = versionName;
                                    String content = object.optString("content");
                                    String file = object.optString("file");

                                    if (vsersion_code > getVisionCode(context)) {

                                        // The click handler reads the static version_name when
                                        // tapped, not when the dialog is built, so a later
                                        // response can change the label shown during download.
                                        VisionTipsDialog updateDialog = new VisionTipsDialog(context, new VisionTipsDialog.OnClick() {
                                            @Override
                                            public void click(View v) {

                                                if (v.getId() == R.id.text_update) {
                                                    download(file, version_name);
                                                }
                                            }
                                        });
                                        updateDialog.show();
                                        //设置版本更新信息
                                        updateDialog.setContent(content);
                                        updateDialog.setVision("V" + versionName);
                                        // The fixed Chinese strings label the buttons "Update now"
                                        // and "Later".
                                        updateDialog.setRightText("马上更新", 0);
                                        // An is_gengxin value of 1 makes the update mandatory: the
                                        // dialog cannot be cancelled and the left button text is
                                        // empty.
                                        if (object.optInt("is_gengxin") == 1) {
                                            updateDialog.setCancelable(false);
                                            updateDialog.setLeftText("", 0);
                                        } else {
                                            updateDialog.setCancelable(true);
                                            updateDialog.setLeftText("以后再说", 0);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the installed versionCode. If the package lookup throws, packageInfo stays null and
     * the return line throws NullPointerException.
     */
    public static int getVisionCode(Context context) {
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        //获取包信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionCode;
    }

    /**
     * Shows the same dialog as getUrl using values supplied by the caller. Here the lambda
     * captures the version_name parameter rather than the static field.
     */
    public static void showUpDate(Context context, String file, String version_name, String content, int is_gengxin) {

        mContext = context;

        VisionTipsDialog updateDialog = new VisionTipsDialog(context, new VisionTipsDialog.OnClick() {
            @Override
            public void click(View v) {

                if (v.getId() == R.id.text_update) {
                    download(file, version_name);
                }
            }
        });
        updateDialog.show();
        //设置版本更新信息
        updateDialog.setContent(content);
        updateDialog.setVision("V" + version_name);
        updateDialog.setRightText("马上更新", 0);
        if (is_gengxin == 1) {
            updateDialog.setCancelable(false);
            updateDialog.setLeftText("", 0);
        } else {
            updateDialog.setCancelable(true);
            updateDialog.setLeftText("以后再说", 0);
        }

    }

    //下载apk，file为app下载路径
    public static void download(String file, String versionName) {

        // Shows a progress dialog that cannot be cancelled and whose click handler does nothing.
        // It must run on the UI thread and uses mContext as its context.
        ProgressDialog progressDialog = new ProgressDialog(mContext, view -> {
        });
        progressDialog.show();
        progressDialog.setVision("V" + versionName);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(file).build();
        Call call = client.newCall(request);

        // OkHttp runs these callbacks on a background thread, which is why failures go through
        // showFailure to reach the main looper.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                showFailure("下载失败，请重试", progressDialog);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws FileNotFoundException {
                // 文件名
                File f = new File(mContext.getFilesDir().getAbsolutePath() + "/update.apk");
                Log.e("dodo", "onResponse: " + f.getPath());
                localStorage(response, f, progressDialog);
            }
        });
    }


    /**
     * Copies the body in 2 KB chunks straight into an unbuffered stream, so file.length() tracks
     * the bytes written. Progress is a percentage, e.g. 1,048,576 of 4,194,304 bytes gives 25.
     * When the length reaches the total, the dialog is cancelled and the install starts. The
     * isShowing check lets that happen once per dialog.
     */
    private static void localStorage(final Response response, final File file, ProgressDialog progressDialog) throws FileNotFoundException {
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);

        byte[] b = new byte[2 * 1024];
        int len;
        long total = response.body().contentLength();
        try {
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
                Log.e("tester：", ((file.length()) + "/" + response.body().contentLength()));
                if (total > 0) {
                    progressDialog.setProgress((int) (file.length() * 100 / total));
                }
                if (file.length() == total) {
                    if (progressDialog.isShowing()) {
                        progressDialog.setProgress(0);
                        progressDialog.cancel();
                        installingAPK(file);
                    }
                }
            }
            fos.flush();
            fos.close();
            is.close();
            // With an unknown length, contentLength is -1 and the loop never triggers the install,
            // so the install happens here after the stream ends.
            if (total <= 0 && progressDialog.isShowing()) {
                progressDialog.cancel();
                installingAPK(file);
            }
        } catch (IOException e) {
            showFailure("下载失败！", progressDialog);
            e.printStackTrace();
        } finally {
            // Closes the file stream again, ignoring the error if it is already closed, and always
            // releases the response.
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            response.close();
        }
    }

    /**
     * Posts the toast and the dialog dismissal to the main looper because callers run on OkHttp's
     * worker thread.
     */
    private static void showFailure(String msg, ProgressDialog progressDialog) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        });
    }

    /**
     * Uses mContext to start the package installer. On API 24 and above it passes a content URI
     * from FileProvider with a fixed authority and grants read access. Older versions pass a file
     * URI with the NEW_TASK flag.
     */
    private static void installingAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.velvaro.yunshanwu.fileprovider", new File(file.getPath()));//包名.fileprovider
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
}
