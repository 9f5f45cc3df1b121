// Stand-in for SenseTime OCR's IdCardSource: what kind of original a scanned ID-card image came from.
package com.sensetime.senseid.sdk.ocr.id;

public enum IdCardSource {
    NORMAL, PHOTOCOPY, PS, REVERSION, OTHER
}
