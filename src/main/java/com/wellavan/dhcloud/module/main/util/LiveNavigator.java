/*
 * Opens a live stream from a ZhiboItem according to its live_status. A running stream starts
 * ZhiboPlayActivity for a result with a slide transition, and a not-yet-started one shows a short
 * toast.
 */
package com.wellavan.dhcloud.module.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.wellavan.dhcloud.module.main.ZhiboPlayActivity;
import com.wellavan.dhcloud.module.main.bean.TCConstants;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloudksffbm.R;

public class LiveNavigator {
    public static void openLive(Context context,ZhiboItem item){
        // Statuses that match neither constant do nothing.
        if(TCConstants.LIVESTATE_ING.equals(item.live_status)) {
            Intent intent = new Intent(context, ZhiboPlayActivity.class);
            intent.putExtra("zhiboitem", item);
            // The player opens only from an Activity context, since startActivityForResult and the
            // transition need one. Any other context gets no result at all.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, TCConstants.REQ_CODE_ENTERROOM);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }
        } else if (TCConstants.LIVESTATE_NOT.equals(item.live_status)) {
            Toast.makeText(context, context.getString(R.string.zhibo_notstart), Toast.LENGTH_SHORT).show();
        }
    }
}
