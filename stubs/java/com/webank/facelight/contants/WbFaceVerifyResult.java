// Stand-in for the WeBank face-verify SDK's result object handed to WbCloudFaceVeirfyResultListener.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String sign, liveRate, similarity, userImageString;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String sign, String liveRate, String similarity,
                              String userImageString, WbFaceError error) {
        this.success = success;
        this.sign = sign;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.userImageString = userImageString;
        this.error = error;
    }

    public boolean isSuccess() { return success; }

    public String getSign() { return sign; }

    public String getLiveRate() { return liveRate; }

    public String getSimilarity() { return similarity; }

    /** Base64 of the face image taken. */
    public String getUserImageString() { return userImageString; }

    public WbFaceError getError() { return error; }
}
