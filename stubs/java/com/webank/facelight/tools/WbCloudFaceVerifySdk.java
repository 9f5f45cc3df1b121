// Stand-in for the WeBank cloud face-verify SDK. Face verification needs WeBank's service and a camera,
// which this machine has not: login always fails (wrong input as a parameter error, else no device),
// and a face check never passes.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    private static WbFaceError noDevice() {
        return new WbFaceError("WBFaceErrorDomainDevice", "no_device", "本机不支持刷脸",
                "face verify service and camera not available");
    }

    /** Reads "inputData" from the bundle and answers through the listener. */
    public void initSdk(Context context, Bundle bundle, WbCloudFaceVeirfyLoginListner listener) {
        // Both outcomes reach the listener before initSdk returns; the real SDK logs in over the
        // network and calls back later.
        Object in = bundle == null ? null : bundle.getSerializable("inputData");
        if (!(in instanceof InputData) || !((InputData) in).complete()) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "params",
                    "参数不完整", "inputData missing or has empty fields"));
        } else {
            listener.onLoginFailed(noDevice());
        }
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        // onFinish runs before this method returns, with all result fields null; the real SDK
        // calls it once its face-check screen finishes.
        listener.onFinish(new WbFaceVerifyResult(false, null, null, null, null, noDevice()));
    }

    public static class InputData implements Serializable {
        private final String faceId, orderNo, appId, version, nonce, userId, sign, keyLicence;
        private final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                         String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }

        boolean complete() {
            for (String s : new String[]{faceId, orderNo, appId, version, nonce, userId, sign, keyLicence}) {
                if (TextUtils.isEmpty(s)) return false;
            }
            return mode != null;
        }
    }
}
