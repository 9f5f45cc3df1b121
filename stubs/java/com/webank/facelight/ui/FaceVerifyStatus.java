// Stand-in for the WeBank face-verify SDK's FaceVerifyStatus (only its Mode enum is used).
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode { REFLECTION }
}
