/*
 * Stand-in for the code-scanner library's CodeScannerView, which is not served here. The camera is
 * the device stood in for: a frame reaches this view as a camera gives it, through previewFrame.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    CodeScanner scanner;

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A camera preview frame, luminance plane first (NV21). */
    public void previewFrame(byte[] data, int width, int height) {
        if (scanner != null) {
            scanner.decode(data, width, height);
        }
    }
}
