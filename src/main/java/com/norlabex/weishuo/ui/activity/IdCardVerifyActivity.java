/*
 * Lets a signed-in user bind a real name and ID number to a captured face image, then submit both
 * to the backend. Tapping the face area starts a chain of asynchronous calls: a type "1" signature
 * request, a face-id request, a type "2" signature request, and then the cloud face-verify SDK,
 * which returns the user's face image on success. Tapping the face image instead opens a motion
 * liveness screen, whose first image and result file are checked against the identity server. Both
 * paths share faceUrl and isVerifyFace, and the submit button needs both to be set before it
 * uploads the saved image and posts the identity record. On start, any existing record is fetched,
 * and if it already has a face path the form is locked.
 */
package com.norlabex.weishuo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.FcaeIDBean;
import com.norlabex.weishuo.bean.ResulrBean;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.entity.FaceEntity;
import com.norlabex.weishuo.entity.IdCardEntity;
import com.norlabex.weishuo.entity.IdcardVerifyEntity;
import com.norlabex.weishuo.idcard.PortraitScanActivity;
import com.norlabex.weishuo.motion.util.PreferenceUtil;
import com.norlabex.weishuo.ui.base.WSBaseActivity;
import com.norlabex.weishuo.utils.GenerateString;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ProgressUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.luck.picture.lib.permissions.RxPermissions;
import com.meis.base.mei.entity.Result;
import com.sensetime.liveness.motion.ImageManager;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxRegTool;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardVerifyActivity extends WSBaseActivity {
    /**
     * Intent extra keys for a scan result. onActivityResult reads back only the name and number
     * keys, and puts them into the two text fields.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_SEX = "extra_sex";
    public static final String EXTRA_NATION = "extra_nation";
    public static final String EXTRA_BIRTHDAY = "extra_birthday";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_NUMBER = "extra_number";
    /**
     * Request codes for the liveness screen and the ID scan screen. onActivityResult treats a face
     * request with RESULT_OK on its own and otherwise switches on the result code, so 0x333 has to
     * differ from every result code handled there (-1, 0 and 2 to 22).
     */
    private static final int REQUEST_CODE_FACE = 0x333;
    private static final int REQUEST_CODE_SCAN = 0x222;
    EditText tvName;
    EditText tvNum;
    ImageView ivFace;
    TextView tvIdentify;
    TextView tvSub;
    /**
     * Face image location. It starts empty, becomes a local file path after a capture, is set to a
     * server path by initData, and is set to null at the start of every cloud-verify result.
     * Submission requires it to be non-empty.
     */
    String faceUrl = "";
    LinearLayout faceLayout;
    /**
     * Set true once the standalone ID-number check in stIdcardVerify succeeds.
     */
    private boolean isVerifyIdcard = false;
    /**
     * Set true only after a face check passes, either in the SDK's onFinish or when the liveness
     * score reaches the threshold. Submission needs it true.
     */
    private boolean isVerifyFace = false;

    /**
     * Both endpoints are read from system properties when the activity is constructed. A property
     * that is not set falls back to the given default.
     */
    private String idcard_verify_url = System.getProperty("visioncloud.idnumber", "https://v2-auth-api.visioncloudapi.com/validity/idnumber_verification");
    private String face_url_verify_url = System.getProperty("visioncloud.liveness", "https://v2-auth-api.visioncloudapi.com/identity/liveness_idnumber_verification/stateless");


    /**
     * Binds the views and the three click handlers. Nothing is sent from here until the user taps
     * something.
     */
    @Override
    protected void initView() {
        // Has to run before startDetectionActivity reads the difficulty, voice and sequence
        // settings.
        PreferenceUtil.init(this);
        tvName = findViewById(R.id.tv_name);
        tvNum = findViewById(R.id.tv_number);
        ivFace = findViewById(R.id.iv_face);
        tvIdentify = findViewById(R.id.tv_identify);
        tvSub = findViewById(R.id.tv_sub);
        // Submit runs only when both text fields are filled and a face has already been verified.
        // Otherwise it shows a toast and sends nothing.
        tvSub.setOnClickListener(v -> {
            String name = tvName.getText().toString();
            String idNum = tvNum.getText().toString();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
                ToastUtil.showToast("身份证信息不能为空");
                return;
            }
            if (!TextUtils.isEmpty(faceUrl) && isVerifyFace) {
                // Disabled so that repeated taps cannot start a second upload. Every failure
                // callback in submitIdcardAndFace and submitData turns it back on.
                tvSub.setEnabled(false);
                submitIdcardAndFace();
            } else {
                ToastUtil.showToast("人脸未识别");
            }
        });
        faceLayout = findViewById(R.id.face_layout);
        // Starts the cloud face-verify chain. It checks the fields and the ID-number format first,
        // then creates a new nonce and order number for this attempt, so a retry never reuses
        // them.
        faceLayout.setOnClickListener(v -> {
            String name = tvName.getText().toString();
            String idNum = tvNum.getText().toString();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
                ToastUtil.showToast("请填写身份信息");
                return;
            }
            if (!RxRegTool.isIDCard(idNum)) {
                ToastUtil.showToast("请输入正确的身份号码");
                return ;
            }
            //人脸识别
            user_id = UserInfo.getInstance().getUid();
            // The same 32-digit nonce goes into the signature request, the face-id request and the
            // SDK input data, so it must stay unchanged until the SDK finishes.
            nonce = getRandomNum(32);
            // The current millisecond time, prefixed, gives each tap a distinct order number.
            orderNo = "android" + System.currentTimeMillis();
            // Every lowercase x becomes uppercase, so "11010119900101123x" becomes
            // "11010119900101123X". The result is written back to the field because
            // okHttpGetFaceID reads the field, not this local copy.
            if (idNum.contains("x")) {
                idNum = idNum.replace('x', 'X');
                tvNum.setText(idNum);
            }
            // The dialog stays up until one of the terminal callbacks in the chain dismisses it,
            // whether success or failure.
            ProgressUtils.show_dialog(IdCardVerifyActivity.this);
            getWBSDKSign("1");
        });
        // The alternative path: a local motion-liveness capture, checked afterwards by
        // verifyIdentityAndFace.
        ivFace.setOnClickListener(v -> {
            jumpFaceVerify();
        });
    }
    /**
     * Per-attempt values set by the face-layout click. They are read later by okHttpGetFaceID and
     * openCloudFaceService.
     */
    private String nonce;
    private String orderNo;
    private String user_id;
    /**
     * The app id is sent in both signature requests and the face-id request. keyLicence is passed
     * only into the SDK input data.
     */
    private String app_id = "YOUR_WEBANK_APP_ID";
    private String secret = "YOUR_WEBANK_SECRET";
    private String keyLicence = "YOUR_WEBANK_KEY_LICENCE";
    /**
     * Filled by getWBSDKSign. signTicket comes from a type "1" request and nonceTicket from a type
     * "2" request, and both are cleared at the start of every response.
     */
    private String signTicket = null;
    private String nonceTicket = null;
    /**
     * Holds the face-id result from okHttpGetFaceID. The type "2" branch of getWBSDKSign reads its
     * faceId, so it has to be set before that request is made.
     */
    private ResulrBean resulrBean = null;
    /**
     * One shared secure generator for all nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Builds a string of num_digit decimal digits, each drawn from 0 to 9. A count of 3 could give
     * "407", and a count of 0 gives an empty string. Leading zeros are kept because digits are
     * appended as characters.
     */
    private String getRandomNum(int num_digit) {
        String str = "";
        for(int i = 0;i < num_digit;i++)
        {
            int a = RANDOM.nextInt(10);
            str += String.valueOf(a);
        }
        return str;
    }

    /**
     * Asks the backend for a signature of the given type. A "1" response carries the ticket for
     * the face-id request and moves on to okHttpGetFaceID. A "2" response carries the ticket for
     * the SDK and moves on to openCloudFaceService. So one face check calls this twice, with
     * okHttpGetFaceID in between.
     */
    private void getWBSDKSign(final String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wbappid", app_id);
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("version", "1.0.0");
        params.put("nonceStr", nonce);
        params.put("type", type);
        HttpUtils.getWBSignmap(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressUtils.dismissDialog();
                ToastUtil.showToast("获取签名腾讯签名失败");
                signTicket = null;
            }
            @Override
            public void onResponse(String response, int id) {
                // Both tickets are cleared first, so a failed response never leaves an older
                // ticket in place.
                signTicket = null;
                nonceTicket = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int code = jsonObject.getInt("retCode");
                    if (code == 200) {
                        if(type.equals("1")){
                            signTicket = jsonObject.getString("data");
                            okHttpGetFaceID(FaceVerifyStatus.Mode.REFLECTION,signTicket);
                        }else{
                            nonceTicket = jsonObject.getString("data");

                            // Reaching here requires resulrBean to be non-null, which
                            // okHttpGetFaceID guarantees before it asks for type "2".
                            if(!resulrBean.faceId.isEmpty()) {
                                openCloudFaceService(FaceVerifyStatus.Mode.REFLECTION, app_id,
                                        orderNo, nonceTicket, resulrBean.faceId);
                            }else{
                                ProgressUtils.dismissDialog();
                                ToastUtil.showToast("faceID为空，请重试～");
                            }
                        }

                    } else {
                        // A retCode other than 200 ends the chain, and the server's message is
                        // shown.
                        ProgressUtils.dismissDialog();
                        signTicket = null;
                        nonceTicket = null;
                        ToastUtil.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or lacks retCode or data, also ends the
                    // chain, with only the dialog dismissed.
                    e.printStackTrace();
                    ProgressUtils.dismissDialog();
                }
            }
        });
    }

    /**
     * Posts the order, name, ID number, user id, nonce and signature as a JSON body, and reads
     * back a face id. Name and number are trimmed from the live fields. On code "0" with a
     * non-empty faceId it continues with getWBSDKSign("2"). Every other outcome dismisses the
     * dialog and shows the reason.
     */
    private void okHttpGetFaceID(final FaceVerifyStatus.Mode mode, String signValue) {
        HashMap<String, Object> kv = new HashMap<>();
        kv.put("webankAppId", app_id);
        kv.put("orderNo", orderNo);
        kv.put("name", tvName.getText().toString().trim());
        kv.put("idNo", tvNum.getText().toString().trim());
        kv.put("userId", user_id);
        kv.put("nonce", nonce);
        kv.put("version", "1.0.0");
        kv.put("sign", signValue);

        // A new client is built for each call, and no timeouts are set here.
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json");
        Gson gson = new Gson();
        String json = gson.toJson(kv);
        RequestBody requestBody  = FormBody.create(JSON, json);
        // A system property can replace the default face-id endpoint.
        String faceIdUrl = System.getProperty("webank.getfaceid", "https://idasc.webank.com/api/server/getfaceid");
        Request request = new Request.Builder().url(faceIdUrl).post(requestBody).addHeader("content-type", "application/json").build();
        // enqueue runs both callbacks on an OkHttp worker thread. That is why each callback posts
        // its UI work to a main-looper Handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TAG", "faceId请求失败:" + e.getMessage());
                new Handler(Looper.getMainLooper()).post(() -> {
                    ProgressUtils.dismissDialog();
                    Toast.makeText(IdCardVerifyActivity.this,"登录异常(faceId请求失败:" + e.getMessage()+")",Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for logging and
                // parsing.
                String result = response.body().string();
                Log.d("result",result);
                // An empty body makes Gson return null, which the null check below handles.
                FcaeIDBean getFaceIdResponse = new Gson().fromJson(result, new TypeToken<FcaeIDBean>(){}.getType());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != getFaceIdResponse) {
                            // Only the string "0" counts as success. A missing code falls into the
                            // failure branch, and resulrBean is reset there.
                            if (null != getFaceIdResponse.code && getFaceIdResponse.code.equals("0")) {
                                resulrBean = getFaceIdResponse.result;
                                if (null != resulrBean) {
                                    final String faceId = resulrBean.faceId;
                                    if (!TextUtils.isEmpty(faceId)) {
                                        Log.d("TAG","faceId请求成功:" + faceId);
                                        getWBSDKSign("2");
                                    } else {
                                        ProgressUtils.dismissDialog();
                                        Log.e("TAG","faceId为空");
                                        Toast.makeText(IdCardVerifyActivity.this,"登录异常(faceId为空)",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ProgressUtils.dismissDialog();
                                    resulrBean = null;
                                    Log.e("TAG","faceId请求失败:getFaceIdResponse result is null.");
                                    Toast.makeText(IdCardVerifyActivity.this,"登录异常(faceId请求失败:getFaceIdResponse result is null)",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                resulrBean = null;
                                ProgressUtils.dismissDialog();
                                Log.e("TAG","faceId请求失败:code="+getFaceIdResponse.code+"msg="+getFaceIdResponse.msg);
                                Toast.makeText(IdCardVerifyActivity.this,"登录异常(faceId请求失败:code="+getFaceIdResponse.code+"msg="+getFaceIdResponse.msg+")",Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            ProgressUtils.dismissDialog();
                            Log.e("TAG","faceId请求失败:getFaceIdResponse is null.");
                            Toast.makeText(IdCardVerifyActivity.this,"登录异常(faceId请求失败:getFaceIdResponse is null)",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Packs the face id, order, app id, nonce, user id, the type "2" ticket (passed in as sign),
     * the mode and the licence into the SDK input. It logs in to the SDK, then starts face
     * capture. onFinish gets a Base64 face image on success, and this method saves it as the file
     * that submission later uploads.
     */
    public void openCloudFaceService(FaceVerifyStatus.Mode mode, String appId, String order, String sign,  String faceId) {
        Log.d("TAG", "openCloudFaceService");
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                faceId,
                order,
                appId,
                "1.0.0",
                nonce,
                user_id,
                sign,
                mode,
                keyLicence);
        final Bundle bundle = new Bundle();
        //用于设置用户的登录信息。用户的登录信息，交易才能进行。
        bundle.putSerializable("inputData", inputData);
        // 用于设置交易返回页是否直接调用SDK内部逻辑
        // 展示交易成功页面。
        bundle.putBoolean("showSuccessPage", true);
        // 用于设置交易返回页是否直接调用SDK内部逻辑
        // 展示交易失败页面。
        bundle.putBoolean("showFailPage", true);
        // 用于设置人脸识别UI界面的提示选择
        bundle.putString("colorMode", "black");
        // 用于设置是否需要上传录像
        bundle.putBoolean("videoUpload", true);
        //设置是否启用活体检测中闭眼检测
        bundle.putBoolean("enableCloseEyes", false);
        //true: 播放语音， false：不播放语音
        bundle.putBoolean("playVoice", true);
        // 用于设置比对类型
        bundle.putString("compareType", "idCard");

        // 日志开关
        bundle.putBoolean("isEnableLog", true);
        Log.d("TAG", "WbCloudFaceVerifySdk initSdk");
        // initSdk logs in first. Face capture can begin only inside onLoginSuccess.
        WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                Log.i("TAG", "onLoginSuccess");
// 登录成功后调起刷脸流程
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(IdCardVerifyActivity.this, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        // The dialog is dismissed and faceUrl cleared before the result is
                        // examined. Any failure therefore leaves faceUrl null, and the submit
                        // click reports that no face was recognised.
                        ProgressUtils.dismissDialog();
                        faceUrl = null;
                        if (wbFaceVerifyResult != null) {
                            if (wbFaceVerifyResult.isSuccess()) {
                                Log.d("TAG", "刷脸成功! liveRate=" + wbFaceVerifyResult.getLiveRate() +
                                        "; similarity=" + wbFaceVerifyResult.getSimilarity());
                                ProgressUtils.dismissDialog();
                                ToastUtil.showToast("人脸与身份信息认证成功");
                                // The SDK returns the captured face as a Base64 string, which is
                                // decoded to JPEG or PNG bytes for the image view.
                                byte[] decode = Base64.decode(wbFaceVerifyResult.getUserImageString(), Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                Bitmap faceBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                ivFace.setImageBitmap(faceBitmap);
                                // The same path used by the liveness path. A later capture
                                // overwrites the earlier file.
                                faceUrl = RxFileTool.getSDCardPath() + "face_identity";
                                // The file is written on an IO thread, so the label and flag below
                                // are updated before the write has finished.
                                Observable
                                        .just(decode)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io())
                                        .subscribe(bytes -> {
                                            getFileByBytes(decode,faceUrl);//保存图片
                                        });
                                // faceUrl was just set, so this always shows the verified label.
                                tvIdentify.setText(TextUtils.isEmpty(faceUrl) ? "未识别" : "已认证");
                                isVerifyFace = true;
                                // Locks the face area so that a verified face cannot be replaced
                                // without reopening the screen.
                                faceLayout.setEnabled(false);

                            } else {
                                WbFaceError error = wbFaceVerifyResult.getError();
                                if (error != null) {
                                    Log.d("TAG", "刷脸失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() +
                                            ";reason=" + error.getReason());
                                    // For a comparison failure the live and similarity scores are
                                    // logged as well, which helps tell a poor match from a
                                    // liveness failure.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")){
                                        Log.d("TAG", "对比失败，liveRate=" + wbFaceVerifyResult.getLiveRate() +
                                                "; similarity=" + wbFaceVerifyResult.getSimilarity());
                                    }
                                    Toast.makeText(IdCardVerifyActivity.this, "刷脸失败!" + error.getDesc(), Toast.LENGTH_LONG).show();
                                } else {
                                    Log.e("TAG", "sdk返回error为空！");
                                    Toast.makeText(IdCardVerifyActivity.this, "sdk返回error为空！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Log.e("TAG", "sdk返回结果为空！");
                            Toast.makeText(IdCardVerifyActivity.this, "sdk返回结果为空！", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("TAG", "更新userId");
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i("TAG", "onLoginFailed!");
                ProgressUtils.dismissDialog();
                if (error != null) {
                    Log.d("TAG", "登录失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() +
                            ";reason=" + error.getReason());
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        Toast.makeText(IdCardVerifyActivity.this, "传入参数有误！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IdCardVerifyActivity.this, "登录刷脸sdk失败！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("TAG", "sdk返回error为空！");
                }
            }
        });
    }

    /**
     * Posts a name and ID number with an Authorization header built by GenerateString. On success
     * it locks both fields and goes straight to the liveness capture. An empty response is ignored
     * and shows no toast.
     */
    private void stIdcardVerify(String name, String idcardNum) {
        HttpUtils.post()
                .url(idcard_verify_url)
                .addHeader("Authorization", GenerateString.getHeaderParam())
                .addParams("name", name)
                .addParams("idnumber", idcardNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast("身份证信息验证失败，请重新输入");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            IdcardVerifyEntity verifyEntity = ParseJsonUtils.parseData(response, IdcardVerifyEntity.class);
                            // Both conditions are needed: code 1000 and validity true. A
                            // well-formed reply that says the number is invalid shows the same
                            // message as a network error.
                            if (verifyEntity.code == 1000 && verifyEntity.validity) {
                                //身份证信息验证成功，进行人脸识别
                                isVerifyIdcard = true;
                                tvName.setEnabled(false);
                                tvNum.setEnabled(false);
                                ToastUtil.showToast("身份证信息验证成功，进行人脸识别");
                                jumpFaceVerify();
                            } else {
                                ToastUtil.showToast("身份证信息验证失败，请重新输入");
                            }
                        }
                    }
                });
    }

    /**
     * Sends the liveness result file, with the current field values, to the liveness and ID-number
     * endpoint. It sets isVerifyFace only when the reply has code 1000 and a score of at least
     * 0.4.
     */
    private void verifyIdentityAndFace() {
        //上传活体检测结果，验证人脸与身份信息
        String faceFilePath = "";
        try {
           // Any failure to resolve the app's external files directory leaves the path empty, and
           // the check below stops early.
           faceFilePath = new File(getExternalFilesDir("protobuf"), "motion_liveness_result_protobuf").getAbsolutePath();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(faceFilePath)) {
            ToastUtil.showToast("人脸识别失败，请重新识别");
            return;
        }
        HttpUtils.postIdentityFile(face_url_verify_url,
                faceFilePath,
                tvName.getText().toString(),
                tvNum.getText().toString(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure clears the flag, so an earlier success cannot be
                        // submitted after a failed recheck.
                        isVerifyFace = false;
                        ToastUtil.showToast("人脸与身份信息认证失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Cleared before the reply is parsed. Only the score branch below sets it
                        // again.
                        isVerifyFace = false;
                        if (!TextUtils.isEmpty(response)) {
                            FaceEntity faceEntity = ParseJsonUtils.parseData(response, FaceEntity.class);
                            // 3003 and 3004 report a name and number mismatch and an invalid
                            // number. Other codes besides 1000 fall through without a toast.
                            if (faceEntity.code == 3003) {
                                ToastUtil.showToast("姓名与身份证号不匹配");
                            } else if (faceEntity.code == 3004) {
                                ToastUtil.showToast("身份证号无效");
                            } else if (faceEntity.code == 1000) {
                                //匹配度
                                float verify_score = 0;
                                try {
                                    // A missing or non-numeric score leaves 0. For example, "abc"
                                    // becomes 0 and is rejected by the check below.
                                    verify_score = Float.parseFloat(faceEntity.verification_score);
                                } catch (Exception e) {
                                }
                                // A score of "0.52" parses to 0.52 and passes. A score of "0.39"
                                // fails and asks the user to capture again.
                                if (verify_score >= 0.4) {
                                    ToastUtil.showToast("人脸与身份信息认证成功");
                                    // faceUrl was set just before this check was made, so the
                                    // verified label is shown.
                                    tvIdentify.setText(TextUtils.isEmpty(faceUrl) ? "未识别" : "已认证");
                                    isVerifyFace = true;
                                    faceLayout.setEnabled(false);
                                } else {
                                    ToastUtil.showToast("人脸与身份证头像差异较大，请重新识别");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The first of two requests. It uploads the saved face file and passes the server's returned
     * path to submitData, which records the identity. Every failure re-enables the submit button
     * that the click handler disabled.
     */
    private void submitIdcardAndFace() {
        ProgressUtils.show_dialog(IdCardVerifyActivity.this);
        // Read before the upload starts, so edits made while it runs do not change what is
        // submitted.
        String name = tvName.getText().toString();
        String idcardNum = tvNum.getText().toString();
        HttpUtils.fileUpload(faceUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressUtils.dismissDialog();
                ToastUtil.showToast("上传失败");
                tvSub.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                // On success the result data is the uploaded file's server path, which becomes
                // facePath in the identity record.
                Result result = ParseJsonUtils.parseDataToResult(response, String.class);
                if (result.isOk()) {
                    String data = (String) result.data;
                    submitData(name, idcardNum, data);
                } else {
                    ProgressUtils.dismissDialog();
                    ToastUtil.showToast(IdCardVerifyActivity.this, result.message);
                    tvSub.setEnabled(true);
                }
            }
        });
    }

    /**
     * Posts the user id, name, number and uploaded face path as JSON. On success it copies the
     * face path and the field values into the UserInfo singleton and closes the screen.
     */
    private void submitData(String name, String idcardNum, String url) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("realName", name);
        params.put("idNumber", idcardNum);
        params.put("facePath", url);
        Gson gson = new Gson();
        HttpUtils.postIdCardInfo(gson.toJson(params), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressUtils.dismissDialog();
                ToastUtil.showToast("认证失败");
                tvSub.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                // Dismissed before the result is checked, because both branches end the request.
                ProgressUtils.dismissDialog();
                Result result = ParseJsonUtils.parseDataToResult(response, String.class);
                if (!result.isOk()) {
                    ToastUtil.showToast(IdCardVerifyActivity.this, result.message);
                    tvSub.setEnabled(true);
                    return;
                }
                UserInfo.getInstance().setFacePath(url);
                ToastUtil.showToast("认证成功");
                // Identifier and real name are taken from the fields again, not from the
                // parameters, so they match what is shown on screen.
                UserInfo.getInstance().setIdentifier(tvNum.getText().toString());
                UserInfo.getInstance().setRealName(tvName.getText().toString());
                finish();
            }
        });
    }

    //人脸识别集成
    private void jumpFaceVerify() {
        // Opens the liveness screen only if the camera and storage request is granted. A refusal
        // just shows a toast, and the user can tap again.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        startDetectionActivity();
                    } else {
                        ToastUtil.showToast("请允许相机，存储权限~");
                    }
                });

    }
    /**
     * Passes the stored difficulty, voice and sequence settings to the liveness screen. Its result
     * comes back to onActivityResult under REQUEST_CODE_FACE.
     */
    private void startDetectionActivity() {
        final Intent intent = new Intent(IdCardVerifyActivity.this, MotionLivenessActivity.class);
        intent.putExtra("extra_difficulty", PreferenceUtil.getDifficulty());
        intent.putExtra("extra_voice", PreferenceUtil.isInteractiveLivenessVoiceOn());
        intent.putExtra("extra_sequences", PreferenceUtil.getSequence());
        startActivityForResult(intent, REQUEST_CODE_FACE);
    }

    /**
     * Handles the liveness and scan results. For example, a face request with RESULT_OK goes to
     * the REQUEST_CODE_FACE case; a scan request with RESULT_OK (-1) goes to the RESULT_OK case;
     * and a face request returning code 4 shows the licence-file message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 人脸识别成功时走 REQUEST_CODE_FACE 分支，其余按结果码处理
        switch (requestCode == REQUEST_CODE_FACE && resultCode == RESULT_OK ? REQUEST_CODE_FACE : resultCode) {
            // Reached by a RESULT_OK that is not a face result, such as from the ID scan, and
            // fills the name and number fields from the scan extras.
            case RESULT_OK:
                //身份证扫描
                if (data != null) {
                    tvName.setText(data.getStringExtra(EXTRA_NAME));
                    tvNum.setText(data.getStringExtra(EXTRA_NUMBER));
                }
                break;
            // RESULT_CANCELED is 0 for any request, so a cancelled scan and a cancelled liveness
            // capture both show this message.
            case RESULT_CANCELED:
                Toast.makeText(IdCardVerifyActivity.this, R.string.canceled, Toast.LENGTH_LONG).show();
                break;
            // Takes the first captured image, shows it, saves it in the background to the same
            // face path, and sends the liveness result for checking. With no images it stops and
            // asks the user to retry.
            case REQUEST_CODE_FACE:
                //人脸识别
                if (ImageManager.getInstance().getImageResult() == null ||
                        ImageManager.getInstance().getImageResult().size() < 1) {
                    ToastUtil.showToast("人脸识别失败，请重新识别");
                    return;
                }
                // Only the first image is used. The size check above ensures there is at least
                // one.
                byte[] bytes = ImageManager.getInstance().getImageResult().get(0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                ivFace.setImageBitmap(bitmap);
                faceUrl = RxFileTool.getSDCardPath() + "face_identity";
                Observable
                        .just(bytes)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(bytes1 -> {
                            getFileByBytes(bytes, faceUrl);//保存图片
                        });
                //上传活体检测结果，验证人脸与身份信息
                verifyIdentityAndFace();
                break;
            // The remaining result codes from the liveness screen are mapped to string resources;
            // codes 2 and 3 share the camera error message.
            case 2:
            case 3:
                Toast.makeText(IdCardVerifyActivity.this, R.string.error_camera, Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(IdCardVerifyActivity.this, R.string.license_file_not_found, Toast.LENGTH_LONG).show();
                break;
            case 5:
                Toast.makeText(IdCardVerifyActivity.this, R.string.error_wrong_state, Toast.LENGTH_LONG).show();
                break;
            case 6:
                Toast.makeText(IdCardVerifyActivity.this, R.string.license_expire, Toast.LENGTH_LONG).show();
                break;
            case 7:
                Toast.makeText(IdCardVerifyActivity.this, R.string.error_package_name, Toast.LENGTH_LONG).show();
                break;
            case 8:
                Toast.makeText(IdCardVerifyActivity.this, R.string.license_invalid, Toast.LENGTH_LONG).show();
                break;
            case 9:
                Toast.makeText(IdCardVerifyActivity.this, R.string.timeout, Toast.LENGTH_LONG).show();
                break;
            case 10:
                Toast.makeText(IdCardVerifyActivity.this, R.string.model_fail, Toast.LENGTH_LONG).show();
                break;
            case 11:
                Toast.makeText(IdCardVerifyActivity.this, R.string.model_not_found, Toast.LENGTH_LONG).show();
                break;
            case 12:
                Toast.makeText(IdCardVerifyActivity.this, R.string.error_api_key_secret, Toast.LENGTH_LONG).show();
                break;
            case 13:
                Toast.makeText(IdCardVerifyActivity.this, R.string.model_expire, Toast.LENGTH_LONG).show();
                break;
            case 14:
                Toast.makeText(IdCardVerifyActivity.this, R.string.error_server, Toast.LENGTH_LONG).show();
                break;
            case 20:
                Toast.makeText(IdCardVerifyActivity.this, R.string.network_timeout, Toast.LENGTH_LONG).show();
                break;
            case 21:
                Toast.makeText(IdCardVerifyActivity.this, R.string.invalid_arguments, Toast.LENGTH_LONG).show();
                break;
            case 22:
                Toast.makeText(IdCardVerifyActivity.this, R.string.capability_not_supported, Toast.LENGTH_LONG).show();
                break;
            // Any result code not listed here is ignored without a message.
            default:
                break;
        }


    }

    /**
     * Writes the whole byte array to filePath, replacing any existing file. Errors are printed and
     * swallowed, so the caller gets no sign that the write failed.
     */
    public static void getFileByBytes(byte[] bytes, String filePath) {// 根据byte数组，生成文件
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists() && dir.isDirectory()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            // FileOutputStream opens the file for writing from the start, which truncates any
            // earlier face image.
            file = new File(filePath);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream also closes the file stream under it. The second close
            // then finds it already closed, which FileOutputStream accepts.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Layout inflated by the base activity for this screen.
     */
    @Override
    protected int layoutResId() {
        return R.layout.activity_idcard_verify;
    }

    /**
     * Loads the user's saved ID record when the screen opens. A record that has a face path is
     * treated as already verified: the form is locked and the submit button hidden.
     */
    @Override
    protected void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.getUserIdCardDetail(params, new StringCallback() {
            // A failed request leaves the empty form in place, so the user can still verify.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Result result = ParseJsonUtils.parseDataToResult(response, IdCardEntity.class);
                // Only retCode 200 with non-null data changes the screen. Anything else leaves the
                // form as initView set it.
                if (result.retCode == 200) {
                    if (result.data != null) {
                        tvName.setText(((IdCardEntity) result.data).realName);
                        tvNum.setText(((IdCardEntity) result.data).idNumber);
                        // Moves the cursor to the end of the loaded text.
                        tvName.setSelection(tvName.getText().length());
                        tvNum.setSelection(tvNum.getText().length());
                        // An existing record supplies a server path, not a local file, so Glide
                        // loads the image from that path.
                        faceUrl = ((IdCardEntity) result.data).facePath;
                        tvIdentify.setText(TextUtils.isEmpty(faceUrl) ? "未识别" : "已认证");
                        if (!TextUtils.isEmpty(faceUrl)) {
                            Glide.with(IdCardVerifyActivity.this)
                                    .load(faceUrl)
                                    .into(ivFace);
                        }
                        // Hiding submit and disabling all inputs stops a verified record from
                        // being resubmitted from this screen.
                        if (!TextUtils.isEmpty(faceUrl)) {
                            UserInfo.getInstance().setFacePath(faceUrl);
                            faceLayout.setEnabled(false);
                            tvSub.setVisibility(View.GONE);
                            tvName.setEnabled(false);
                            tvNum.setEnabled(false);
                        }

                    }
                }
            }
        });
    }

    /**
     * Closes the screen. Its public one-View signature matches what a layout onClick attribute
     * calls.
     */
    public void backFinish(View view) {
        finish();
    }


    //身份证扫描集成
    private void jumpIdcardVerify() {
        // Opens the ID scan screen after the camera and storage request is granted. The scan
        // result comes back under REQUEST_CODE_SCAN, and the RESULT_OK case of onActivityResult
        // copies the scanned name and number into the fields.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        Intent intent = new Intent(this, PortraitScanActivity.class);
                        // 扫描模式
                        intent.putExtra("extra_scan_mode", 1);
                        // 身份证正反面类型
                        intent.putExtra("extra_scan_side", 1);
                        // 显示信息
                        intent.putExtra("extra_key_require", 63);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    } else {
                        ToastUtil.showToast("请允许相机，存储权限~");
                    }
                });
    }


}
