/*
 * Loads two TensorFlow Lite image classifiers, a 265-label main model and a 16-label ice model,
 * and exposes them through a lazily created shared instance. For each model, a downloaded file
 * under the app data directory is preferred, with a model bundled in the app assets as the
 * fallback, and the loaded file's MD5 is logged. Recognition calls return null whenever the
 * matching classifier could not be loaded or the bitmap is unusable. release closes both models so
 * that the next getInstance builds new ones.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;

import app.support.util.AppUtils;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.vision.tflite.Classifier;
import app.vision.tflite.TfLiteClassifier;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 图片分类器
 */
public class ImageClassifier {
    private static final String dataDir = CommonUtil.getAppRootDir() + "data/tf/";
    private static ImageClassifier instance;
    public static double fullModelThreshold = 0.8;
    public static double mediumModelThreshold = 0.8;
    public static double cutoffScore = 0.5;
    public static String modelVersion = "V34q";
    public static String iceModelVersion = "V01q";
    private static final String districtDir = CommonUtil.getAppRootDir() + "data/district/";
    private Classifier classifier;
    private Classifier iceClassifier;

    /**
     * Any IOException from either model leaves both fields null, so a failure while loading the
     * ice model also disables the main one.
     */
    public ImageClassifier(Context activity) {
        try {
            if (hasModel()) {
                FileLogger.logTf("使用大模型:" + getModelHash());
                classifier = TfLiteClassifier.create(dataDir + "ml.so1", "db/labels.txt", 224, 265);
            } else {
                FileLogger.logTf("使用小模型");
                classifier = TfLiteClassifier.create(activity.getAssets(), "db/265.so1", "db/labels.txt", 224, 265);
            }
            FileLogger.logTf("模型版本:" + modelVersion);
            if (hasIceModel()) {
                FileLogger.logTf("冰箱使用大模型:" + getIceModelHash());
                iceClassifier = TfLiteClassifier.create(dataDir + "ml_f.so1", "db/labels.txt", 224, 16);
            } else {
                FileLogger.logTf("冰箱使用小模型");
                iceClassifier = TfLiteClassifier.create(activity.getAssets(), "db/f16.so1", "db/labels.txt", 224, 16);
            }
            FileLogger.logTf("冰箱模型版本:" + iceModelVersion);
        } catch (IOException e) {
            String msg = "Failed to initialize an image classifier.";
            FileLogger.logTf(msg + e);
            classifier = null;
            iceClassifier = null;
        }
    }

    /**
     * 单例模式
     */
    public static ImageClassifier getInstance(Context ctx) {
        // Built on the first call; after release resets the instance, the next call creates it and
        // loads the models again.
        if (instance == null) {
            instance = new ImageClassifier(ctx.getApplicationContext());
        }
        return instance;
    }

    public static String getIceModelHash() {
        return AppUtils.fileMd5(new File(dataDir + "ml_f.so1"));
    }

    public static String getModelHash() {
        return AppUtils.fileMd5(new File(dataDir + "ml.so1"));
    }

    /**
     * 判断是否有模型
     */
    public static boolean hasIceModel() {
        // Requires a regular file, so a directory with that name does not count as a downloaded
        // model.
        File file = new File(dataDir + "ml_f.so1");
        return file.exists() && file.isFile();
    }

    /**
     * 判断是否有模型
     */
    public static boolean hasModel() {
        File file = new File(dataDir + "ml.so1");
        return file.exists() && file.isFile();
    }

    /**
     * 用冰箱模型识别图片
     */
    public List<Classifier.Recognition> recognizeIceImage(Bitmap bmp) {
        // Returns null, not an empty list, when the model is missing or the bitmap is null or
        // recycled; callers must tell this apart from a result with no matches.
        if (iceClassifier == null || bmp == null || bmp.isRecycled()) return null;
        return iceClassifier.recognizeImage(bmp);
    }

    /**
     * 释放资源
     */
    public void release() {
        if (classifier != null) classifier.close();
        classifier = null;
        if (iceClassifier != null) iceClassifier.close();
        iceClassifier = null;
        // Clearing the singleton makes getInstance build a fresh classifier instead of returning
        // one whose models are closed.
        instance = null;
    }

    /**
     * 识别图片
     */
    public List<Classifier.Recognition> recognizeImage(Bitmap bmp) {
        if (classifier == null || bmp == null || bmp.isRecycled()) return null;
        return classifier.recognizeImage(bmp);
    }

    /**
     * 获取输入图片的大小
     */
    public int getInputSize() {
        // Matches the 224 input size passed to every create call; bitmaps given to recognition
        // should be scaled to 224 by 224.
        return 224;
    }
}
