/*
 * Builds OCR request data and shows the OCR SDK's dialogs. For the current recognition type, c
 * builds a JSON body from the global SDK settings, and d supplies its Config map; b signs a body
 * with the TC3-HMAC-SHA256 scheme and returns request headers, using the HMAC and hex helpers. The
 * single-argument a checks whether a host resolves within a time limit and caches hosts that do.
 * The rest creates reminder and loading dialogs, maps recognition types to localized tip strings,
 * and reports user cancellation to the registered callback.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class h {
    /**
     * Returns the Euclidean distance between two points, e.g. (0,0) and (3,4) give sqrt(9+16) =
     * 5.0; the differences and squares are computed in int before Math.sqrt widens the sum to
     * double.
     */
    public static double a(Point point1, Point point2) {
        int dx = point1.x - point2.x;
        int dy = point1.y - point2.y;
        return Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Reads the secret id, secret key, optional temporary token and action from the SDK
     * configuration singleton, then signs str (the request body) for a fixed API version and
     * region. Any exception from signing is replaced by the network exception b with a fixed
     * message, so the original cause is not carried along.
     */
    public static HashMap<String, String> b(String str) throws com.tencent.ocr.sdk.net.b {
        String version = "2018-11-19";
        String tempToken = com.tencent.ocr.sdk.common.a.a_2.a.e.getTempToken();
        String secretId = com.tencent.ocr.sdk.common.a.a_2.a.e.getSecretId();
        String secretKey = com.tencent.ocr.sdk.common.a.a_2.a.e.getSecretKey();
        String action = com.tencent.ocr.sdk.common.a.a_2.a.e.getAction();
        try {
            return a(str, secretId, secretKey, tempToken, action, version, "ap-guangzhou");
        } catch (Exception e) {
            throw new com.tencent.ocr.sdk.net.b("getAuthorization happen Exception!");
        }
    }

    /**
     * Chooses the body shape from the ordinal of the OCR type stored in g.a.a.a_4, while the
     * Config entries come from d using the configuration's own type string. Any exception inside,
     * including the formatting of the Config text, is logged when logging is enabled and rethrown
     * as b.
     */
    public static String c(String imageContent) throws com.tencent.ocr.sdk.net.b {
        try {
            HashMap<String, String> buildConfigParams = d(com.tencent.ocr.sdk.common.a.a_2.a.e.getOcrType());
            OcrType ocrType = com.tencent.ocr.sdk.common.g.a.a.a_4;
            String jsonBody = "";
            switch (ocrType.ordinal()) {
                // For the two ID-card sides, Config is a JSON object embedded as an escaped string
                // with unquoted values. Each entry prepends a comma, so substring(1) drops the
                // leading one; e.g. CropIdCard=true yields Config "{\"CropIdCard\":true}". An
                // empty map makes substring(1) throw on "", which the catch turns into b. CardSide
                // is FRONT only for IDCardOCR_FRONT.
                case 0:
                case 1:
                    String config = "";
                    for (Map.Entry<String, String> next : buildConfigParams.entrySet()) {
                        // In the produced text each key reads \"key\", so the quotes stay escaped
                        // inside the outer Config string value.
                        config = String.format("%s,\\\"%s\\\":%s", config, next.getKey(), next.getValue());
                    }
                    jsonBody = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\",\"Config\":\"{%s}\"}", imageContent, ocrType == OcrType.IDCardOCR_FRONT ? "FRONT" : "BACK", config.substring(1));
                    break;
                // These types send only the image, with no Config or side fields.
                case 2:
                case 4:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                    jsonBody = String.format("{\"ImageBase64\":\"%s\"}", imageContent);
                    break;
                // Here values are quoted as strings, unlike the ID-card case. An empty map falls
                // back to an image-only body instead of producing an empty Config.
                case 3:
                    String config2 = "";
                    for (Map.Entry<String, String> next2 : buildConfigParams.entrySet()) {
                        config2 = String.format("%s,\\\"%s\\\":\\\"%s\\\"", config2, next2.getKey(), next2.getValue());
                    }
                    if (buildConfigParams.size() > 0) {
                        jsonBody = String.format("{\"ImageBase64\":\"%s\",\"Config\":\"{%s}\"}", imageContent, config2.substring(1));
                    } else {
                        jsonBody = String.format("{\"ImageBase64\":\"%s\"}", imageContent);
                    }
                    break;
                case 5:
                case 6:
                    // Always asks for fake detection and the head image for these two types; no
                    // per-call settings affect this body.
                    jsonBody = String.format("{\"ImageBase64\":\"%s\",\"DetectFake\":true, \"ReturnHeadImage\":true}", imageContent);
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    // FRONT is sent only for the driver-license and vehicle-license front types;
                    // every other type in this group gets BACK.
                    jsonBody = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\"}", imageContent, (ocrType == OcrType.DriverLicenseOCR_FRONT || ocrType == OcrType.VehicleLicenseOCR_FRONT) ? "FRONT" : "BACK");
                    break;
                // An unmatched ordinal leaves jsonBody as "" and returns it, logging only when the
                // logger flag a is set.
                default:
                    // static logger instance, reached through a typed null reference
                    if (((com.tencent.ocr.sdk.utils.d.a) null).a.a) {
                        AiLog.error("NetWorkManager", "un support ocr type");
                    }
                    break;
            }
            return jsonBody;
        } catch (Exception e) {
            com.tencent.ocr.sdk.utils.d logger = ((com.tencent.ocr.sdk.utils.d.a) null).a;
            String message = "initRequestData has error！ " + e.getMessage();
            if (logger.a) {
                AiLog.error("NetWorkManager", message);
            }
            throw new com.tencent.ocr.sdk.net.b("createRequestData Exception!");
        }
    }

    /**
     * Turns the configured type string into Config entries, stringifying each value with "" +, so
     * booleans become "true" or "false". Only "id_card", "ML_id_card" and "business_card" add
     * entries; any other string returns an empty map, and a null string makes the String switch
     * throw NullPointerException.
     */
    public static HashMap<String, String> d(String type) {
        // HashMap iteration order is unspecified, so the order of keys in the Config text built by
        // c is not fixed.
        HashMap<String, String> buildConfigParams = new HashMap<>();

        switch (type) {
            case "id_card":
                com.tencent.ocr.sdk.entity.c idCard = com.tencent.ocr.sdk.common.a.a_2.a.e.getIdCard();
                buildConfigParams.put("CropIdCard", "" + idCard.a);
                buildConfigParams.put("CopyWarn", "" + idCard.b);
                buildConfigParams.put("BorderCheckWarn", "" + idCard.c);
                buildConfigParams.put("ReshootWarn", "" + idCard.d);
                buildConfigParams.put("DetectPsWarn", "" + idCard.e);
                buildConfigParams.put("TempIdWarn", "" + idCard.f);
                buildConfigParams.put("InvalidDateWarn", "" + idCard.g);
                buildConfigParams.put("Quality", "" + idCard.h);
                buildConfigParams.put("CropPortrait", "" + idCard.k);
                buildConfigParams.put("MultiCardDetect", "" + idCard.i);
                buildConfigParams.put("ReflectWarn", "" + idCard.j);
                break;
            case "ML_id_card":
                buildConfigParams.put("ML_RetImage", "" + com.tencent.ocr.sdk.common.a.a_2.a.e.getMlIdCard().a);
                break;
            case "business_card":
                buildConfigParams.put("RetImageType", com.tencent.ocr.sdk.common.a.a_2.a.e.getBusinessCard().a);
                break;
        }
        return buildConfigParams;
    }

    /**
     * Returns true when host is already in the shared set d or resolves through net.a within the
     * wait below. Only successful lookups are added to the set, so a failed host is retried on
     * every call. The cache is read here without taking the class lock that guards writes.
     */
    public static boolean a(String host) {
        Set<?> cachedHosts = com.tencent.ocr.sdk.common.a.a_2.a.d;
        if (cachedHosts != null && cachedHosts.contains(host)) {
            Log.e("NetWorkManager", "get host in cache ! " + host);
            return true;
        }
        boolean resolved = false;
        try {
            // resolve the host on a separate thread, waiting at most 5 seconds
            com.tencent.ocr.sdk.net.a netWorkTask = new com.tencent.ocr.sdk.net.a(host);
            Thread thread = new Thread(netWorkTask);
            thread.start();
            // join(5000) returns after at most 5 seconds even if the worker is still running. A
            // result arriving later is ignored for this call, which then returns false. An
            // interrupt during the wait is caught and also yields false.
            thread.join(5000);
            synchronized (netWorkTask) {
                // The task's result field b is read while holding the task's own monitor, and a
                // non-null value counts as resolved.
                if (netWorkTask.b != null) {
                    resolved = true;
                }
            }
            if (resolved) {
                com.tencent.ocr.sdk.common.a sdkConfig = com.tencent.ocr.sdk.common.a.a_2.a;
                // The lazy creation of the set and the add happen together under the class lock,
                // so concurrent callers do not each create a separate set and lose entries.
                synchronized (com.tencent.ocr.sdk.common.a.class) {
                    if (sdkConfig.d == null) {
                        sdkConfig.d = new HashSet<>();
                    }
                    sdkConfig.d.add(host);
                }
            }
            return resolved;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a non-cancelable reminder dialog attached to the activity's parent when it is
     * embedded, else to the activity itself. An empty confirm or cancel text hides that button.
     * The max height is 500dp rounded to pixels, e.g. density 2.0 gives 1000.5 and then 1000. With
     * shrinkMini the content is half the screen width, else full width (-1).
     */
    public static Dialog a(final Activity activity, String title, String message, String confirm, String cancel, boolean shrinkMini, View.OnClickListener cancelClickListener, View.OnClickListener confirmClickListener) {
        Activity parent;
        if (activity.getParent() != null) {
            parent = activity.getParent();
        } else {
            parent = activity;
        }
        CustomConfigUi customConfigUi = com.tencent.ocr.sdk.common.g.a.a.g;
        int style = R.style.SDKDialog;
        // The custom style replaces the default unless there is no custom UI or its style value is
        // -2.
        if (!(customConfigUi == null || customConfigUi.getRemindDialogCommonStyle() == -2)) {
            style = customConfigUi.getRemindDialogCommonStyle();
        }
        Dialog dialog = new Dialog(parent, style);
        com.tencent.ocr.sdk.component.b remindDialog = new com.tencent.ocr.sdk.component.b(parent, null);
        remindDialog.c.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            remindDialog.c.setText(message);
        }
        if (!TextUtils.isEmpty(title)) {
            remindDialog.b.setText(title);
        }
        if (!TextUtils.isEmpty(confirm)) {
            remindDialog.d.setText(confirm);
        } else {
            remindDialog.d.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancel)) {
            remindDialog.e.setText(cancel);
        } else {
            remindDialog.e.setVisibility(View.GONE);
        }
        remindDialog.setMaxHeight((int) ((parent.getResources().getDisplayMetrics().density * 500.0f) + 0.5f));
        remindDialog.setButton(confirmClickListener);
        remindDialog.setCancelButton(cancelClickListener);
        if (customConfigUi != null) {
            remindDialog.setCommonBgLayoutColor(customConfigUi.getRemindDialogCommonBgColor());
        }
        // The custom texts, colours and title visibility are applied only when a title was passed
        // and a custom UI exists. They run after the plain texts set above.
        if (!(title == null || customConfigUi == null)) {
            remindDialog.setContextText(customConfigUi.getRemindDialogText());
            remindDialog.setPositiveTextColor(customConfigUi.getRemindDialogConfirmColor());
            remindDialog.setNoPositiveTextColor(customConfigUi.getRemindDialogCancelColor());
            remindDialog.setContextTextColor(customConfigUi.getRemindDialogTextColor());
            remindDialog.setContextTextSize(customConfigUi.getRemindDialogTextSize());
            remindDialog.setPositiveText(customConfigUi.getRemindDialogConfirmText());
            remindDialog.setNoPositiveText(customConfigUi.getRemindDialogCancelText());
            remindDialog.setShowTitle(customConfigUi.isRemindDialogShowTitle());
        }
        if (shrinkMini) {
            WindowManager systemService = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
            if (systemService != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                systemService.getDefaultDisplay().getMetrics(displayMetrics);
                dialog.addContentView(remindDialog, new ViewGroup.LayoutParams((int) (((float) displayMetrics.widthPixels) * 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                dialog.addContentView(remindDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            dialog.addContentView(remindDialog, new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setOwnerActivity(activity);
        dialog.setCancelable(false);
        // Sets the dialog window itself to wrap its content, after the content view's own width
        // was chosen above.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Appends the localized "identify" suffix to the tip from a, and returns "" when context is
     * null.
     */
    public static String b(Context context, OcrType ocrType) {
        if (context == null) {
            return "";
        }
        return new StringBuilder(a(context, ocrType)).append(context.getString(R.string.txy_ocr_txt_identify)).toString();
    }

    /**
     * Needs a non-null context. Front and back variants share one tip, and any type not listed
     * falls through to the generic card tip.
     */
    public static String a(Context context, OcrType ocrType) {
        if (ocrType == OcrType.IDCardOCR_FRONT || ocrType == OcrType.IDCardOCR_BACK) {
            return context.getString(R.string.txy_ocr_tip_id_card);
        }
        if (ocrType == OcrType.BankCardOCR) {
            return context.getString(R.string.txy_ocr_tip_bank_card);
        }
        if (ocrType == OcrType.VinOCR) {
            return context.getString(R.string.txy_ocr_tip_car_vin);
        }
        if (ocrType == OcrType.BusinessCardOCR) {
            return context.getString(R.string.txy_ocr_tip_business_card);
        }
        if (ocrType == OcrType.IDCardOCR_HK03) {
            return context.getString(R.string.txy_ocr_hk_idcard_03);
        }
        if (ocrType == OcrType.IDCardOCR_HK18) {
            return context.getString(R.string.txy_ocr_hk_idcard_18);
        }
        if (ocrType == OcrType.Exit_Entry_HK_Macao_Card) {
            return context.getString(R.string.txy_ocr_exit_entry_hk_macao_card);
        }
        if (ocrType == OcrType.LicensePlateOCR) {
            return context.getString(R.string.txy_ocr_tip_car_card);
        }
        if (ocrType == OcrType.DriverLicenseOCR_FRONT || ocrType == OcrType.DriverLicenseOCR_BACK) {
            return context.getString(R.string.txy_ocr_tip_driver_license);
        }
        if (ocrType == OcrType.VehicleLicenseOCR_FRONT || ocrType == OcrType.VehicleLicenseOCR_BACK) {
            return context.getString(R.string.txy_ocr_tip_vehicle_license);
        }
        return context.getString(R.string.txy_ocr_tip_card);
    }

    /**
     * Returns the raw 32-byte HMAC-SHA256 of the UTF-8 bytes of msg under key; the signing code
     * chains it to derive keys.
     */
    public static byte[] a(byte[] key, String msg) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        String hashMacSha256 = "HmacSHA256";
        Mac mac = Mac.getInstance(hashMacSha256);
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        return mac.doFinal(msg.getBytes("UTF-8"));
    }

    /**
     * Hex-encodes bytes. OR-ing with 256 makes toHexString return three digits and substring(1)
     * keeps the low two, e.g. byte 0x0A: 10|256 = 266 gives "10a", then "0a". Negative bytes are
     * masked with 255 first.
     */
    public static String a(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        String s;
        for (byte value : b) {
            // two lowercase hex digits per byte
            s = Integer.toHexString((value & 255) | 256).substring(1);
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Reports user cancellation to the registered callback with a fixed error code and the
     * localized message, which is "" when context is null. It then calls g.a.a.a() whether or not
     * a callback was registered. The callback is cast to OcrSDKKit.a before use.
     */
    public static void a(Context context) {
        String str = "";
        if (context != null) {
            str = context.getResources().getString(R.string.txt_user_cancel_ocr);
        }
        com.tencent.ocr.sdk.common.b callback = com.tencent.ocr.sdk.common.g.a.a.b;
        if (callback != null) {
            ((OcrSDKKit.a) callback).a("OcrSdk.UserCancelOcr", str);
        }
        com.tencent.ocr.sdk.common.g.a.a.a();
    }

    /**
     * Returns null for a missing or finishing activity. Otherwise it builds a full-screen loading
     * dialog showing loadingInfo.a, which the user can dismiss only when a cancel listener is
     * supplied. The caller must show the dialog.
     */
    public static Dialog a(Activity activity, com.tencent.ocr.sdk.utils.c loadingInfo, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Activity parent;
        if (activity.getParent() != null) {
            parent = activity.getParent();
        } else {
            parent = activity;
        }
        Dialog dialog = new Dialog(parent, R.style.SDKDialog);
        if (cancelListener == null) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(cancelListener);
        }
        com.tencent.ocr.sdk.component.c loadingDialog = new com.tencent.ocr.sdk.component.c(parent);
        loadingDialog.setLoadingText(loadingInfo.a);
        dialog.addContentView(loadingDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOwnerActivity(activity);
        return dialog;
    }

    // builds the TC3-HMAC-SHA256 signed request headers
    public static HashMap<String, String> a(String postData, String secretId, String secretKey, String token, String action, String version, String region) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Takes the timestamp in whole seconds, then rebuilds the date from that same second by
        // appending "000" to get milliseconds. The header timestamp and the scope's date therefore
        // describe one instant, and the date is formatted in UTC to match the credential scope.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = utcFormat.format(new Date(Long.parseLong(timestamp + "000")));
        String service = "ocr";
        StringBuilder canonicalRequest = new StringBuilder();
        String httpRequestMethod = "POST";
        // Adds the start of the canonical request: method, path "/" and an empty query string,
        // each ending in a newline.
        canonicalRequest.append(httpRequestMethod).append("\n").append("/").append("\n").append("").append("\n");
        StringBuilder canonicalHeaders = new StringBuilder();
        String contentType = "application/json; charset=utf-8";
        String host = "ocr.tencentcloudapi.com";
        // Adds the canonical headers as lowercase names, each ending in a newline. The same
        // contentType and host values are sent as headers below, so changing one without the other
        // invalidates the signature.
        canonicalHeaders.append("content-type:").append(contentType).append("\n").append("host:").append(host).append("\n");
        // The extra newline ends the header block, followed by the signed-header list and the hex
        // SHA-256 of the UTF-8 body.
        canonicalRequest.append(canonicalHeaders).append("\n").append("content-type;host").append("\n").append(a(MessageDigest.getInstance("SHA-256").digest(postData.getBytes("UTF-8"))));

        String signHeader = "content-type;host";
        String canonicalRequestString = canonicalRequest.toString();
        String algorithm = "TC3-HMAC-SHA256";
        String scope = date + "/" + service + "/" + "tc3_request";
        // Builds the string to sign from the algorithm, the timestamp, the scope and the hex
        // SHA-256 of the canonical request, separated by newlines.
        String stringToSign = algorithm + "\n" + timestamp + "\n" + scope + "\n" + a(MessageDigest.getInstance("SHA-256").digest(canonicalRequestString.getBytes("UTF-8")));

        // Derives the signing key by chaining HMACs, starting from "TC3" plus the secret key and
        // then applying the date, the service and "tc3_request". The signature is the hex HMAC of
        // stringToSign under that key.
        byte[] signKeyByte = ("TC3" + secretKey).getBytes("UTF-8");
        signKeyByte = a(signKeyByte, date);
        signKeyByte = a(signKeyByte, service);
        signKeyByte = a(signKeyByte, "tc3_request");
        String signature = a(a(signKeyByte, stringToSign));
        String credential = "Credential";
        String secretIdStr = secretId;
        String signedHeader = signHeader;
        String authorization = algorithm + " " + credential + "=" + secretIdStr + "/" + scope + ", " + "SignedHeaders" + "=" + signedHeader + ", " + "Signature" + "=" + signature;
        HashMap<String, String> headers = new HashMap<>();

        // The token header is added only for a non-null, non-empty token, so signing with
        // permanent keys omits it.
        if (token != null && !token.isEmpty()) {
            headers.put("X-TC-Token", token);
        }

        headers.put("Authorization", authorization);
        headers.put("Content-Type", contentType);
        headers.put("Host", host);
        headers.put("X-TC-Action", action);
        headers.put("X-TC-Timestamp", timestamp);
        headers.put("X-TC-Version", version);
        headers.put("X-TC-Region", region);
        // The client tag carries the SDK version reported by the OcrSDKKit singleton.
        headers.put("X-TC-RequestClient", "ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());
        return headers;
    }
}
