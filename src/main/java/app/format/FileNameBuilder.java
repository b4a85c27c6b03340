/*
 * Provides a lazily created shared instance with two thresholds read from static fields of
 * ImageClassifier, a set of status flags and a builder for timestamped file names. Every boolean
 * query returns false: most return a fixed false, while isAvailable and isStrictMode combine or
 * delegate to those fixed values. getFlipThreshold delegates to getOffset, so both return the same
 * value.
 */
package app.format;

import app.support.util.CommonUtil;
import app.vision.ImageClassifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FileNameBuilder {

    private static FileNameBuilder instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static FileNameBuilder getInstance() {
        if (instance == null) {
            instance = new FileNameBuilder();
        }
        return instance;
    }

    public double getScaleFactor() {
        return ImageClassifier.cutoffScore;
    }

    public double getOffset() {
        return ImageClassifier.fullModelThreshold;
    }

    public double getFlipThreshold() {
        return getOffset();
    }

    public boolean isAvailable() {
        return (isRegistered() && isOfflineMode());
    }

    /**
     * Builds a name of the form: timestamp + "_" + CommonUtil.getUserId() + "_2" + ("2" for scenario 0, else "1") + "_" + fingerPrint.
     */
    public String buildFileName(int scenario, String fingerPrint) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

        StringBuffer sb = new StringBuffer("_2");
        // Scenario 0 makes the suffix "_22_fp" for fingerprint "fp"; any other value, negatives
        // included, makes "_21_fp".
        if(scenario == 0) {
            sb.append("2");
        } else {
            sb.append("1");
        }
        sb.append("_").append(fingerPrint);

        // The 17-digit timestamp, year through milliseconds in the default locale, comes first in
        // the returned name.
        String date = sdf.format(Calendar.getInstance().getTime());

        return date + "_" + CommonUtil.getUserId() + sb.toString();
    }

    public boolean isOfflineMode() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isTrialMode() {
        return false;
    }

    public boolean isVipUser() {
        return false;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean isBlocked() {
        return false;
    }

    public boolean isSyncing() {
        return false;
    }

    public boolean isStrictMode() {
        return isSyncing();
    }

    public boolean isRegistered() {
        return false;
    }
}
