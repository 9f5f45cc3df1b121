/*
 * Lets the user pick one of four scan options, then checks connectivity and asks for camera and
 * storage permissions where the platform needs them. It then launches the portrait or landscape
 * scan activity with mode, side and required-field extras. The chosen orientation is kept in a
 * field because, when a permission dialog is shown, the launch happens later in the permission
 * callback, and the scan type travels as that request's code. The scan's outcome comes back in
 * onActivityResult, which forwards a successful result's extras to ResultActivity and turns each
 * listed failure code into a toast.
 */
package com.norlabex.weishuo.idcard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlabex.weishuo.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; permission requests use the scan-type values below
     * instead.
     */
    private static final int REQUEST_CODE_SCAN = 2;
    private static final int REQUEST_CODE_RESULT = 1;
    /**
     * Scan types, also passed as the permission request code so onRequestPermissionsResult can
     * recover which scan to start.
     */
    private static final int SCAN_TYPE_DOUBLE_AUTO = 2;
    private static final int SCAN_TYPE_SINGLE_BACK = 1;
    private static final int SCAN_TYPE_SINGLE_FRONT = 0;
    /**
     * Orientation of the pending scan; set in onClick and read in startDetectActivity, which may
     * run only after the permission callback returns.
     */
    private boolean mRequestScreenlandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_idcard);
        findViewById(R.id.btn_scan_front_portrait).setOnClickListener(this);
        findViewById(R.id.btn_scan_back_portrait).setOnClickListener(this);
        findViewById(R.id.btn_scan_both_portrait).setOnClickListener(this);
        findViewById(R.id.btn_scan_both_landscape).setOnClickListener(this);
        TextView txtVersion = (TextView)findViewById(R.id.txt_version);
    }

    @Override
    public void onClick(View v) {

        // With no active network (null info) or a disconnected one, a toast is shown and nothing
        // starts; a network that is still connecting is let through.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            // Both two-sided buttons give the same scan type and differ only in the orientation
            // flag, which must be set before the permission check because the launch reads it.
            switch(v.getId()) {
                case R.id.btn_scan_back_portrait:
                    mRequestScreenlandscape = false;
                    checkPermissionToDetect(SCAN_TYPE_SINGLE_BACK);
                    break;
                case R.id.btn_scan_both_landscape:
                    mRequestScreenlandscape = true;
                    checkPermissionToDetect(SCAN_TYPE_DOUBLE_AUTO);
                    break;
                case R.id.btn_scan_both_portrait:
                    mRequestScreenlandscape = false;
                    checkPermissionToDetect(SCAN_TYPE_DOUBLE_AUTO);
                    break;
                case R.id.btn_scan_front_portrait:
                    mRequestScreenlandscape = false;
                    checkPermissionToDetect(SCAN_TYPE_SINGLE_FRONT);
                    break;
            }
        } else {
            Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPermissionToDetect(int type) {
        // Before API 23 permissions are granted at install time, so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stays null while nothing is missing, so null after both checks means both
            // permissions are already held.
            List<String> unauthorizedPermissions = null;
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                unauthorizedPermissions = new ArrayList<>();
                unauthorizedPermissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (unauthorizedPermissions == null) {
                    unauthorizedPermissions = new ArrayList<>();
                }
                unauthorizedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (unauthorizedPermissions != null) {
                String[] permissions = new String[unauthorizedPermissions.size()];
                unauthorizedPermissions.toArray(permissions);
                // The scan type doubles as the request code; the scan then starts from
                // dealPermissionsResult, not here.
                requestPermissions(permissions, type);
            } else {
                startDetectActivity(type);
            }
        } else {
            startDetectActivity(type);
        }
    }

    private void startDetectActivity(int type) {
        // Both classes are bare IdCardActivity subclasses, so the flag only decides which one
        // starts.
        Intent intent = new Intent(this, mRequestScreenlandscape ? LandscapeScanActivity.class : PortraitScanActivity.class);
        switch (type) {
            case SCAN_TYPE_SINGLE_FRONT:
                /** 单面识别，识别正面，需检测所有字段 */
                intent.putExtra("extra_scan_mode", 1);
                // Front and back use side values 1 and 2; the two-sided mode below passes 0 for
                // side.
                intent.putExtra("extra_scan_side", 1);
                intent.putExtra("extra_key_require", 63);
                break;
            case SCAN_TYPE_SINGLE_BACK:
                /** 单面识别，识别背面，不需检测人脸，需检测所有字段 */
                intent.putExtra("extra_scan_mode", 1);
                intent.putExtra("extra_scan_side", 2);
                intent.putExtra("extra_key_require", 192);
                break;
            case SCAN_TYPE_DOUBLE_AUTO:
                /** 双面识别，各识别一次，须检测所有字段 */
                intent.putExtra("extra_scan_mode", 2);
                intent.putExtra("extra_scan_side", 0);
                // 255 equals 63 | 192, the front and back require values combined.
                intent.putExtra("extra_key_require", 255);
                break;
        }
        // Uses REQUEST_CODE_SCAN so onActivityResult handles the outcome by its result code.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from ResultActivity needs no handling; only the scan's request reaches the
        // switch below.
        if (requestCode == REQUEST_CODE_RESULT) {
            return;
        }
        switch (resultCode) {

            case RESULT_OK: {
                // Copies the scan's returned intent, extras included, and retargets it so
                // ResultActivity reads the same extra keys.
                Intent intent = new Intent(data);
                intent.setClass(this, ResultActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RESULT);
                break;
            }
            case RESULT_CANCELED: {
                Toast.makeText(this, R.string.canceled, Toast.LENGTH_LONG).show();
                break;
            }
            // Each numbered code maps to its own message; codes not listed here fall to default
            // and show nothing.
            case 4: {
                Toast.makeText(this, R.string.license_file_not_found, Toast.LENGTH_LONG).show();
                break;
            }
            case 8: {
                Toast.makeText(this, R.string.license_invalid, Toast.LENGTH_LONG).show();
                break;
            }
            case 6: {
                Toast.makeText(this, R.string.license_expire, Toast.LENGTH_LONG).show();
                break;
            }
            case 7: {
                Toast.makeText(this, R.string.error_package_name, Toast.LENGTH_LONG).show();
                break;
            }
            case 12: {
                Toast.makeText(this, R.string.error_api_key_secret, Toast.LENGTH_LONG).show();
                break;
            }
            case 14: {
                Toast.makeText(this, R.string.error_server, Toast.LENGTH_LONG).show();
                break;
            }
            case 9: {
                Toast.makeText(this, R.string.timeout, Toast.LENGTH_LONG).show();
                break;
            }
            case 10: {
                Toast.makeText(this, R.string.model_fail, Toast.LENGTH_LONG).show();
                break;
            }
            case 5: {
                Toast.makeText(this, R.string.error_wrong_state, Toast.LENGTH_LONG).show();
                break;
            }
            case 11: {
                Toast.makeText(this, R.string.model_not_found, Toast.LENGTH_LONG).show();
                break;
            }
            case 13: {
                Toast.makeText(this, R.string.model_expire, Toast.LENGTH_LONG).show();
                break;
            }
            case 20: {
                Toast.makeText(this, R.string.network_timeout, Toast.LENGTH_LONG).show();
                break;
            }
            case 21: {
                Toast.makeText(this, R.string.invalid_arguments, Toast.LENGTH_LONG).show();
                break;
            }
            // Codes 2 and 3 share the camera error that is also shown when a permission is
            // refused.
            case 2:
            case 3: {
                Toast.makeText(this, R.string.error_camera, Toast.LENGTH_LONG).show();
                break;
            }
            case 22: {
                Toast.makeText(this, R.string.capability_not_supported, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the three scan-type codes are handled; any other request code goes straight to the
        // superclass call.
        switch (requestCode) {
            case SCAN_TYPE_DOUBLE_AUTO:
            case SCAN_TYPE_SINGLE_BACK:
            case SCAN_TYPE_SINGLE_FRONT:
                dealPermissionsResult(requestCode, grantResults);
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void dealPermissionsResult(int type, int[] permissionsResult) {
        // One refused permission is enough to abort with the camera error; an empty result array
        // skips the loop and starts the scan.
        for (int permissionResult : permissionsResult) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.error_camera, Toast.LENGTH_LONG).show();
                return;
            }
        }
        startDetectActivity(type);
    }

}
