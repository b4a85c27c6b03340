/*
 * Defines the contract for image classifiers, which return ranked Recognition results for a bitmap
 * and release their model on close.
 */
package app.vision.tflite;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/** 分类器 */
public interface Classifier {
    /**
     * One classification result; id, title and confidence are fixed at construction, while
     * location may be null.
     */
    class Recognition {
        private final String id;
        private final String title;
        private final Float confidence;
        private RectF location;

        public Recognition(final String id, final String title, final Float confidence, final RectF location) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }
        public Float getConfidence() {
            return confidence;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            // Null parts are left out. For id "3", title "cat" and confidence 0.876f, the result
            // is "[3] cat (87.6%)", with the trailing space trimmed.
            String resultString = "";
            if (id != null) {
                resultString += "[" + id + "] ";
            }
            if (title != null) {
                resultString += title + " ";
            }
            if (confidence != null) {
                resultString += String.format("(%.1f%%) ", confidence * 100.0f);
            }
            if (location != null) {
                resultString += location + " ";
            }
            return resultString.trim();
        }
    }

    List<Recognition> recognizeImage(Bitmap bitmap) ;

    void close();

}
