/*
 * Builds the JSON reply for an OCR request: either a cancel message, or the recognised text plus
 * an optionally copied image. The cancel constructor leaves text and path null, and the other
 * constructor leaves cancelled false, so each instance takes exactly one branch of toJson.
 */
package app.bridge.result;

import android.text.TextUtils;

import com.wellavan.dhcloud.app.AppDirs;

import app.support.util.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrResult {

    private boolean cancelled = false;

    private String ocrText;

    private String imagePath;

    public OcrResult(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public OcrResult(String ocrText, String imagePath) {
        this.ocrText = ocrText;
        this.imagePath = imagePath;
    }

    /**
     * Every call copies the image into AppDirs.imageDir under its own file name, and that name becomes
     * the only localIds entry. A null, empty or missing path gives no localIds but still reports
     * ok.
     */
    public String toJson() {
        JSONObject result = new JSONObject();

        try {
            if (cancelled) {
                result.put("errMsg", "getOCR:cancel");
            } else {
                // A null or empty text becomes an empty string, so OCR_RESULT is always present on
                // the ok path.
                result.put("OCR_RESULT", TextUtils.isEmpty(ocrText) ? "" : ocrText);

                if (!TextUtils.isEmpty(imagePath)) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        JSONArray localIds = new JSONArray();
                        // The bare file name is reported, and it equals the name of the copy
                        // written into imageDir below.
                        localIds.put(imageFile.getName());

                        File dir = new File(AppDirs.imageDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        FileUtils.copyFile(
                                imageFile.getAbsolutePath(),
                                AppDirs.imageDir + imageFile.getName()
                        );

                        result.put("localIds", localIds);
                    }
                }

                result.put("errMsg", "getOCR:ok");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException still returns whatever keys were added before it was thrown, not an
        // empty string.
        return result.toString();
    }

}
