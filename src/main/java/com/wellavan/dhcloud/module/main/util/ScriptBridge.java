/*
 * Interprets small script strings. preprocessScript removes "script:", puts the running version
 * name in place of Util.getVersion() and reduces an if/else form to the one block whose version
 * test passes. It uses findMatchingIndex to find bracket ends and isVersionOk to judge the test.
 * runScript either shows an alert dialog or launches a WeChat mini program through
 * startMiniprogram. Both methods catch their exceptions, so bad input yields "" or no action.
 */
package com.wellavan.dhcloud.module.main.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.support.util.CommonUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

public class ScriptBridge {
    public static String SCRIPT_PREFIX = "script:";
    public static String VERSION_PATTERN = "Util.getVersion\\(\\)";
    public static String FUNCTION_UTILS_PREFIX = "FunctionUtils.";
    public static String UTIL_PREFIX = "Util.";
    public static String ALERT_FUNC = "alert";

    /**
     * Holds the latest alert so that its button listener can dismiss it. Each new alert replaces
     * the reference.
     */
    private static ConfirmDialog alertDialog;

    public static boolean isVersionOk(String expr) {
        // Parentheses become spaces and single quotes are dropped before the split, so
        // "(2.1>='2.0')" gives the parts "2.1" and "2.0" once trimmed.
        String[] datas = expr.replace('(',' ').replace(')',' ').replace("'", "").trim().split(">=");
        // Any expression that is not exactly one ">=" comparison passes; for example "(2.1<'3')"
        // returns true.
        if (datas == null || datas.length != 2)
            return true;
        // The test passes when CommonUtil.compareVersion gives zero or more for the left part
        // against the right.
        int ret = CommonUtil.compareVersion(datas[0].trim(), datas[1].trim());
        if (ret >= 0)
            return true;
        return false;
    }

    public static String preprocessScript(String script) {
        try {
            if (script == null || script.length() == 0)
                return "";
            // replaceAll takes a regex. "script:" has no special characters, so every occurrence
            // is removed, not only a leading one.
            script = script.replaceAll(SCRIPT_PREFIX, "");
            String currVer = CommonUtil.getVersionName();
            // The escaped parentheses in VERSION_PATTERN make the literal text Util.getVersion()
            // match, and each occurrence becomes the version name.
            script = script.replaceAll(VERSION_PATTERN, currVer);
            // With version 2.1, "if(Util.getVersion()>='2.0'){A}else{B}" becomes
            // "if(2.1>='2.0'){A}else{B}" and yields "{A}"; with version 1.9 it yields "{B}". The
            // kept block includes its braces.
            if (script.startsWith("if")) {
                String ifStatement = script.substring(2);
                int ifStartIndex = ifStatement.indexOf('(');
                // findMatchingIndex counts from index 0. This works because nothing before the
                // first '(' is a bracket. In the example it returns 11, so conditionExpr is
                // "(2.1>='2.0')" and remainingExpr is "{A}else{B}".
                int ifEndIndex = findMatchingIndex(ifStatement, '(', ')');
                String conditionExpr = ifStatement.substring(ifStartIndex, ifEndIndex + 1);
                String remainingExpr = ifStatement.substring(ifEndIndex + 1);
                if (isVersionOk(conditionExpr)) {
                    int blockStart = remainingExpr.indexOf('{');
                    script = remainingExpr.substring(blockStart,findMatchingIndex(remainingExpr, '{', '}') + 1);
                } else {
                    // Without a second "{...}" block, elseStart is -1, substring throws and the
                    // method returns "".
                    String token = remainingExpr.substring(findMatchingIndex(remainingExpr, '{', '}') + 1);
                    int elseStart = token.indexOf('{');
                    token = token.substring(elseStart);
                    script = token.substring(0, findMatchingIndex(token, '{', '}') + 1);
                }
                if(script.startsWith("if")) {
                    script = preprocessScript(script);
                }
            }
            return script;
        } catch (Exception e) {
        }
        // Reached whenever a substring step throws, so a malformed if/else script becomes "".
        return "";
    }

