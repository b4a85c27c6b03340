/*
 * Runs a TensorFlow Lite model over a bitmap and turns its score vector into a short ranked list.
 * The create factories memory-map a model from either an app asset or a plain file, then record
 * the square input size and the number of output scores. recognizeImage converts the bitmap into a
 * float buffer and runs the interpreter into a 1 by labelCount array. It then passes that array to
 * toRecognitions for filtering and sorting. close frees the interpreter.
 */
package app.vision.tflite;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class TfLiteClassifier implements Classifier {
    /**
     * Upper bound on how many recognitions one call returns.
     */
    private static final int MAX_RESULTS = 8;

    private org.tensorflow.lite.Interpreter interpreter;
    private int imageSize, labelCount;
    private List<String> labels;

    private TfLiteClassifier() {
    }

    /**
     * 初始化模型
     *
     * @param am             AssetManager
     * @param modelFilename  模型文件名
     * @param labelFileName  标签文件名
     * @param inputSize      输入大小
     * @param numberOfLabels 标签总数
     */
    public static Classifier create(AssetManager am, String modelFilename, String labelFileName, int inputSize, int numberOfLabels) throws IOException {
        TfLiteClassifier classifier = new TfLiteClassifier();
        // The interpreter reads the model straight from the mapped buffer.
        classifier.interpreter = new org.tensorflow.lite.Interpreter(classifier.loadModelFile(am, modelFilename));
        classifier.labels = new ArrayList<>();
        classifier.imageSize = inputSize;
        classifier.labelCount = numberOfLabels;
        return classifier;
    }

    /**
     * 从文件路径初始化模型
     *
     * @param modelFilename  模型文件名
     * @param labelFileName  标签文件名
     * @param inputSize      输入大小
     * @param numberOfLabels 标签总数
     */
    public static Classifier create(String modelFilename, String labelFileName, int inputSize, int numberOfLabels) throws IOException {
        TfLiteClassifier classifier = new TfLiteClassifier();
        classifier.interpreter = new org.tensorflow.lite.Interpreter(classifier.loadModelFile(modelFilename));
        classifier.labels = new ArrayList<>();
        classifier.imageSize = inputSize;
        classifier.labelCount = numberOfLabels;
        return classifier;
    }

    /**
     * Builds the model input at 4 bytes times 3 channels per pixel, so an input size of 224 gives
     * 4 * 224 * 224 * 3 = 602,112 bytes.
     */
    private ByteBuffer toInputBuffer(Bitmap bitmap) {
        // imgData为一个输入的bytebuffer
        // 输入类型为float32，每个像素三个通道，每个值占4个字节
        ByteBuffer imgData = ByteBuffer.allocateDirect(4 * imageSize * imageSize * 3);
        // Set before any write, so putFloat stores each value in the device's native byte order.
        imgData.order(ByteOrder.nativeOrder());
        // Holds exactly imageSize by imageSize pixels, so the bitmap must already be scaled to
        // that size; getPixels fills it row by row with a stride equal to the bitmap width.
        int[] intValues = new int[imageSize * imageSize];
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        //每个通道的值从[0，255]归一化到[-1，1)
        int pixel = 0;
        for (int i = 0; i < imageSize; ++i) {
            for (int j = 0; j < imageSize; ++j) {
                final int val = intValues[pixel++];
                // Red, green and blue come from bits 16, 8 and 0 of each ARGB pixel, and alpha is
                // dropped; 0 maps to -1 and 255 to 127/128 = 0.9921875.
                imgData.putFloat((((val >> 16) & 0xFF) - 128) / 128f);
                imgData.putFloat((((val >> 8) & 0xFF) - 128) / 128f);
                imgData.putFloat(((val & 0xFF) - 128) / 128f);
            }
        }
        return imgData;
    }

    @Override
    public void close() {
        interpreter.close();
        interpreter = null;
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        ByteBuffer byteBuffer = toInputBuffer(bitmap);
        // One batch row holding a score for each label.
        float[][] result = new float[1][labelCount];
        long startTime = SystemClock.uptimeMillis();
        try {
            // If run throws, the error is only logged and result stays all zeros, so
            // toRecognitions filters out every entry and an empty list is returned.
            interpreter.run(byteBuffer, result);
        } catch (Exception e) {
            Log.e("捕获", e.toString());
        }
        long endTime = SystemClock.uptimeMillis();
        Log.d("ContentValues", "recognizeImage: " + (endTime - startTime) + "ms");
        return toRecognitions(result);
    }

    private MappedByteBuffer loadModelFile(AssetManager am, String filePath) throws IOException {
        AssetFileDescriptor fileDescriptor = am.openFd(filePath);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        // An asset can sit inside a larger file, so only its own region is mapped, starting at its
        // offset.
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    }

    private MappedByteBuffer loadModelFile(String filePath) throws IOException {
        File f = new File(filePath);
        FileInputStream inputStream = new FileInputStream(f);
        FileChannel fileChannel = inputStream.getChannel();
        long declaredLength = f.length();
        // A standalone file is mapped whole, from offset 0.
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, declaredLength);
    }

    @SuppressLint("DefaultLocale")
    private List<Recognition> toRecognitions(float[][] result) {
        //通过比较器按置信度从高到低排列
        PriorityQueue<Recognition> recognitions = new PriorityQueue<>(
                MAX_RESULTS,
                new Comparator<Recognition>() {
                    @Override
                    public int compare(Recognition lhs, Recognition rhs) {
                        // 置信度降序
                        return Float.compare(rhs.getConfidence(), lhs.getConfidence());
                    }
                }
        );
        //过滤低分
        for (int i = 0; i < labelCount; i++) {
            float confidence = result[0][i];
            // Only scores above 0.025 are kept, and the label's index becomes its id.
            if (confidence > 0.025F) {
                String id = "" + i;
                String label = labels.size() > i ? labels.get(i) : "unknown";
                recognitions.add(new Recognition(id, label, confidence, null));
            }
        }
        // 取置信度最高的前几个结果
        ArrayList<Recognition> ret = new ArrayList<>();
        // The queue yields the highest confidence first, so polling up to 8 times gives the top
        // results in descending order; for example, 12 scores above the cutoff yield 8, and 3
        // yield 3.
        final int recognitionsSize = Math.min(recognitions.size(), MAX_RESULTS);
        for (int i = 0; i < recognitionsSize; ++i) {
            ret.add(recognitions.poll());
        }
        return ret;
    }
}
