// Stand-in for the Baidu AI OCR SDK (not served): what to recognise. The stand-in service answers
// with the text it was given, whole, so direction detection, vertex locations and granularity ask
// for nothing more; the image file must be readable.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {
    private File imageFile;

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setVertexesLocation(boolean vertexesLocation) {
    }

    public void setRecognizeGranularity(String granularity) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
