/*
 * Base for the app's screens. It sets up Umeng page statistics, a loading dialog, a non-cancelable
 * progress dialog, alert dialogs and ShareSDK sharing. Its request helpers POST a map on a worker
 * thread and post the reply back to the main thread through mHandler. praseResult reads the JSON
 * envelope's error field: 0 passes data to the listener, 1 shows an alert, and 401 either logs in
 * again with stored credentials or, when none are stored, prompts, clears the session and opens
 * the login screen. Dialogs are built in initBase during onCreate, so the helpers work only after
 * super.onCreate has run.
 */
package com.galrazo.mycar.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.galrazo.mycar.progressbar.CircleDialogLoading;
import com.galrazo.mycar.utils.XTHttpRequest;
import com.galrazo.mycar.utils.XTPreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends ActivityGroup {
    private static final String TAG = "tag";
    public CircleDialogLoading mDialogLoading;
    public Context mContext;
    public Resources mResources;
    /**
     * Created during field initialisation on the thread that builds the activity, so runnables
     * posted here by worker threads run on the UI thread.
     */
    public Handler mHandler = new Handler();
    private Dialog dialog;
    private TextView dialog_text;

    public XTPreferenceManager mXtPreferenceManager = new XTPreferenceManager(this);

    /**
     * Static, so it is shared by every instance, and volatile so the waiting loop sees the worker
     * thread's write.
     */
    private static volatile boolean mflag_QuestLoginOrReData = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
    }


    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause paired in every activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化基本配置
     */
    private void initBase() {
        mDialogLoading = new CircleDialogLoading(this);
        mContext = this;
        mResources = this.getResources();


        dialog = new Dialog(this, R.style.ProgressDialog);
        // Back presses can't close it, so only hideProgress dismisses it.
        dialog.setCancelable(false);
        final View view = LayoutInflater.from(this).inflate(R.layout.xt_pop_progress, null);

        dialog.setContentView(view);

        // Kept so that showProgress can change the label each time.
        dialog_text = (TextView) view.findViewById(R.id.title);


    }

    public void ShowToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void LogText(String text) {
        Log.e(TAG, text);
    }




    public void showShare(String msg, View captureView) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl(getString(R.string.url));
        oks.setText(msg);
        // With a view, the share uses a capture of it; otherwise it falls back to a fixed image
        // path and URL.
        if (captureView != null) {
            oks.setViewToShare(captureView);
        } else {
            oks.setImagePath("http://dashboard.mob.com/Uploads/36ed1822482e2d35adbad1c794f98eb3.png");
            oks.setImageUrl("http://dashboard.mob.com/Uploads/36ed1822482e2d35adbad1c794f98eb3.png");
        }
        oks.setUrl(getString(R.string.url));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(getString(R.string.url));
        oks.setVenueName(getString(R.string.app_name));
        oks.setLatitude(23.056082f);  // 地理位置（单位是度）
        oks.setLongitude(113.385710f);
        oks.setSilent(false);
        oks.disableSSOWhenAuthorize();   //禁用SSO登录方式
        oks.setDialogMode();
        oks.setTheme(OnekeyShareTheme.CLASSIC);

        oks.show(this);
    }

    /**
     * Unlike QueryCarData this shows no progress, but praseResult still calls hideProgress, so a
     * dialog opened by the caller is closed.
     */
    public void QuestData(final String url, final Map<String, String> map, final OnDataResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = XTHttpRequest.getDefault(BaseActivity.this).post(url, map);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        praseResult(result, listener);
                    }
                });
            }
        }).start();
    }

    /**
     * @param url
     * @param map
     * @param listener
     * @param isWait   为 true 时阻塞等待请求线程返回
     */
    public void QuestLoginOrReData(final String url, final Map<String, String> map, final OnDataResultListener listener, boolean isWait) {
        // Reset before the worker starts so the wait loop can't see a true value left by an
        // earlier call.
        mflag_QuestLoginOrReData = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = XTHttpRequest.getDefault(BaseActivity.this).post2Session(url, map);
                // Set before the result is posted, so a waiting caller is released as soon as the
                // network call returns, before the listener runs. If the caller is the main
                // thread, the posted runnable runs only after the loop exits.
                mflag_QuestLoginOrReData = true;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        praseResult(result, listener);
                    }
                });
            }
        }).start();
        // Polls every 100 ms. An interruption is swallowed and polling continues.
        while (isWait && !mflag_QuestLoginOrReData) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    private void praseResult(String result, OnDataResultListener listener) {
        LogText("===>result = " + result);
        // The defaults stand when parsing fails. A null or non-JSON result leaves error 1 and
        // shows the network-failure alert. A reply with "message" but no "error" shows the
        // server's message with error still 1.
        int error = 1;
        String message = "请求失败，检查网络!";
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            message = jsonObject.getString("message");
            error = jsonObject.getInt("error");
            data = jsonObject.getString("data");

        } catch (Exception e) {

        }
        // Runs before any branch, so every outcome closes the progress dialog.
        hideProgress();
        if (error == 401) {
            // session失效，重新登录
            String name = mXtPreferenceManager.getString("LOGINNAME");
            String pwd = mXtPreferenceManager.getString("PASSWORD");
            // If either stored credential is empty, only an OK button is shown. Pressing it clears
            // SESSION and opens XTLoginActivity.
            if ("".equals(name) || "".equals(pwd)) {
                alertOkDialog(message, new OnAlertClickListener() {
                    @Override
                    public void onOkClick() {
                        // 清除Session
                        new XTPreferenceManager(BaseActivity.this).putString("SESSION", "");
                        Intent intent = new Intent(BaseActivity.this,
                                XTLoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            } else {
                // 先把保存的账号，重新登录
                Map<String, String> map = new HashMap<String, String>();
                map.put("uname", name);
                map.put("password", pwd);
                // The login runs without waiting and its reply goes through praseResult again, so
                // error 0 opens MainActivity and another 401 repeats this branch. The request that
                // got 401 is not resent here.
                QuestLoginOrReData("http://api.example/Appapi-User-login", map, new OnDataResultListener() {
                    @Override
                    public void onDataResult(String data) {
                        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }, false);
            }
        } else if (error == 1) {
            alertDialog(message);
        } else if (error == 0) {
            // Error values other than 0, 1 and 401 reach no listener and show no alert.
            listener.onDataResult(data);
        }
    }

    public void QueryCarData(final String url, Map<String, String> map, final OnCarRequestResultListener listener) {
        // Shown before the worker starts and hidden in the posted runnable once the reply arrives.
        showProgress("请求中...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String result = XTHttpRequest.getDefault(BaseActivity.this).post(url, map);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideProgress();
                        String message = "请求失败，检查网络!";
                        // -1 marks a reply with no readable code. The listener is always called,
                        // so on a network failure it gets -1 and the default message.
                        int code = -1;
                        try {
                            JSONObject object = new JSONObject(result);
                            code = object.getInt("code");
                            message = object.getString("message");
                        } catch (Exception e) {
                        }

                        listener.onResult(code, message);
                    }
                });
            }
        }).start();
    }

    public void showProgress(String text) {
        // Null only before initBase has run.
        if (dialog == null) {
            return;
        }
        // While the dialog is already showing, the new text is ignored.
        if (!dialog.isShowing()) {
            dialog_text.setText(text);
            dialog.show();
        }
    }

    public void alertDialog(String msg) {
        alertDialog("温馨提示", msg, "确定", null, null);
    }

    public void alertDialog(String msg, OnAlertClickListener listener) {
        alertDialog("温馨提示", msg, "确定", "取消", listener);
    }

    public void alertOkDialog(String msg, OnAlertClickListener listener) {
        alertDialog("温馨提示", msg, "确定", null, listener);
    }


    /**
     * A null or empty button label hides that button. For example, alertDialog(msg) passes a null
     * cancel label, so only "确定" appears. Both buttons dismiss the dialog before calling the
     * listener, which may be null.
     */
    public void alertDialog(String title, String msg, String btn_ok, String btn_cancel, final OnAlertClickListener listener) {
        final Dialog simpleDialog = new Dialog(this, R.style.ProgressDialog);

        simpleDialog.setCancelable(false);
        final View view = LayoutInflater.from(this).inflate(R.layout.xt_pop_simple, null);

        simpleDialog.setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        TextView tv_message = (TextView) view.findViewById(R.id.message);
        Button btn_ok_click = (Button) view.findViewById(R.id.btn_ok);
        Button btn_cancel_click = (Button) view.findViewById(R.id.btn_cancel);

        tv_title.setText(title);
        tv_message.setText(msg);

        if (btn_ok != null && !btn_ok.equals("")) {
            btn_ok_click.setText(btn_ok);
        } else {
            btn_ok_click.setVisibility(View.GONE);
        }
        if (btn_cancel != null && !btn_cancel.equals("")) {
            btn_cancel_click.setText(btn_cancel);
        } else {
            btn_cancel_click.setVisibility(View.GONE);
        }

        btn_ok_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                simpleDialog.dismiss();
                if (listener != null)
                    listener.onOkClick();
            }
        });
        btn_cancel_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                simpleDialog.dismiss();
                if (listener != null)
                    listener.onCancelClick();
            }
        });

        simpleDialog.show();
    }


    public void showSerialIdDialog() {
        alertDialog("温馨提示", "您尚未绑定欣途养车智能盒子，请先去绑定后再试吧", "去绑定", "取消", new OnAlertClickListener() {
            @Override
            public void onOkClick() {
                Intent intent = new Intent(BaseActivity.this, OBDSettingActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancelClick() {
                // Hides the inherited loading dialog, not the progress dialog closed by
                // hideProgress.
                mDialogLoading.hide();
            }
        });
    }

    public void hideProgress() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public interface OnDataResultListener {
        /**
         * Receives the envelope's "data" field as a string, only when error is 0.
         */
        public void onDataResult(String data);
    }

    public interface OnAlertClickListener {
        public void onOkClick();

        public void onCancelClick();
    }

    public interface OnCarRequestResultListener {
        public void onResult(int code, String msg);
    }

    public boolean isEmpty(EditText et) {
        if (et == null || et.getText().toString().equals(""))
            return false;
        else
            return true;
    }
}
