/*
 * Lets the user pick a maintenance mileage interval from a radio group and save it to the server.
 * At start it reads the previously saved radio button ID from shared preferences and checks that
 * button again. Pressing save takes the checked button's label, strips "km" and posts it with the
 * base session parameters on an UpdateDataThread. That thread parses the JSON reply and messages
 * this activity's HandlerHelper, which stores the button ID only on code 200 and hides the loading
 * dialog in every case. Because the stored value is a view ID rather than the mileage, restoring
 * it depends on that same ID existing in the layout.
 */
package com.galrazo.mycar.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.mycar.finals.Constants;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.progressbar.CircleDialogLoading;
import com.galrazo.mycar.utils.HandlerHelper;
import com.galrazo.mycar.utils.HttpUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BaoYangPeriodSettingActivity extends BaseActivity {
    private ImageView mTopBackBtn;
    private TextView mTopTitle;
    private SharedPreferences myCar_SP;
    /**
     * ID of the restored or chosen radio button. The save click writes it and the handler reads it
     * later, so the ID persisted is whatever was checked at the latest click.
     */
    private int checkBtnID;
    private RadioGroup radioGroup1;
    /**
     * These private fields hide BaseActivity's public fields of the same names, so this class and
     * UpdateDataThread use these instances, not the inherited ones.
     */
    private CircleDialogLoading mDialogLoading;
    private HandlerHelper mHandler;
    private Button top_right_save_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //自定义标题栏
        setContentView(R.layout.baoyang_period_setting);
        // Installs the custom title layout, which initView's lookups of top_title_tv2 and
        // top_left_back_btn2 rely on.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_title2);
        initView();
    }

    private void initView() {
        myCar_SP = getSharedPreferences(Constants.MYCAR_SP_NAME, MODE_PRIVATE);
        this.mDialogLoading = new CircleDialogLoading(this);
        this.mTopTitle = (TextView) findViewById(R.id.top_title_tv2);
        this.mTopTitle.setText("保养周期");
        this.mTopBackBtn = (ImageView) findViewById(R.id.top_left_back_btn2);
        this.radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

        // A default of 0 means nothing was saved yet, and the check below then skips the restore.
        checkBtnID = myCar_SP.getInt(Constants.PERIOD_CHECK_BTN_ID, 0);

        if (checkBtnID != 0) {
            View rb = radioGroup1.findViewById(checkBtnID);

            // The instanceof test also covers a null lookup when the saved ID is not in this
            // group.
            if (rb instanceof RadioButton) ((RadioButton) rb).setChecked(true);
        }
        this.mHandler = new HandlerHelper(BaoYangPeriodSettingActivity.this) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        // Only the success code persists the choice, so after a failure the
                        // preference keeps the old ID even though the radio group shows the new
                        // one.
                        SharedPreferences.Editor editor = myCar_SP.edit();
                        editor.putInt(Constants.PERIOD_CHECK_BTN_ID, checkBtnID);
                        editor.commit();
                        Toast.makeText(BaoYangPeriodSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        break;

                    case Constants.RETURN_STATUS_FAILD:
                        // obj holds either the server's message or the fallback text set in
                        // UpdateDataThread's catch block.
                        Toast.makeText(BaoYangPeriodSettingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                // Runs for every message, including codes not handled above, so the dialog shown
                // on save is always closed.
                mDialogLoading.hide();
            }
        };
        this.top_right_save_btn = (Button) findViewById(R.id.top_right_save_btn);
        this.top_right_save_btn.setVisibility(View.VISIBLE);
        this.top_right_save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkBtnID = radioGroup1.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns View.NO_ID (-1) when nothing is checked, so no
                // request is sent.
                if (checkBtnID == View.NO_ID) {
                    Toast.makeText(BaoYangPeriodSettingActivity.this, "请选择更换周期", Toast.LENGTH_SHORT).show();
                } else {
                    mDialogLoading.show();
                    RadioButton rb = (RadioButton) findViewById(checkBtnID);
                    // For example, the label "5000km" becomes the parameter value "5000".
                    String mile = rb.getText().toString().replace("km", "");
                    List<BasicNameValuePair> parame = SessionApp.getBaseParame();
                    parame.add(new BasicNameValuePair("mile", mile));

                    new UpdateDataThread(parame).start();
                }
            }
        });


        this.mTopBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaoYangPeriodSettingActivity.this.finish();
            }
        });
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes on the first key-down only, ignoring auto-repeat, and still passes the event to
        // the superclass.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    class UpdateDataThread extends Thread {
        private List<BasicNameValuePair> parame;

        public UpdateDataThread(List<BasicNameValuePair> parame) {
            this.parame = parame;
        }

        public void run() {
            // Runs off the UI thread. A null or non-JSON reply, or one without "code", throws into
            // the catch block and is reported as the generic save failure.
            String str = HttpUtil.postDataByUrl("http://api.example/Api/EngineOil", parame, mContext);
            try {
                JSONObject res = new JSONObject(str);
                int code = res.getInt("code");
                if (code == 200) {

                    Message msg = mHandler.obtainMessage();
                    msg.what = 200;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = Constants.RETURN_STATUS_FAILD;
                    msg.obj = res.getString("message");
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = mHandler.obtainMessage();
                msg.what = Constants.RETURN_STATUS_FAILD;
                msg.obj = "保存失败";
                mHandler.sendMessage(msg);
            }
        }
    }
}
