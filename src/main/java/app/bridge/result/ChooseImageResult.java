package app.bridge.result;

import app.support.util.CommonUtil;
import app.support.util.FileUtils;

import com.wellavan.dhcloud.app.AppDirs;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply for chooseImage. A cancelled result carries only errMsg, with no localIds.
 */
public class ChooseImageResult {

    ArrayList<String> localIds = new ArrayList<>();
    private boolean cancelled = false;

    public ChooseImageResult(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Returns an empty string if building the JSON fails.
     */
    public String toJson() {
        String result = "";

        try {
            JSONObject resultObj = new JSONObject();

            if (cancelled) {
                resultObj.put("errMsg", "chooseImage:cancel");
            } else {
                resultObj.put("localIds", new JSONArray(this.localIds));
                resultObj.put("errMsg", "chooseImage:ok");
            }

            result = resultObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * localIds and filePaths are paired by index, so localIds needs at least as many entries as
     * filePaths. Each existing file is written to AppDirs.imageDir plus its id, joined by plain string
     * concatenation. Paths that do not exist are skipped.
     */
    public ChooseImageResult(ArrayList<String> localIds, ArrayList<String> filePaths, int imageSize) {
        this.localIds = localIds;

        File dir = new File(AppDirs.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            File f = new File(filePath);
            if (f.exists()) {
                // An imageSize of 0 or below copies the file unchanged.
                if (imageSize > 0) {
                    boolean result = CommonUtil.compressImage(
                            filePath,
                            imageSize,
                            AppDirs.imageDir + localIds.get(i),
                            true
                    );

                    // fall back to a plain copy when compression fails
                    if (!result) {
                        FileUtils.copyFile(
                                filePath,
                                AppDirs.imageDir + localIds.get(i)
                        );
                    }
                } else {
                    FileUtils.copyFile(
                            f.getAbsolutePath(),
                            AppDirs.imageDir + localIds.get(i)
                    );
                }
            }
        }
    }

}
