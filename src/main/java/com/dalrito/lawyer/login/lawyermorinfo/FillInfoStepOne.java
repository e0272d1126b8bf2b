/*
 * First step of the lawyer info flow: the user sets a head image and writes an introduction, then
 * moves on to FillInfoStepTwo. Picking an image goes from the picker callback to
 * EditHeadImageActivity and then to onActivityResult. onActivityResult reads the saved path from
 * HeaderImgStore and posts a message to myHandler, which uploads the file and shows the bitmap.
 * The next button runs commitData, which checks both inputs and posts the introduction; it then
 * fetches the lawyer's skills and stores them in LawyerSkillsDataManager before starting step two.
 * verifyFileAbsPath and verifyBitmap carry the edited image between these callbacks.
 */
package com.dalrito.lawyer.login.lawyermorinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.LawyerSkills.LawyerSkillsDataManager;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.utils.image.ImageUtil;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;
import com.dalrito.lawyerframe.view.editheaderimg.EditHeadImageActivity;
import com.dalrito.lawyerframe.view.editheaderimg.HeaderImgStore;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FillInfoStepOne extends BaseActivity {
    private EditText et_desc;
    private MyTitle mTitle;
    private ImageView verifyUploadeIv;
    /**
     * Path of the last image saved in the editor. commitData reads it as proof that an image was
     * provided, and myHandler reads it as the file to upload.
     */
    private String verifyFileAbsPath;
    /**
     * Bitmap shown after an edit. It is first decoded from the picked file, then replaced by the
     * decoded edited file in onActivityResult.
     */
    private Bitmap verifyBitmap;

    /**
     * Request code for EditHeadImageActivity; onActivityResult acts on no other code.
     */
    private static final int SELECTED_HEAD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyerinfo_step1);
        verifyUploadeIv = (ImageView) findViewById(R.id.verifyUploadeIv);
        et_desc = (EditText) findViewById(R.id.et_desc);
        // Loads the head image from the URL LawyerDataManager holds, passing verify_uploade for
        // both drawable arguments.
        doImageRequest(LawyerDataManager.getInstance().getHeadURL(this), verifyUploadeIv, R.drawable.verify_uploade, R.drawable.verify_uploade);
        String desc = MainPageDataManage.getInstance().getIntroduce().trim();
        // The literal text "null" is treated like an empty introduction, so a missing value
        // rendered as that string is not pre-filled into the field.
        if (!TextUtils.isEmpty(desc) && !desc.equals("null")) {
            et_desc.setText(desc);
        }
        setTitleNaviView();
        setOnListener();
    }

    private void setOnListener() {
        verifyUploadeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dialog built by getMenuDialog, which is given onImageSelected as the
                // callback for the chosen file.
                showDialog(getMenuDialog(onImageSelected));
            }
        });
    }

    /**
     * 修改头像
     */
    private void startEditHeadImageActivity(Uri bitmapUri) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The URI is passed as a string extra under the key "bitmapUri".
        bundle.putString("bitmapUri", bitmapUri.toString());
        intent.putExtras(bundle);
        intent.setClass(this, EditHeadImageActivity.class);
        // The editor's answer comes back in onActivityResult under SELECTED_HEAD.
        startActivityForResult(intent, SELECTED_HEAD);
    }

    /**
     * 上传头像
     *
     * @param picFilePath 图片路径
     */
    private void requestUpLoadeHeadImg(String picFilePath) {
        // The file is sent as the multipart part named "headPic", with lawyerId as an extra form
        // field.
        String serverKey = "headPic";
        File file = new File(picFilePath);

        HashMap<String, String> params = new HashMap<String, String>();
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        params.put("lawyerId", lawyerId);

        // Shown before the upload and hidden by whichever callback answers.
        showWaitDialog();
        doMultipartRequest(Protocol.PIC_HEAD, serverKey, file, params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                hideWaitDialog();
                myHandler.sendEmptyMessageDelayed(2, 100);
            }

            @Override
            public void onErrResponse(VolleyError error, String errResult) {
                hideWaitDialog();
            }
        });
    }

    /**
     * Built as a field initializer while the activity is constructed on the main thread, so its
     * messages are handled there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // verifyFileAbsPath was just set from HeaderImgStore. If that path is empty, a
                    // toast reports failure and no upload is sent.
                    if (!MyUtils.isEmpty(verifyFileAbsPath)) {
                        // The upload is only started here, and the bitmap is shown right away
                        // rather than after the server answers.
                        requestUpLoadeHeadImg(verifyFileAbsPath);
                        if (verifyBitmap != null) {
                            verifyUploadeIv.setImageBitmap(verifyBitmap);
                        }
                    } else {
                        showToast("上传图片失败!");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECTED_HEAD:
                // The editor signals a saved image with result code 200 rather than the platform's
                // RESULT_OK (-1). Any other code, including backing out, counts as cancelled.
                if (resultCode == 200) {
                    verifyFileAbsPath = HeaderImgStore.getInstance().getPicPath();
                    verifyBitmap = ImageUtil.getFolderPic(verifyFileAbsPath);
                    // Deferred by 10 ms through myHandler instead of run inline, so the upload
                    // starts after onActivityResult has returned.
                    myHandler.sendEmptyMessageDelayed(1, 10);
                } else {
                    showToast("已取消头像上传");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Uri getImageUri(String path) {
        Uri localUri = Uri.fromFile(new File(path));
        return localUri;
    }

    private ImagePicker.OnImageSelected onImageSelected = new ImagePicker.OnImageSelected() {
        @Override
        public void onImageSelected(String filePath) {
            // Decoded here, so verifyBitmap holds the raw pick until onActivityResult replaces it
            // with the edited file.
            verifyBitmap = ImageUtil.getFolderPic(filePath);
            // verifyFileAbsPath is set only when the editor saves, so a cancel leaves it as it was.
            Uri uri = getImageUri(filePath);
            startEditHeadImageActivity(uri);
        }
    };
    private void setTitleNaviView() {
        mTitle = (MyTitle) findViewById(R.id.title);
        mTitle.setTitleName("个人信息");
        // The next button starts the whole submit chain, and step two opens only if both checks in
        // commitData pass and both requests return code 0.
        mTitle.setRightButton("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitData();
            }
        });
        mTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(FillInfoStepOne.class.getName());
            }
        });
    }
    /**
     * Validates the image before the introduction, so with both missing only the image toast
     * shows. On err code 0 it hides the wait dialog and calls getData, which continues to step
     * two.
     */
    private void commitData() {
        final String introduce = et_desc.getText().toString().trim();

        // verifyFileAbsPath is set only by an image saved in the editor. The head image loaded
        // in onCreate does not satisfy this check.
        if (MyUtils.isEmpty(verifyFileAbsPath)) {
            showToast(R.string.please_uploade_lawyer_img);
            return;
        }

        if (TextUtils.isEmpty(introduce)) {
            showToast("请填写个人简介");
            return;
        }

            String url = Protocol.LAWYER_INTRODUCT;
            final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lawyerId", lawyerId);
            params.put("introduce", introduce);
            // The lawyer id and introduction go in a parameter map instead of the URL query used
            // by getData.
            doRequestJson(url, params, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {

                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject errJson = json.optJSONObject("err");
                        final int code = errJson.optInt("code");
                        if (code == 0) {
                            hideWaitDialog();
                            getData();
                        }

                    } catch (JSONException e) {
                        hideWaitDialog();
                        e.printStackTrace();
                    }

            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                hideWaitDialog();
            }
        });
    }
    /**
     * Starts step two with no extras and does not finish this screen.
     */
    private void goStep2() {
        Intent intent = new Intent(this, FillInfoStepTwo.class);
        startActivity(intent);
    }
    /**
     * 获取擅长领域
     *
     */
    public void getData() {
        // Takes its URL from the framework's Protocol class rather than the app's, and shows its
        // own wait dialog before the request.
        showWaitDialog();
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String url = com.dalrito.lawyerframe.Protocol.LAWYER_KILLS + "?lawyerId=" + lawyerId ;
        doRequestJson(url, getResult());
    }
    /**
     * Callback for the skills request. On err code 0 the raw response is stored in
     * LawyerSkillsDataManager before goStep2 runs, so the skills are saved before step two starts.
     */
    private BaseFunctionActivity.RequestResult getResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject errJson = json.optJSONObject("err");
                    int code = errJson.optInt("code");
                    if (code == 0) {
                        hideWaitDialog();
                        LawyerSkillsDataManager.getInstance().setKills(FillInfoStepOne.this,result);
                        goStep2();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                hideWaitDialog();
            }


        };
    }
}
