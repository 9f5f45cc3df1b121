/*
 * Start screen that launches motion liveness detection once the camera and external-storage write
 * permissions are held. A click on the liveness entry runs checkPermissions. That method either
 * starts detection at once or asks the system for the missing permissions.
 * onRequestPermissionsResult then updates the two permission flags and starts detection only when
 * both are granted. The flags are fields so that the state found before the request lasts until
 * the callback. Detection settings are read from PreferenceUtil when the intent is built, so
 * PreferenceUtil.init must already have run.
 */
package com.norlabex.weishuo.motion.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.MotionActivity;
import com.norlabex.weishuo.motion.util.PreferenceUtil;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.util.ArrayList;
import java.util.List;

public class StartPageFragment extends AbstractBaseFragment implements View.OnClickListener {
    private static final int PERMISSIONS_REQUEST_CODE = 10086;
    /**
     * Each flag holds DENIED or GRANTED. checkPermissions sets both flags before any request, and
     * the result callback overwrites only the ones the system reports on.
     */
    private int mCameraPermission = DENIED;
    private int mWritePermission = DENIED;
    /**
     * The values 0 and 1 let the callback turn a system result into a flag by adding GRANTED, and
     * pack both flags into a two-bit code.
     */
    public static final int DENIED = 0, GRANTED = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_page, container, false);
        rootView.findViewById(R.id.layout_interactive_liveness).setOnClickListener(this);
        rootView.findViewById(R.id.img_setting).setOnClickListener(this);
        return rootView;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_interactive_liveness:
                checkPermissions();
                return;
            case R.id.img_setting:
                ((MotionActivity) getActivity()).switchToSetting();
                return;
            default:
                return;
        }
    }
    private void checkPermissions() {
        // Before Android 6.0 permissions are granted at install time, so detection starts with no
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startDetectionActivity();
        } else {
            int hasWritePermission = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Stays null while nothing is missing, so a non-null list means a request is needed.
            // Write is added before camera, which fixes the order of the results in the callback.
            List<String> permissions = null;
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                mWritePermission = DENIED;
                permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                mWritePermission = GRANTED;
            }
            int hasCameraPermission = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                mCameraPermission = DENIED;
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(Manifest.permission.CAMERA);
            } else {
                mCameraPermission = GRANTED;
            }
            if (permissions != null) {
                // The request is asynchronous, so detection is started later from
                // onRequestPermissionsResult, not here.
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        PERMISSIONS_REQUEST_CODE);
            } else {
                mCameraPermission = GRANTED;
                mWritePermission = GRANTED;
                startDetectionActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Only one permission was requested, so the other flag keeps the GRANTED value set in
            // checkPermissions. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so GRANTED
            // plus a result gives 1 or 0.
            if (permissions.length == 1) {
                switch (permissions[0]) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        mWritePermission = GRANTED + grantResults[0];
                        break;
                    case Manifest.permission.CAMERA:
                        mCameraPermission = GRANTED + grantResults[0];
                        break;
                    default:
                        break;
                }
            } else if (grantResults.length == 2) {
                // Both permissions were requested in the order write, camera, so index 0 is write
                // and index 1 is camera.
                mWritePermission = GRANTED + grantResults[0];
                mCameraPermission = GRANTED + grantResults[1];
            }
            // The write flag sits in bit 1 and the camera flag in bit 0: 0 means both denied, 1
            // only camera granted, 2 only write granted, and 3 both granted. For example, write
            // granted and camera denied gives (1 << 1) + 0 = 2, which shows the camera message.
            switch ((mWritePermission << 1) + mCameraPermission) {
                case DENIED: {
                    Toast.makeText(getContext(), "请开启应用权限后使用，谢谢", Toast.LENGTH_LONG).show();
                    break;
                }
                case DENIED + 1:
                    Toast.makeText(getContext(), "SD卡读写权限检测失败，请检查应用权限设置", Toast.LENGTH_LONG).show();
                    break;
                case DENIED + 2: {
                    Toast.makeText(getContext(), "相机权限检测失败，请检查应用权限设置", Toast.LENGTH_LONG).show();
                    break;
                }
                case GRANTED + 2: {
                    startDetectionActivity();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void startDetectionActivity() {
        // Started through the host activity with request code 0, so the detection result reaches
        // the activity's onActivityResult rather than this fragment's.
        Intent intent = new Intent(getActivity(), MotionLivenessActivity.class);
        intent.putExtra("extra_difficulty", PreferenceUtil.getDifficulty());
        intent.putExtra("extra_voice", PreferenceUtil.isInteractiveLivenessVoiceOn());
        intent.putExtra("extra_sequences", PreferenceUtil.getSequence());
        getActivity().startActivityForResult(intent, 0);
    }

}
