/*
 * Three UI helpers that share no state. One writes a compact count into a TextView, one shows an
 * input dialog at screen width with the soft keyboard, and one shares a live stream's text and
 * link through WeChat.
 */
package com.wellavan.dhcloud.module.main.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.view.InputDialog;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;
import java.util.List;

public class UiHelper {
    public static void setCountText(TextView textView,int number){
        // Zero or negative numbers leave the view untouched, including its visibility.
        if(number>0) {
            String count = "";
            // From 10000 up, the count is shown in units of ten thousand with one truncated
            // decimal: 12345 gives "1.2w", 19999 gives "1.9w", 10500 gives "1.0w" and 20000 gives
            // "2w".
            if (number >= 10000) {
                count = number / 10000 + "";
                int remainder = number % 10000;
                if(remainder !=0){
                    count += "."+remainder/1000+"w";
                }else {
                    count += "w";
                }
            }else {
                // Below 10000 the number is shown as is, for example "9999".
                count = number+"";
            }
            textView.setText(count);
            textView.setVisibility(View.VISIBLE);
        }
    }
    public static void showInputDialog(Activity context, final InputDialog dialog){
        Display display = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        // The width and soft-input mode are set on the dialog's window before show.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        params.width = display.getWidth(); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(params); // 设置生效
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Focus goes to inputEdit after show, and toggleSoftInput then switches the soft
        // keyboard's current state.
        dialog.inputEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void shareLive(Activity context, ZhiboItem zhiboItem){
        String sharetitle = String.format(context.getString(R.string.zhibo_share_title),zhiboItem.anchor_tenant_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Lists every app that accepts a plain-text ACTION_SEND. If there are none, the method
        // ends without any feedback.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                intent, 0);

        if (!resolveInfos.isEmpty()) {

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent;
            for (ResolveInfo resolveInfo : resolveInfos) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String packagename = activityInfo.packageName;

                // Only the first handler whose package name contains "com.tencent.mm" is used,
                // because the loop breaks after adding it.
                if (!packagename.contains("com.tencent.mm")) {
                    continue;
                }
                shareIntent.setPackage(packagename);

                // The share format gets "【title】 theme\n", the share URL and the app's label. The
                // title is zhibo_share_title filled with the anchor's tenant name.
                final String text = String.format(context.getString(R.string.zhibo_share),"【"+sharetitle+"】 "+ zhiboItem.theme_content+"\n",zhiboItem.share_url,context.getString(context.getApplicationInfo().labelRes));
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The intent is pinned to that package's ShareImgUI activity instead of being left
                // to the resolver.
                shareIntent.setComponent(new ComponentName(packagename,
                        "com.tencent.mm.ui.tools.ShareImgUI"));
                targetedShareIntents.add(shareIntent);
                break;
            }
            if (targetedShareIntents.size() > 0) {

                // remove(0) takes out the only intent, so EXTRA_INITIAL_INTENTS below gets an
                // empty array.
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), context.getString(R.string.wx_share));
                if (chooserIntent == null) {
                    return;
                }

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));

                try {

                    context.startActivity(chooserIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context,
                            "Can't find share component to share",
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                // Reached when share handlers exist but none belongs to WeChat.
                Toast.makeText(context,context.getString(R.string.wx_notinstall),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }
}
