/*
 * Shows the outcome of a liveness check, and its retry button returns to the main motion screen.
 * The hosting activity merges the result code and any cloud error code into this fragment's
 * arguments. On success, a nested ShowPicturesFragment shows the images that ImageManager holds.
 * On failure, the message comes from the cloud code when the helper has text for it, and otherwise
 * from the local result-code table.
 */
package com.norlabex.weishuo.motion.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.MotionActivity;
import com.norlabex.weishuo.motion.util.CloudInternalCodeHelper;
import com.sensetime.liveness.motion.ImageManager;

/**
 * 检测结果：成功时显示检测拍下的图片，失败时显示原因；可重新检测
 */
public class LivenessResultFragment extends AbstractBaseFragment {

    public LivenessResultFragment() {
        // MotionActivity 只往已有的参数里合并检测结果
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_liveness_result, container, false);
        setUpTitle(root, "检测结果");
        // A missing result code defaults to RESULT_CANCELED, which is 0. That value takes the
        // failure branch and, if there is no cloud text, maps to the generic internal-error
        // string.
        int resultCode = getArguments().getInt(MotionActivity.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED);
        TextView result = root.findViewById(R.id.txt_result);
        if (resultCode == Activity.RESULT_OK) {
            result.setText("检测成功");
            // Nothing is added when there are no images. The savedInstanceState check stops a
            // recreated fragment from adding a second picture fragment, because the child fragment
            // manager restores the earlier one itself.
            if (!ImageManager.getInstance().getImageResult().isEmpty() && savedInstanceState == null) {
                getChildFragmentManager().beginTransaction().replace(R.id.layout_pictures, new ShowPicturesFragment()).commit();
            }
        } else {
            // 云端有具体错误码时优先显示云端原因
            String cloud = CloudInternalCodeHelper.getCloudInternalCodeMessage(getContext(),
                    getArguments().getInt(MotionActivity.ARG_CLOUD_INGTERNAL_CODE, -1));
            // A null from the cloud helper falls back to the local table. For example, result code
            // 9 shows the timeout string.
            result.setText("检测失败：" + (cloud != null ? cloud : getString(getErrorMessageId(resultCode))));
        }
        // Retry reuses the back-press path, so both go to the main screen.
        root.findViewById(R.id.btn_retry).setOnClickListener(v -> onBackPress());
        return root;
    }

    /**
     * 检测界面返回的错误码对应的提示
     */
    private static int getErrorMessageId(int resultCode) {
        // Codes 2 and 3 share the camera message. Unlisted codes, such as 1, the range 15 to 19,
        // or anything above 22, get the generic internal-error string.
        switch (resultCode) {
            case 2:
            case 3:
                return R.string.error_camera;
            case 4:
                return R.string.license_file_not_found;
            case 5:
                return R.string.error_wrong_state;
            case 6:
                return R.string.license_expire;
            case 7:
                return R.string.error_package_name;
            case 8:
                return R.string.license_invalid;
            case 9:
                return R.string.timeout;
            case 10:
                return R.string.model_fail;
            case 11:
                return R.string.model_not_found;
            case 12:
                return R.string.error_api_key_secret;
            case 13:
                return R.string.model_expire;
            case 14:
                return R.string.error_server;
            case 20:
                return R.string.network_timeout;
            case 21:
                return R.string.invalid_arguments;
            case 22:
                return R.string.capability_not_supported;
            default:
                return R.string.error_other_internal_error;
        }
    }

    @Override
    public boolean onBackPress() {
        getMotionActivity().switchToMain();
        return true;
    }
}
