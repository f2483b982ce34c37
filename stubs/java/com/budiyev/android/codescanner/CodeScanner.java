/*
 * Stand-in for the code-scanner library's CodeScanner, which is not served here. While the preview
 * runs, each frame the view gets is decoded with zxing and a found code goes to the callback;
 * frames without a code, or after releaseResources, are dropped.
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    void decode(byte[] data, int width, int height) {
        if (!previewActive || decodeCallback == null) {
            return;
        }
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        }
        // This is called on the caller's thread, whereas the library calls back from a decoder
        // thread.
        decodeCallback.onDecoded(result);
    }
}