    /**
     * Returns the index of the sign1 where nesting depth first drops back to zero, counting from
     * index 0; characters before the first sign0 (such as spaces) are passed over. Unbalanced input
     * gives 0. Example: "(a(b))c" and " (a(b))" give 5 and 6.
     */
    public static int findMatchingIndex(String str, char sign0, char sign1) {
        int strLen = str.length();
        int count = 0;
        for (int i = 0; i < strLen; ++i) {
            char tmp = str.charAt(i);
            if (tmp == sign0) {
                count++;
            } else if (tmp == sign1) {
                count--;
            }
            if (count == 0 && tmp == sign1) {
                return i;
            }
        }
        return 0;
    }

    public static void runScript(final Context activity, String script,MenuInfo menu) {
        try {
            if (!TextUtils.isEmpty(script)) {
                String funcExpr;
                // FunctionUtils. is tested before Util. and alert, so the first matching prefix
                // decides. funcExpr runs from just after the prefix to the last ')' in the whole
                // script.
                if (script.contains(FUNCTION_UTILS_PREFIX)) {
                    int index = script.indexOf(FUNCTION_UTILS_PREFIX);
                    int lastIndex = script.lastIndexOf(')');
                    funcExpr = script.substring(index
                            +FUNCTION_UTILS_PREFIX.length(), lastIndex + 1);
                } else if (script.contains(UTIL_PREFIX)) {
                    int index = script.indexOf(UTIL_PREFIX);
                    int lastIndex = script.lastIndexOf(')');
                    funcExpr = script.substring(index
                            + UTIL_PREFIX.length(), lastIndex + 1);
                } else if (script.contains(ALERT_FUNC)) {
                    int index = script.indexOf(ALERT_FUNC);
                    int lastIndex = script.lastIndexOf(')');
                    funcExpr = script.substring(index
                            + ALERT_FUNC.length(), lastIndex + 1);
                    // Only the double-quoted form alert("text") opens a dialog; for example
                    // alert("Saved") shows "Saved" under the R.string title. Other alert forms
                    // fall through to name parsing and match nothing.
                    if (funcExpr.startsWith("(\"") && funcExpr.endsWith("\")")) {
                        String title = activity.getString(R.string.ZKGJ002419);
                        String content = funcExpr.substring(2, funcExpr.length() - 2);
                        int flag = ConfirmDialog.TYPE_ONE_BUTTON;
                        alertDialog = new ConfirmDialog(activity,title,content,flag, new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.button3) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
                        alertDialog.show();
                        return;
                    }
                }else {
                    // Scripts with none of the three prefixes are ignored.
                    return;
                }
                // For "startMiniprogram('id','pages/home')", funname is "startMiniprogram" and
                // funparam is "'id','pages/home'". A funcExpr with no '(' makes substring throw
                // into the catch below.
                String funname = funcExpr.substring(0, funcExpr.indexOf('('));
                String funparam = funcExpr.substring(funcExpr.indexOf('(') + 1, funcExpr.lastIndexOf(')'));
                System.out.println("funname:"+ funname + "  funparam:" + funparam);
                if ("startMiniprogram".equals(funname)) {
                    ArrayList<String> params = new ArrayList<String>();
                    CommonUtil.splitString(funparam, ',',params);
                    for(int i=0;i<params.size();i++){
                        String item = params.get(i).trim();
                        // Each trimmed parameter loses one pair of matching single or double
                        // quotes, giving "id" and "pages/home".
                        if((item.startsWith("'") && item.endsWith("'")) ||
                                (item.startsWith("\"") && item.endsWith("\"") )) {
                            item = item.substring(1, item.length() - 1);
                            params.set(i, item);
                        }
                    }
                    // With fewer than two parameters nothing is launched, but the transition below
                    // still runs.
                    if (params.size() >= 2) {
                        IWXAPI api = WXAPIFactory.createWXAPI(activity,activity.getString(R.string.key_weixin));
                        // The toast is posted to the UI thread only when the context is an
                        // Activity. In either case the method returns without launching.
                        if (!api.isWXAppInstalled()){
                            if (activity instanceof Activity)
                                ((Activity)activity).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getString(R.string.wx_notinstall), Toast.LENGTH_SHORT).show();

                                    }
                                });
                            return;
                        }
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = params.get(0); // 填小程序原始id
                        req.path = params.get(1);//拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    }
                    if (activity instanceof Activity){
                        ((Activity) activity).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                    }
                }
            }
        }catch (Exception e){
            // Malformed scripts end here with only a stack trace; for example, a prefix with no
            // ')' anywhere after it.
            e.printStackTrace();
        }
    }
}
