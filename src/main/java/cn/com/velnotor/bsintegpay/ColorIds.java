/*
 * Re-exports two colour resource ids from the app's generated R class so code in this package can
 * use them.
 */
package cn.com.velnotor.bsintegpay;

import com.wellavan.dhcloudksffbm.R;

/**
 * Background colours of the SMS resend area: gray2 while it can be tapped, gray3 while the
 * countdown runs.
 */
public final class ColorIds {
    public static final int gray2 = R.color.gray2;
    public static final int gray3 = R.color.gray3;
}
