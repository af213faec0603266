/*
 * Routes named requests from the Lua game layer to native Android features. startLuaCall reads a
 * method name from the Game dictionary under the table and key "LuaCallEvent", and invokeMethod
 * compares it with a long chain of string literals to run the one matching handler. Handlers
 * follow a few patterns: some read input from the Game dictionary or from HandlerManager.getParam
 * and post a Message with a numeric what code to Game's handler; some call HandlerManager.handler
 * directly; some call helper classes and return a result through HandlerManager.luaCallEvent or
 * dict_set_*. Results therefore reach Lua through those side channels, never through a return
 * value.
 */
package com.lanveria.engineddz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.entity.battle.bluetooth.BluetoothManager;
import com.lanveria.entity.battle.wifi.WifiBattleManager;
import com.lanveria.entity.wechat.WeChatHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaPlayer;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.ClearCachesUtil;
import com.lanveria.util.GZIPUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.JsonValidator;
import com.lanveria.util.Log;
import com.lanveria.util.MD5Util;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.ScreenShotUtil;
import com.lanveria.util.SmsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCallManager {
    public static final String TAG_LOG = "LuaCallManager";
    /**
     * Holds the shared instance once getInstance has created it; it stays null until the first
     * call.
     */
    private static LuaCallManager luaCallManager;

    /**
     * Used as both the table name and the key of the dictionary entry that startLuaCall reads to
     * learn which handler to run.
     */
    public static final String kluaCallEvent = "LuaCallEvent";

    /**
     * Lazily creates the instance on the first call and returns that same object on later calls;
     * there is no locking around the null check.
     */
    public static LuaCallManager getInstance() {
        if (luaCallManager == null) {
            luaCallManager = new LuaCallManager();
        }

        return luaCallManager;
    }

    /**
     * Static, unlike the other handlers, so invokeMethod calls it without an instance. It reads
     * the action name from table "event_mediaPlayer", key "funcSuffix", and maps it to one
     * AppMediaPlayer call. A suffix that matches none of the six names does nothing.
     * "setAudioVolume" maps to setVolume(), which takes no arguments here.
     */
    public static void AudioPlayer() {
        AppMediaPlayer audioPlayer = AppMediaPlayer.getInstance();
        String funcSuffix = Game.dict_get_string("event_mediaPlayer", "funcSuffix");
        if (funcSuffix.equals("play")) {
            audioPlayer.play();
        } else if (funcSuffix.equals("preload")) {
            audioPlayer.preload();
        } else if (funcSuffix.equals("stop")) {
            audioPlayer.stop();
        } else if (funcSuffix.equals("pause")) {
            audioPlayer.pause();
        } else if (funcSuffix.equals("resume")) {
            audioPlayer.resume();
        } else if (funcSuffix.equals("setAudioVolume")) {
            audioPlayer.setVolume();
        }
    }

    protected void PatchUpdateDir() {
        PatchUpdateDir.createDir();
    }

    /**
     * Builds a new ApkMerge on every request and runs it, so no merge state carries over from one
     * call to the next.
     */
    protected void MergeNewApk() {
        ApkMerge apkMerge = new ApkMerge();
        apkMerge.Execute();
    }

    protected void PatchApkInstall() {
        // The path comes from table "patchUpdate", key "newApkPath", and travels to the game
        // handler in the bundle under the same key with what code 1240.
        String newApkPath = Game.dict_get_string("patchUpdate", "newApkPath");

        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("newApkPath", newApkPath);
        msg.what = 1240;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }

    protected void CloseStartScreen() {
        // This sends an empty message with what HANDLER_CLOSE_START_DIALOG and no bundle.
        Message msg = new Message();
        msg.what = Game.HANDLER_CLOSE_START_DIALOG;
        Game.getGameHandler().sendMessage(msg);
    }

    /**
     * The third argument to dict_get_int is the fallback used when the key is absent. A timer with
     * no "Id" uses Game.TIMEOUT_MSG_ID_BEGIN, and one with no "Time" fires after 1 ms.
     */
    protected void StartSystemTimer() {
        int id = Game.dict_get_int("SystemTimer", "Id", Game.TIMEOUT_MSG_ID_BEGIN);
        int ms = Game.dict_get_int("SystemTimer", "Time", 1);
        Game.SetTimeout(id, ms);
    }

    protected void StopSystemTimer() {
        // Uses the same key and the same fallback id as StartSystemTimer, so a timer started
        // without an explicit id is cleared without one too.
        int id = Game.dict_get_int("SystemTimer", "Id", Game.TIMEOUT_MSG_ID_BEGIN);
        Game.ClearTimeout(id);
    }

    protected void getMachineId() {
        // Asks HandlerManager for code 519 with empty parameters; HandlerManager then produces and
        // delivers the answer.
        HandlerManager.getHandlerManager().handler(519, "", "");
    }

    protected void sendSmsByRegister() {
        // Unlike its neighbours this goes through sendMessage, so the parameter stored under
        // "sendSmsByRegister" is carried in the bundle along with the event name.
        sendMessage("sendSmsByRegister", 520);
    }

    protected void sendSmsByGetNewPW() {
        HandlerManager.getHandlerManager().handler(521, "", "");
    }

    protected void getPhoneInfo() {
        HandlerManager.getHandlerManager().handler(522, "", "");
    }

    protected void DownloadImage() {
        // Passing a key list selects the three-argument sendMessage. That overload asks getParam
        // to gather only these fields, and its bundle has no "callLuaEvent" entry.
        String[] keys = {"Url", "Name", "Path"};
        sendMessage("DownloadImage", 811, keys);
    }

    protected void DownloadHeadImage() {
        sendMessage("DownloadHeadImage", 812);
    }

    protected void UploadImage() {
        // Only "mid" and "token" are gathered for the upload request, which is sent with what code
        // 810.
        String[] keys = {"mid", "token"};
        sendMessage("UploadImage", 810, keys);
    }

    protected void UploadHeadImage() {
        sendMessage("UploadHeadImage", 813);
    }

    protected void preloadSound() {
        sendMessage("preloadSound", 1010);
    }

    protected void GetNetworkAvailability() {
        HandlerManager.getHandlerManager().handler(512, "", "");
    }

    protected void GetNetworkActivity() {
        HandlerManager.getHandlerManager().handler(513, "", "");
    }

    protected void ShowLoadingScene() {
        // The key names the dialog action ("showProgressDialog") rather than the Lua method name,
        // so the parameter is read from that key.
        sendMessage("showProgressDialog", 515);
    }

    protected void HideLoadingScene() {
        // Reads its parameter under "closeProgressDialog" and posts what code 516.
        sendMessage("closeProgressDialog", 516);
    }

    protected void DeviceShake() {
        HandlerManager.getHandlerManager().handler(1112, "", "");
    }

    /**
     * 下载文件
     */
    protected void downloadFile() {
        sendMessage("downloadFile", 1218);
    }

    /**
     * 显示下载文件提示框
     */
    protected void showDownloadFileDialog() {
        // The tip text is read from table "showDownloadFileDialog", key "tips", and is put in the
        // bundle directly instead of going through sendMessage.
        String tips = Game.dict_get_string("showDownloadFileDialog", "tips");
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("tips", tips);
        msg.what = 1221;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }

    /**
     * 关闭下载文件提示框
     */
    protected void closeDownloadFileDialog() {
        // Carries no bundle; what code 1222 alone tells the handler to close the dialog.
        Message msg = new Message();
        msg.what = 1222;
        Game.getGameHandler().sendMessage(msg);
    }

    /**
     * 发送反馈信息
     */
    protected void sendFeedbackInfo() {
        sendMessage("sendFeedbackInfo", 1223);
    }

    /**
     * 改变屏幕亮度
     */
    protected void changeBrightness() {
        sendMessage("changeBrightness", 1202);
    }

    /**
     * 打友盟自定义事件数据
     */
    protected void umengEvent() {
        sendMessage("umengEvent", 1211);
    }

    /**
     * 打友盟错误集
     */
    protected void umengError() {
        sendMessage("umengError", 1217);
    }

    /**
     * 获取网络类型
     */
    protected void getNetworkType() {
        // Writes synchronously into table "networkType", key "type". Concatenating with "" turns
        // whatever getNetworkType returns into text before storing it.
        AppActivity.dict_set_string("networkType", "type", NetworkUtil.getNetworkType(Game.mActivity) + "");
    }

    /**
     * url encode编码检测
     */
    protected void checkUrlEncode() {
        // The input and the output share table "checkUrlEncode" and key "content", so a call
        // replaces the raw text with its encoded form. For example "a b&c" becomes "a+b%26c".
        String content = Game.dict_get_string("checkUrlEncode", "content");
        // If encoding throws, result stays "", so Lua gets an empty string rather than the
        // unencoded input.
        String result = "";
        try {
            result = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppActivity.dict_set_string("checkUrlEncode", "content", result);
    }

    /**
     * 上传DUMP文件
     */
    protected void uploadDumpFile() {
        // The stored parameter string is passed through unchanged to HandlerManager with code
        // 1224.
        String param = HandlerManager.getHandlerManager().getParam("uploadDumpFile");
        HandlerManager.getHandlerManager().handler(1224, param, "");
    }

    /**
     * 获取手机联系人
     */
    protected void getContacts() {
        // Same pattern as uploadDumpFile but with code 1227; the contacts are delivered back by
        // HandlerManager.
        String params = HandlerManager.getHandlerManager().getParam("getContacts");
        HandlerManager.getHandlerManager().handler(1227, params, "");
    }

    /**
     * 支持汉字的字符串分割
     */
    protected void substringToLua() {
        // Expects JSON such as {"lua_str":"abcdef","lua_str_len":4}. It writes the cut string into
        // "substringToLua_result" and a 0/1 flag into "substringToLua_result_len".
        String json_data = HandlerManager.getHandlerManager().getParam("substringToLua");
        JSONObject json;
        try {
            json = new JSONObject(json_data);
            String lua_str = json.getString("lua_str");
            int lua_str_len = json.getInt("lua_str_len");
            String str = splitString(lua_str, lua_str_len);
            // Despite its name this is a flag: 1 means the requested length covered the whole
            // string, so nothing was cut.
            int len = 0;
            // Worked example: "abcdef" with 4 stores "abcd" and 0; with 6 or more it stores
            // "abcdef" and 1.
            if (lua_str_len >= lua_str.length()) {
                len = 1;
            }
            Game.dict_set_string("substringToLua", "substringToLua_result", str);
            Game.dict_set_int("substringToLua", "substringToLua_result_len", len);
        } catch (Exception e) {
        }
    }

    // 截取前n个字符，每个字符计为1
    static protected String splitString(String s, int n) {
        // Returns s unchanged when n is at least s.length(). For a non-negative n below the length
        // it copies the first n chars. A negative n skips the loop and yields "".
        int index = 0;
        int strLen = s.length();
        if (n < strLen) {
            StringBuffer sb = new StringBuffer();
            // i counts chars taken and index walks s. They advance together, so the loop stops
            // after exactly n chars and index never passes n, which is below strLen.
            for (int i = 0; i < n;) {
                // Chars with codes 1 to 254, and digits, take this branch, while every other char,
                // such as a CJK character, takes the else branch. Both branches append one char
                // and add one to i. Counting is in UTF-16 units, so a surrogate pair counts as
                // two.
                if (s.charAt(index) < 255 && s.charAt(index) > 0 || Character.isDigit(s.charAt(index))) {
                    sb.append(s.charAt(index++));
                    i++;
                }
                else {
                    sb.append(s.charAt(index++));
                    i += 1;
                }
            }
            // s is only replaced when truncation happened; otherwise the original reference is
            // returned.
            s = sb.toString();
        }
        return s;
    }

    /**
     * 显示服务条款
     */
    protected void showTermsOfService() {
        sendMessage("showTermsOfService", 1212);
    }

    /**
     * Shared path for most handlers. It fetches the parameter string stored for key, then posts a
     * Message whose what code selects the action in Game's handler. The bundle carries
     * "callLuaEvent" with the key, so the receiver knows which Lua event the request belongs to,
     * and "data" with the parameter.
     */
    protected void sendMessage(String key, int what) {
        String data = HandlerManager.getHandlerManager().getParam(key);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("callLuaEvent", key);
        bundle.putString("data", data);
        msg.what = what;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }

    protected void sendMessage(String key, int what, String[] keys) {
        // Here getParam builds the data from only the named fields. The bundle carries just
        // "data", so receivers of codes 810 and 811 get no event name.
        String data = HandlerManager.getHandlerManager().getParam(key, keys);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.what = what;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }


    protected void StartMobilePay() {
        // Every Start*Pay handler follows this shape. It copies "json_data" into "IAPPayInfo_parm"
        // in the same "IAPPayInfo" table before posting, so the copy is in place when the message
        // is queued. All of them send key "IAPPayInfo" and differ only in the what code, here 710.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 710);
    }

    protected void StartHuaJianPay() {
        // Same steps as StartMobilePay; only the what code, 711, selects the payment channel in
        // the handler.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 711);
    }

    protected void StartWoPay() {
        // Same copy-then-post steps with what code 712.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 712);
    }

    protected void StartTelecomPay() {
        // Same steps with what code 713; it is dispatched from further down the invokeMethod chain
        // than the other payments.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 713);
    }

    protected void StartAlixPay() {
        // Same steps with what code 714.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 714);
    }

    protected void StartAlixJiJianPay() {
        // Same steps, but its code is 725, out of sequence with the 714 and 715 handlers around
        // it.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 725);
    }

    protected void StartUnionPay() {
        // Same steps with what code 715.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 715);
    }

    protected void StartQianChiPay() {
        // Same steps with what code 717; no handler here uses 716.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 717);
    }
    
    protected void StartHuaFuBaoPay() {
        // Same steps with what code 718.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 718);
    }

    protected void StartZhiYiPay() {
        // Same steps with what code 720.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 720);
    }

    protected void StartMMbillingPay() {
        // Same steps with what code 719.
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", 719);
    }

    protected void StartMMbillingWeakOnlinePay() {
        // Same copy of "json_data" into "IAPPayInfo_parm" and same key; what code 722 chooses the
        // weak-online variant.
        String mmdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", mmdata);
        sendMessage("IAPPayInfo", 722);
    }

    protected void StartFMMPay() {
        // Same steps with what code 721.
        String fmmData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", fmmData);
        sendMessage("IAPPayInfo", 721);
    }

    protected void StartHFBLuoMaPay() {
        // Same steps with what code 724.
        String hfbData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", hfbData);
        sendMessage("IAPPayInfo", 724);
    }

    protected void StartWeiXinPay() {
        // Same steps with what code 723.
        String weixinData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", weixinData);
        sendMessage("IAPPayInfo", 723);
    }

    protected void startSikaiMMPay() {
        // Same steps with what code 729. Its dispatch string starts with a lower-case "s", unlike
        // the other payment names.
        String skyData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", skyData);
        sendMessage("IAPPayInfo", 729);
    }

    protected void StartIDongManPay() {
        // Same steps with what code 728.
        String iDongManData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", iDongManData);
        sendMessage("IAPPayInfo", 728);
    }

    protected void StartMobileBareCodePay() {
        // Same steps with what code 730; invokeMethod reaches it near the end of its chain.
        String iDongManData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", iDongManData);
        sendMessage("IAPPayInfo", 730);
    }

    protected void GetBatteryLevel() {
        // Code 523 with empty parameters; HandlerManager produces the battery reading.
        HandlerManager.getHandlerManager().handler(523, "", "");
    }

    protected void getMemory() {
        // Code 524 with empty parameters.
        HandlerManager.getHandlerManager().handler(524, "", "");
    }

    protected void autoDial() {
        // Posts what code 1226 with the "autoDial" parameter.
        sendMessage("autoDial", 1226);
    }

    public void NewWebView() {
        // Web view handlers use codes 1203 to 1210, skipping 1207 and 1208, which belong to the
        // APK update handlers.
        sendMessage("NewWebView", 1203);
    }

    public void SetWebViewUrl() {
        sendMessage("SetWebViewUrl", 1204);
    }

    public void GoBackWebView() {
        // The parameter is read under "GoBackWebViewUrl", not under the dispatch name
        // "GoBackWebView", so Lua must store it under the longer key.
        sendMessage("GoBackWebViewUrl", 1205);
    }

    public void DelView() {
        // Posts what code 1206 with the "DelView" parameter.
        sendMessage("DelView", 1206);
    }

    public void ShowView() {
        // Posts what code 1209.
        sendMessage("ShowView", 1209);
    }

    public void HideView() {
        // Posts what code 1210.
        sendMessage("HideView", 1210);
    }

    public void updateAPK() {
        // Posts what code 1207 with the "updateAPK" parameter.
        sendMessage("updateAPK", 1207);
    }

    public void installAPK() {
        // Posts what code 1208 with the "installAPK" parameter.
        sendMessage("installAPK", 1208);
    }

    /**
     * 跳转到一个网页(打开一个浏览器)
     */
    protected void openWebPage() {
        // Posts what code 1228 with the "openWebPage" parameter.
        sendMessage("openWebPage", 1228);
    }

    /**
     * MD5校验
     */
    protected void VerifyMD5() {
        // Starts the check through MD5Util; any result is delivered by MD5Util, not here.
        MD5Util.startVerify();
    }

    /**
     * 初始化本地资源信息供lua调取
     */
    public void initLocalInfoForLua() {
        // Each of the following *ForLua methods passes the activity to a SystemInfo or MemoryUtil
        // helper, which returns its answer to Lua by itself.
        SystemInfo.initLocalInfoForLua(Game.mActivity);
    }

    /**
     * 获取本地mac地址供Lua调取
     */
    public void getLocalMacAddressForLua() {
        SystemInfo.getLocalMacAddressForLua(Game.mActivity);
    }

    /**
     * 获取当前网络供Lua调取
     */
    public void getNetWorkTypeForLua() {
        SystemInfo.getNetWorkTypeForLua(Game.mActivity);
    }

    /**
     * 获取总容量的相关内存信息供Lua调取
     */
    public void getTotalMemoryInfosForLua() {
        MemoryUtil.getTotalMemoryInfosForLua(Game.mActivity);
    }

    /**
     * 获取总容量的内存供Lua调取
     */
    public void getTotalMemoryForLua() {
        MemoryUtil.getTotalMemoryForLua(Game.mActivity);
    }

    /**
     * 获取可用的内存供Lua调取
     */
    public void getAvailMemoryForLua() {
        MemoryUtil.getAvailMemoryForLua(Game.mActivity);
    }

    /**
     * 获取是否处于低内存状态的标识供Lua调取
     */
    public void getIsLowMemoryForLua() {
        MemoryUtil.getIsLowMemoryForLua(Game.mActivity);
    }

    /**
     * 内存剩余可用容量值（当内存不足这个值时，手机即将进行内存清理操作）
     */
    public void getMemoryThresholdForLua() {
        MemoryUtil.getMemoryThresholdForLua(Game.mActivity);
    }

    /**
     * 根据SDCard状态发送给Lua
     */
    public void getSDCardStateForLua() {
        SystemInfo.getSDCardStateForLua();
    }

    /**
     * 获取手机内部更新包供Lua调取
     */
    public void getInternalUpdatePathForLua() {
        SystemInfo.getInternalUpdatePathForLua(Game.mActivity);
    }

    /**
     * 打开内置短信功能供Lua调取
     */
    public void openSMSList() {
        // Sends only what code 1300 with no bundle, so the handler needs no input.
        Game.getGameHandler().sendEmptyMessage(1300);
    }

    /**
     * 获取个推平台客户端id供Lua调取
     */
    public void getCurrentGetuiClientIdForLua() {
        GeTuiHelper.getCurrentGetuiClientIdForLua();
    }

    /**
     * 设置游戏中破产补助领取提醒闹钟供Lua调取
     */
    public void setBankruptAllowanceAlarm() {
        // Expects JSON with "tips", "title", "content" and a numeric "delayMillis". A missing
        // field or malformed JSON throws before AlarmHelper is called, so no alarm is set and Lua
        // is not told.
        String data = HandlerManager.getHandlerManager().getParam("setBankruptAllowanceAlarm");
        JSONObject json;
        try {
            json = new JSONObject(data);
            String tips = json.getString("tips");
            String title = json.getString("title");
            String content = json.getString("content");
            long delayMillis = json.getLong("delayMillis");
            AlarmHelper.setBankruptAllowanceAlarm(Game.mActivity, tips, title, content, delayMillis);
        } catch (Exception e) {
        }
    }

    /**
     * 通过蓝牙分享程序安装包供lua调取
     */
    public void shareApkByBluetooth() {
        // Sends only what code 1301 with no data.
        Game.getGameHandler().sendEmptyMessage(1301);
    }

    /**
     * 检测是否安装有蓝牙应用供Lua调取。
     */
    public void isAndroidBluetoothAppExistForLua() {
        SystemInfo.isAndroidBluetoothAppExistForLua(Game.mActivity);
    }

    /**
     * 检测是否有Sim卡
     */
    public void isSimCardExistForLua() {
        SystemInfo.isSimCardExistForLua(Game.mActivity);
    }

    /**
     * 字符串base64解密，ISO-8859-1编码解密，gzip方式解压，判断是否为合法json字符串
     */
    public void syncUnBase64UngzipCheckJsonFormatForLua() {
        // If anything before the JSON test throws, result_string keeps this raw parameter and
        // result_flag stays 0. For example, a parameter without "content" is echoed back with flag
        // 0.
        String data = HandlerManager.getHandlerManager().getParam("syncUnBase64UngzipCheckJsonFormatForLua");
        String result_string = data;
        Map<String, Object> map = new HashMap<String, Object>();
        int result_flag = 0;
        JSONObject json;
        try {
            json = new JSONObject(data);
            String content = json.getString("content");
            // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so turning the decoded bytes
            // into a String with it keeps the gzip bytes intact for GZIPUtil.
            String srcCharset = json.optString("srcCharset", "ISO-8859-1");
            String outCharset = json.optString("outCharset", "utf-8");

            // Base64 decoding failures and unknown charset names both land in the outer catch and
            // keep the raw-echo result.
            String unBase64ed = new String(Base64.decode(content, Base64.DEFAULT), srcCharset);
            String unGziped = GZIPUtil.unzipString(unBase64ed, srcCharset, outCharset);
            //判断字符串能否被转化成JSONObject或JSONArray
            try {
                // The parse is only a test; the parsed object is thrown away and the text itself
                // is returned.
                new JSONObject(unGziped);
                result_string = unGziped;
                result_flag = 1;
            } catch (JSONException e1) {
                try {
                    new JSONArray(unGziped);
                    result_string = unGziped;
                    result_flag = 1;
                } catch (JSONException e2) {
                    // Text that is neither a JSON object nor a JSON array still comes back, with
                    // flag 0. If unzipping produced empty text, the base64-decoded string is
                    // returned instead.
                    result_string = unGziped;
                    result_flag = 0;
                    if (TextUtils.isEmpty(unGziped)) {
                        result_string = unBase64ed;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // Runs in finally, so Lua always receives exactly one
            // "syncUnBase64UngzipCheckJsonFormatForLua" event with "flag" and "result", whatever
            // failed above.
            map.put("flag", result_flag);
            map.put("result", result_string);
            HandlerManager.getHandlerManager().luaCallEvent("syncUnBase64UngzipCheckJsonFormatForLua",
                    new JsonUtil(map).toString());
        }
    }

    /**
     * 发送短信供lua调取。
     */
    public void sendCommonSMS() {
        // The parameter is read on the calling thread and captured as final, so the Runnable
        // posted to Game's handler uses the value current at call time.
        final String data = HandlerManager.getHandlerManager().getParam("sendCommonSMS");
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                SmsUtil.sendCommonSMS(Game.mActivity, data, "sendCommonSMS");
            }
        });
    }

    /**
     * 判断微信应用是否支持支付供lua调取。
     */
    public void isWXAppSupportPaymentForLua() {
        // WeChatHelper answers Lua by itself; nothing is returned here.
        WeChatHelper.isWXAppSupportPaymentForLua();
    }

    /**
     * 解压资源包供lua调取
     */
    public void unZipFileForLua() {
        // Posts what code 1302 with the "unZipFileForLua" parameter.
        sendMessage("unZipFileForLua", 1302);
    }

    /**
     * 检测json字符串是否有效
     */
    protected void checkJsonValid() {
        // Input and output share table "jsonValid": the text comes from "json_data" and the int
        // from JsonValidator goes to "valid" synchronously.
        String data = Game.dict_get_string("jsonValid", "json_data");
        AppActivity.dict_set_int("jsonValid", "valid", JsonValidator.instance().validate(data));
    }

    public void NewActivityWebView() {
        // Activity web view handlers use codes 1400 to 1404 and 1407, and each reads its parameter
        // under its own dispatch name.
        sendMessage("NewActivityWebView", 1400);
    }

    public void SetActivityWebViewUrl() {
        sendMessage("SetActivityWebViewUrl", 1401);
    }

    public void GoBackActivityWebView() {
        sendMessage("GoBackActivityWebView", 1402);
    }

    public void DelActivityView() {
        sendMessage("DelActivityView", 1403);
    }

    public void callActJSSvrTimeout() {
        // Posts what code 1407, out of sequence with the other activity web view codes.
        sendMessage("callActJSSvrTimeout", 1407);
    }

    public void callActJSRenderMethodByLua() {
        // Posts what code 1404.
        sendMessage("callActJSRenderMethodByLua", 1404);
    }

    /**
     * 微信检测是否支持分享到朋友圈
     */
    public void weixinCheckSupportSendToFriendsCirCleForLua() {
        // Delegates the check to WeChatHelper, which answers Lua.
        WeChatHelper.isSupportSendToFriendsCirCleForLua();
    }

    /**
     * 微信获取accessToken
     */
    public void weixinGetToken() {
        // Delegates to WeChatHelper, which reports the token to Lua.
        WeChatHelper.getTokenForLua();
    }

    /**
     * 微信发送文本
     */
    public void weixinSendText() {
        // Read before posting, so the text sent is the one stored at call time, even if Lua
        // changes it before the Runnable runs.
        final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinSendText");
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                WeChatHelper.sendTextForLua(jsonStr);
            }
        });
    }

    /**
     * 微信截屏分享图片
     */
    public void weixinTakeScreenShotAndSendImage() {
        final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinTakeScreenShotAndSendImage");
        try {
            //对当前屏幕截屏
            final Bitmap bitmap = ScreenShotUtil.saveGLPixels(0, 0, Game.mActivity.mWidth, Game.mActivity.mHeight, Bitmap.Config.ARGB_8888);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flag", 1);
            // Lua gets "takeScreenShotCallback" with flag 1 as soon as capture succeeds, before
            // sharing starts. If capture throws, no callback is sent at all.
            HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotCallback", new JsonUtil(map).toString());
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    WeChatHelper.takeScreenShotAndSendImageForLua(jsonStr, bitmap);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 微信发送网页消息
     */
    public void weixinSendWebPage() {
        // Same read-then-post pattern as weixinSendText, but the page call goes to WeChatHelper.
        final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinSendWebPage");
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                WeChatHelper.sendWebPageForLua(jsonStr);
            }
        });
    }

    /**
     * 微信截屏分享网页消息
     */
    public void weixinTakeScreenShotAndSendWebPage() {
        try {
            // Here the parameter read sits inside the try, so an exception from it also suppresses
            // the callback.
            final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinTakeScreenShotAndSendWebPage");
            // RGB_565 stores 2 bytes per pixel, half of ARGB_8888; at 1280x720 that is 1,843,200
            // bytes.
            final Bitmap screenShot = ScreenShotUtil.saveGLPixels(0, 0, Game.mActivity.mWidth,
                    Game.mActivity.mHeight, Bitmap.Config.RGB_565);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flag", 1);
            HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotCallback", new JsonUtil(map).toString());
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    WeChatHelper.takeScreenShotAndSendWebPageForLua(jsonStr, screenShot);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 游戏截屏保存本地
     */
    public void takeScreenShotAndSaveToLocal() {
        try {
            final String jsonStr = HandlerManager.getHandlerManager().getParam("takeScreenShotAndSaveToLocal");
            // Captured at full ARGB_8888 quality; the bitmap is handed to the worker thread below,
            // which owns it from then on.
            final Bitmap screenShot = ScreenShotUtil.saveGLPixels(0, 0, Game.mActivity.mWidth,
                    Game.mActivity.mHeight, Bitmap.Config.ARGB_8888);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("flag", 1);
            // The callback fires before the gallery save, so flag 1 means only that the capture
            // succeeded, not that the image was stored.
            HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotCallback", new JsonUtil(map).toString());
            //保存本地是阻塞操作，开线程耗时操作
            new Thread() {
                public void run() {
                    try {
                        // Expects JSON with "title" and "desc"; if either is missing, the image is
                        // not inserted.
                        JSONObject json = new JSONObject(jsonStr);
                        String title = json.getString("title");
                        String desc = json.getString("desc");

                        MediaStore.Images.Media.insertImage(Game.mActivity.getContentResolver(), screenShot, title, desc);
                    } catch (JSONException e) {
                    } finally {
                        // Recycling in finally frees the pixel memory whether or not the insert
                        // happened. The bitmap must not be used after this thread runs.
                        if (screenShot != null) {
                            screenShot.recycle();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * 清除缓存
     */
    public void clearAppCaches() {
        // Delegates to ClearCachesUtil; nothing is reported back here.
        ClearCachesUtil.clearAppCaches();
    }

    /**
     * 开启蓝牙服务端，等待接受蓝牙客户端连接
     */
    public void bbStartListening() {
        // The raw parameter string goes to BluetoothManager, which parses it.
        String data = HandlerManager.getHandlerManager().getParam("bbStartListening");
        BluetoothManager.getInstance().startListeningForLua(data);
    }

    /**
     * 停止蓝牙服务端，停止等待接受蓝牙客户端连接
     */
    public void bbStopListening() {
        // Takes no parameter; BluetoothManager stops whatever listening it started.
        BluetoothManager.getInstance().stopListening();
    }

    /**
     * 开启蓝牙客户端，发起蓝牙客户端连接
     */
    public void bbstartConnecting() {
        // Like bbStartListening, the raw parameter is handed to BluetoothManager to parse.
        String data = HandlerManager.getHandlerManager().getParam("bbstartConnecting");
        BluetoothManager.getInstance().startConnectingForLua(data);
    }

    /**
     * 设置蓝牙名字
     */
    public void bbSetName() {
        // Expects {"name": ...}; malformed JSON or a missing "name" leaves the adapter name
        // unchanged with no report to Lua.
        String data = HandlerManager.getHandlerManager().getParam("bbSetName");
        try {
            String name = new JSONObject(data).getString("name");
            BluetoothManager.getInstance().setName(name);
        } catch (JSONException e) {
        }
    }

    /**
     * 获取蓝牙名字
     */
    public void bbGetName() {
        // Sent back synchronously as the event "bbGetName" with a JSON body {"name": ...}.
        String name = BluetoothManager.getInstance().getName();
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        HandlerManager.getHandlerManager().luaCallEvent("bbGetName", new JsonUtil(map).toString());
    }

    /**
     * 获取蓝牙地址
     */
    public void bbGetAddress() {
        // Same pattern as bbGetName, reporting under "address" in the event "bbGetAddress".
        String address = BluetoothManager.getInstance().getAddress();
        Map<String, String> map = new HashMap<String, String>();
        map.put("address", address);
        HandlerManager.getHandlerManager().luaCallEvent("bbGetAddress", new JsonUtil(map).toString());
    }

    /**
     * 关闭蓝牙功能
     */
    public void bbShutdownBluetooth() {
        // Posted to Game's handler rather than run on the calling thread; no result is returned
        // here.
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager.getInstance().shutdownBluetooth();
            }
        });
    }

    /**
     * 检测硬件是否支持蓝牙
     */
    public void bbIsHardWareSupportBluetooth() {
        // The boolean is sent as 1 or 0 under "flag" in the event "bbIsHardWareSupportBluetooth".
        boolean result = BluetoothManager.getInstance().isHardwareSupportBluetooth();
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("flag", result ? 1 : 0);
        HandlerManager.getHandlerManager().luaCallEvent("bbIsHardWareSupportBluetooth", new JsonUtil(map).toString());
    }

    /**
     * 检测蓝牙功能是否打开
     */
    public void bbIsBluetoothEnable() {
        // Same 1/0 "flag" encoding in the event "bbIsBluetoothEnable".
        boolean result = BluetoothManager.getInstance().isBluetoothEnable();
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("flag", result ? 1 : 0);
        HandlerManager.getHandlerManager().luaCallEvent("bbIsBluetoothEnable", new JsonUtil(map).toString());
    }

    /**
     * 提示打开蓝牙功能
     */
    public void bbRequestEnableBluetooth() {
        // Posted to Game's handler, so the request runs on that handler's thread.
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager.getInstance().requestEnableBluetooth();
            }
        });
    }

    /**
     * 把手机本身设置成为可被搜索状态
     */
    public void bbRequestDiscoverable() {
        // Also posted to Game's handler.
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager.getInstance().requestDiscoverableBluetooth();
            }
        });
    }

    /**
     * 获取蓝牙绑定设备
     */
    public void bbGetBoundedDevices() {
        // Runs on the calling thread; BluetoothManager reports the devices to Lua itself.
        BluetoothManager.getInstance().syncGetBoundedDevicesForLua();
    }

    /**
     * 获取蓝牙搜索设备
     */
    public void bbstartBluetoothDiscovery() {
        // Discovery is started from Game's handler thread; found devices are reported by
        // BluetoothManager.
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager.getInstance().startBluetoothDiscovery();
            }
        });
    }

    /**
     * 通过蓝牙发送消息
     */
    public void bbWriteBytes() {
        // The address and payload come from BluetoothManager's own dictionary table and keys, and
        // are passed on without an emptiness check.
        String deviceAddress = Game.dict_get_string(BluetoothManager.s_table_name, BluetoothManager.s_key_deviceAddress);
        String data = Game.dict_get_string(BluetoothManager.s_table_name, BluetoothManager.s_key_writeData);
        BluetoothManager.getInstance().writeBytesForLua(deviceAddress, data);
    }

    /**
     * 停止蓝牙连接
     */
    public void bbStopConnection() {
        // The parameter tells BluetoothManager which single connection to stop.
        String data = HandlerManager.getHandlerManager().getParam("bbStopConnection");
        BluetoothManager.getInstance().stopOneConnectionForLua(data);
    }

    /**
     * 释放单例实例引用
     */
    public void bbRelease() {
        // Drops BluetoothManager's shared instance; later bb* calls go through getInstance again.
        BluetoothManager.releaseInstance();
    }


    /**
     * 检测Wifi是否已连接
     */
    public void wbIsWifiConnected() {
        // Reported as 1 or 0 under "isConnected" in the event "wbIsWifiConnected".
        boolean isConnected = WifiBattleManager.getInstance().isWifiConnected();
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("isConnected", isConnected ? 1 : 0);
        HandlerManager.getHandlerManager().luaCallEvent("wbIsWifiConnected", new JsonUtil(map).toString());
    }

    /**
     * 打开Wifi设置界面
     */
    public void wbOpenWifiSetting() {
        // Opening the settings screen is posted to Game's handler.
        Game.getGameHandler().post(new Runnable() {
            @Override
            public void run() {
                WifiBattleManager.getInstance().openWifiSettingActivity();
            }
        });
    }

    /**
     * 开启ServerSocket,等待Socket的连接
     */
    public void wbStartListening() {
        // The raw parameter is handed to WifiBattleManager to parse.
        String data = HandlerManager.getHandlerManager().getParam("wbStartListening");
        WifiBattleManager.getInstance().startListeningForLua(data);
    }

    /**
     * 关闭ServerSocket,停止等待Socket的连接
     */
    public void wbStopListening() {
        // Takes no parameter; WifiBattleManager stops its own listener.
        WifiBattleManager.getInstance().stopListening();
    }

    /**
     * 开启UDP广播监听，接受广播消息
     */
    public void wbStartBroadcastListening() {
        // The raw parameter is handed to WifiBattleManager to parse.
        String data = HandlerManager.getHandlerManager().getParam("wbStartBroadcastListening");
        WifiBattleManager.getInstance().startBroadcastListeningForLua(data);
    }

    /**
     * 发起Socket连接
     */
    public void wbstartConnecting() {
        // The raw parameter is handed to WifiBattleManager to parse.
        String data = HandlerManager.getHandlerManager().getParam("wbstartConnecting");
        WifiBattleManager.getInstance().startConnectingForLua(data);
    }

    /**
     * 获取本机的IP地址供Lua调取
     */
    public void wbGetAddress() {
        // Sent back synchronously under "address" in the event "wbGetAddress".
        String address = WifiBattleManager.getInstance().getAddress();
        Map<String, String> map = new HashMap<String, String>();
        map.put("address", address);
        HandlerManager.getHandlerManager().luaCallEvent("wbGetAddress", new JsonUtil(map).toString());
    }

    /**
     * 通过Socket发送消息
     */
    public void wbWriteBytes() {
        String ip = Game.dict_get_string(WifiBattleManager.s_table_name, WifiBattleManager.s_key_ip);
        String data = Game.dict_get_string(WifiBattleManager.s_table_name, WifiBattleManager.s_key_writeData);
        // TextUtils.isEmpty is true for null and for "", so a write with no target or no payload
        // is dropped silently.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(data)) {
            return;
        }
        WifiBattleManager.getInstance().writeBytes(ip, data);
    }

    /**
     * 发送UDP广播
     */
    public void wbSendBroadcast() {
        String data = Game.dict_get_string(WifiBattleManager.s_table_name, WifiBattleManager.s_key_broadcast);
        // -1 is the fallback for a missing "port" key and marks it as unset. With no port stored,
        // the call returns before sending anything.
        int port = Game.dict_get_int(WifiBattleManager.s_table_name, WifiBattleManager.s_key_port, -1);
        if (TextUtils.isEmpty(data) || port == -1) {
            return;
        }
        WifiBattleManager.getInstance().sendBroadcast(data, port);
    }

    /**
     * 停止Socket连接
     */
    public void wbStopConnection() {
        String data = HandlerManager.getHandlerManager().getParam("wbStopConnection");
        // The parameter identifies the one connection WifiBattleManager should stop.
        WifiBattleManager.getInstance().stopOneConnectedForLua(data);
    }

    /**
     * 停止UDP广播监听
     */
    public void wbStopBroadcastListening() {
        // Takes no parameter.
        WifiBattleManager.getInstance().stopBroadcastListening();
    }

    /**
     * 释放单例实例
     */
    public void wbRelease() {
        // Drops WifiBattleManager's shared instance; later wb* calls get one through getInstance.
        WifiBattleManager.releaseInstance();
    }

    /**
     * 设置调试标志供Lua调取
     */
    public void setDebugFlag() {
        // Only the exact text "1" enables debug logging; any other value, such as "true", turns it
        // off.
        Log.setDebug(Game.dict_get_string("debugFlag", "flag").equals("1"));
    }

    public void startLuaCall() {
        // The name stays in the dictionary after the call, so it is whatever Lua last stored
        // there.
        String method = Game.dict_get_string(kluaCallEvent, kluaCallEvent);
        // Null and empty names are skipped, so invokeMethod is only reached with a real name.
        if (method != null) {
            if (!method.equals("")) {
                invokeMethod(method);
            }
        }
    }

    /**
     * Matches the name case-sensitively against each literal in turn and runs the first match. A
     * name with no match does nothing, and the return value is "" on every path.
     */
    public String invokeMethod(String methodStr) {
        if (methodStr.equals("CloseStartScreen")) {
            CloseStartScreen();
        } else if (methodStr.equals("StartSystemTimer")) {
            StartSystemTimer();
        } else if (methodStr.equals("StopSystemTimer")) {
            StopSystemTimer();
        } else if (methodStr.equals("getMachineId")) {
            getMachineId();
        } else if (methodStr.equals("sendSmsByRegister")) {
            sendSmsByRegister();
        } else if (methodStr.equals("sendSmsByGetNewPW")) {
            sendSmsByGetNewPW();
        } else if (methodStr.equals("getPhoneInfo")) {
            getPhoneInfo();
        } else if (methodStr.equals("DownloadImage")) {
            DownloadImage();
        } else if (methodStr.equals("DownloadHeadImage")) {
            DownloadHeadImage();
        } else if (methodStr.equals("UploadImage")) {
            UploadImage();
        } else if (methodStr.equals("UploadHeadImage")) {
            UploadHeadImage();
        } else if (methodStr.equals("preloadSound")) {
            preloadSound();
        } else if (methodStr.equals("GetNetworkAvailability")) {
            GetNetworkAvailability();
        } else if (methodStr.equals("GetNetworkActivity")) {
            GetNetworkActivity();
        } else if (methodStr.equals("ShowLoadingScene")) {
            ShowLoadingScene();
        } else if (methodStr.equals("HideLoadingScene")) {
            HideLoadingScene();
        } else if (methodStr.equals("DeviceShake")) {
            DeviceShake();
        } else if (methodStr.equals("downloadFile")) {//下载文件
            downloadFile();
        } else if (methodStr.equals("showDownloadFileDialog")) {//显示下载文件提示框
            showDownloadFileDialog();
        } else if (methodStr.equals("closeDownloadFileDialog")) {//关闭下载文件提示框
            closeDownloadFileDialog();
        } else if (methodStr.equals("sendFeedbackInfo")) {//发送反馈信息
            sendFeedbackInfo();
        } else if (methodStr.equals("changeBrightness")) {
            changeBrightness();
        } else if (methodStr.equals("umengEvent")) {
            umengEvent();
        } else if (methodStr.equals("umengError")) {
            umengError();
        } else if (methodStr.equals("substringToLua")) {
            substringToLua();
        } else if (methodStr.equals("showTermsOfService")) {//显示服务条款
            showTermsOfService();
        } else if (methodStr.equals("StartMobilePay")) {
            StartMobilePay();
        } else if (methodStr.equals("StartHuaJianPay")) {
            StartHuaJianPay();
        } else if (methodStr.equals("StartWoPay")) {
            StartWoPay();
        } else if (methodStr.equals("StartAlixPay")) {
            StartAlixPay();
        } else if (methodStr.equals("StartAlixJiJianPay")) {
            StartAlixJiJianPay();
        } else if (methodStr.equals("StartUnionPay")) {
            StartUnionPay();
        } else if (methodStr.equals("StartQianChiPay")) {
            StartQianChiPay();
        } else if (methodStr.equals("StartHuaFuBaoPay")) {
            StartHuaFuBaoPay();
        } else if (methodStr.equals("StartZhiYiPay")) {
            StartZhiYiPay();
        } else if (methodStr.equals("StartMMbillingPay")) {
            StartMMbillingPay();
        } else if (methodStr.equals("StartMMbillingWeakOnlinePay")) {
            StartMMbillingWeakOnlinePay();
        } else if (methodStr.equals("StartFMMPay")) {
            StartFMMPay();
        } else if (methodStr.equals("StartHFBLuoMaPay")) {
            StartHFBLuoMaPay();
        } else if (methodStr.equals("StartWeiXinPay")) {
            StartWeiXinPay();
        } else if (methodStr.equals("startSikaiMMPay")) {
            startSikaiMMPay();
        } else if (methodStr.equals("StartIDongManPay")) {
            StartIDongManPay();
        } else if (methodStr.equals("GetBatteryLevel")) {
            GetBatteryLevel();
        } else if (methodStr.equals("getMemory")) {
            getMemory();
        } else if (methodStr.equals("uploadDumpFile")) {
            uploadDumpFile();
        } else if (methodStr.equals("getNetworkType")) {
            getNetworkType();
        } else if (methodStr.equals("autoDial")) {//直接进入拨号界面
            autoDial();
        } else if (methodStr.equals("StartTelecomPay")) {
            StartTelecomPay();
        } else if (methodStr.equals("NewWebView")) {
            NewWebView();
        } else if (methodStr.equals("SetWebViewUrl")) {
            SetWebViewUrl();
        } else if (methodStr.equals("GoBackWebView")) {
            GoBackWebView();
        } else if (methodStr.equals("DelView")) {
            DelView();
        } else if (methodStr.equals("ShowView")) {
            ShowView();
        } else if (methodStr.equals("HideView")) {
            HideView();
        } else if (methodStr.equals("getContacts")) {//获取手机联系人
            getContacts();
        } else if (methodStr.equals("updateAPK")) {
            updateAPK();
        } else if (methodStr.equals("installAPK")) {
            installAPK();
        } else if (methodStr.equals("openWebPage")) {//打开一个浏览器
            openWebPage();
        } else if (methodStr.equals("MergeNewApk")) {
            MergeNewApk();
        } else if (methodStr.equals("PatchUpdateDir")) {
            PatchUpdateDir();
        } else if (methodStr.equals("PatchApkInstall")) {
            PatchApkInstall();
        } else if (methodStr.equals("VerifyMD5")) {
            VerifyMD5();
        } else if (methodStr.equals("initLocalInfoForLua")) {
            initLocalInfoForLua();
        } else if (methodStr.equals("getLocalMacAddressForLua")) {
            getLocalMacAddressForLua();
        } else if (methodStr.equals("getNetWorkTypeForLua")) {
            getNetWorkTypeForLua();
        } else if (methodStr.equals("getTotalMemoryInfosForLua")) {
            getTotalMemoryInfosForLua();
        } else if (methodStr.equals("getTotalMemoryForLua")) {
            getTotalMemoryForLua();
        } else if (methodStr.equals("getAvailMemoryForLua")) {
            getAvailMemoryForLua();
        } else if (methodStr.equals("getIsLowMemoryForLua")) {
            getIsLowMemoryForLua();
        } else if (methodStr.equals("getMemoryThresholdForLua")) {
            getMemoryThresholdForLua();
        } else if (methodStr.equals("getSDCardStateForLua")) {
            getSDCardStateForLua();
        } else if (methodStr.equals("getInternalUpdatePathForLua")) {
            getInternalUpdatePathForLua();
        } else if (methodStr.equals("openSMSList")) {//Android本地短信例表
            openSMSList();
        } else if (methodStr.equals("getCurrentGetuiClientIdForLua")) {
            getCurrentGetuiClientIdForLua();
        } else if (methodStr.equals("setBankruptAllowanceAlarm")) {
            setBankruptAllowanceAlarm();
        } else if (methodStr.equals("shareApkByBluetooth")) {
            shareApkByBluetooth();
        } else if (methodStr.equals("isAndroidBluetoothAppExistForLua")) {
            isAndroidBluetoothAppExistForLua();
        } else if (methodStr.equals("isSimCardExistForLua")) {
            isSimCardExistForLua();
        } else if (methodStr.equals("syncUnBase64UngzipCheckJsonFormatForLua")) {
            syncUnBase64UngzipCheckJsonFormatForLua();
        } else if (methodStr.equals("sendCommonSMS")) {
            sendCommonSMS();
        } else if (methodStr.equals("isWXAppSupportPaymentForLua")) {
            isWXAppSupportPaymentForLua();
        } else if (methodStr.equals("unZipFileForLua")) {
            unZipFileForLua();
        } else if (methodStr.equals("NewActivityWebView")) {
            NewActivityWebView();
        } else if (methodStr.equals("SetActivityWebViewUrl")) {
            SetActivityWebViewUrl();
        } else if (methodStr.equals("GoBackActivityWebView")) {
            GoBackActivityWebView();
        } else if (methodStr.equals("DelActivityView")) {
            DelActivityView();
        } else if (methodStr.equals("callActJSSvrTimeout")) {
            callActJSSvrTimeout();
        } else if (methodStr.equals("callActJSRenderMethodByLua")) {
            callActJSRenderMethodByLua();
        } else if (methodStr.equals("weixinCheckSupportSendToFriendsCirCleForLua")) {
            weixinCheckSupportSendToFriendsCirCleForLua();
        } else if (methodStr.equals("weixinGetToken")) {
            weixinGetToken();
        } else if (methodStr.equals("weixinSendText")) {
            weixinSendText();
        } else if (methodStr.equals("weixinTakeScreenShotAndSendImage")) {
            weixinTakeScreenShotAndSendImage();
        } else if (methodStr.equals("weixinSendWebPage")) {
            weixinSendWebPage();
        } else if (methodStr.equals("weixinTakeScreenShotAndSendWebPage")) {
            weixinTakeScreenShotAndSendWebPage();
        } else if (methodStr.equals("takeScreenShotAndSaveToLocal")) {
            takeScreenShotAndSaveToLocal();
        } else if (methodStr.equals("clearAppCaches")) {
            clearAppCaches();
        } else if (methodStr.equals("checkJsonValid")) {
            checkJsonValid();
        } else if (methodStr.equals("bbStartListening")) {
            bbStartListening();
        } else if (methodStr.equals("bbStopListening")) {
            bbStopListening();
        } else if (methodStr.equals("bbstartConnecting")) {
            bbstartConnecting();
        } else if (methodStr.equals("bbSetName")) {
            bbSetName();
        } else if (methodStr.equals("bbGetName")) {
            bbGetName();
        } else if (methodStr.equals("bbGetAddress")) {
            bbGetAddress();
        } else if (methodStr.equals("bbShutdownBluetooth")) {
            bbShutdownBluetooth();
        } else if (methodStr.equals("bbIsHardWareSupportBluetooth")) {
            bbIsHardWareSupportBluetooth();
        } else if (methodStr.equals("bbIsBluetoothEnable")) {
            bbIsBluetoothEnable();
        } else if (methodStr.equals("bbRequestEnableBluetooth")) {
            bbRequestEnableBluetooth();
        } else if (methodStr.equals("bbRequestDiscoverable")) {
            bbRequestDiscoverable();
        } else if (methodStr.equals("bbGetBoundedDevices")) {
            bbGetBoundedDevices();
        } else if (methodStr.equals("bbstartBluetoothDiscovery")) {
            bbstartBluetoothDiscovery();
        } else if (methodStr.equals("bbWriteBytes")) {
            bbWriteBytes();
        } else if (methodStr.equals("bbStopConnection")) {
            bbStopConnection();
        } else if (methodStr.equals("bbRelease")) {
            bbRelease();
        } else if (methodStr.equals("wbIsWifiConnected")) {
            wbIsWifiConnected();
        } else if (methodStr.equals("wbOpenWifiSetting")) {
            wbOpenWifiSetting();
        } else if (methodStr.equals("wbStartListening")) {
            wbStartListening();
        } else if (methodStr.equals("wbStopListening")) {
            wbStopListening();
        } else if (methodStr.equals("wbStartBroadcastListening")) {
            wbStartBroadcastListening();
        } else if (methodStr.equals("wbstartConnecting")) {
            wbstartConnecting();
        } else if (methodStr.equals("wbGetAddress")) {
            wbGetAddress();
        } else if (methodStr.equals("wbWriteBytes")) {
            wbWriteBytes();
        } else if (methodStr.equals("wbSendBroadcast")) {
            wbSendBroadcast();
        } else if (methodStr.equals("wbStopConnection")) {
            wbStopConnection();
        } else if (methodStr.equals("wbStopBroadcastListening")) {
            wbStopBroadcastListening();
        } else if (methodStr.equals("wbRelease")) {
            wbRelease();
        } else if (methodStr.equals("AudioPlayer")) {
            // Called through the class, since AudioPlayer is static.
            AudioPlayer();
        } else if (methodStr.equals("checkUrlEncode")) {
            checkUrlEncode();
        } else if (methodStr.equals("StartMobileBareCodePay")) {
            StartMobileBareCodePay();
        } else if (methodStr.equals("setDebugFlag")) { //设置日志调试标志
            setDebugFlag();
        }
        // Callers get the same empty string whatever ran; any real results travel through the
        // dictionary or luaCallEvent.
        return "";
    }
}
