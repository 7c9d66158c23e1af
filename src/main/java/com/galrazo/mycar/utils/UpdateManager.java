/*
 * Checks a server for a newer app version and offers the update to the user. checkUpdate runs
 * isNeedUpdate on a worker thread. isNeedUpdate starts a second thread that posts the platform to
 * the version endpoint and fills mHashMap, then waits for that thread to finish. If the installed
 * and server versions differ, showNoticeDialog is posted through mHandler to the thread that built
 * this object. The download thread and installApk both read mHashMap and build the same file path.
 * The download thread reports back through mHandler, so mHashMap must already be filled before a
 * download starts.
 */
package com.galrazo.mycar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.galrazo.mycar.activity.BaseActivity;
import com.galrazo.mycar.activity.MainActivity;
import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.activity.XTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateManager {

    /* 更新错误 */
    private static final int DOWNLOAD_FAIL = 3;
    /* 下载成功，安装APK */
    private static final int DOWNLOAD_SUCCESS = 2;

    /**
     * Holds the server's message, version, url, forced and description values; it stays null until
     * a response with code 200 arrives.
     */
    private HashMap<String, String> mHashMap;
    private String mSavePath;
    /**
     * The query thread writes this and the waiting loop reads it; volatile makes the write in the
     * finally block visible to the waiting thread.
     */
    private volatile boolean isLoop;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;

    private MainActivity mActivity;
    private Handler mHandler;
    public UpdateManager(MainActivity activity) {
        this.mActivity = activity;
        // A Handler built with no arguments is tied to the looper of the constructing thread, so
        // this object must be created on the UI thread for the dialog and installer to run there.
        this.mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	// The progress indicator is hidden before either outcome; on failure it is shown
            	// again with the failure text.
            	mActivity.hideProgress();
                switch (msg.what) {
                case DOWNLOAD_SUCCESS: //下载成功
                	installApk();
                    break;
                case DOWNLOAD_FAIL: //下载失败
        			mActivity.showProgress("文件下载失败！");
                    break;
                default:
                    break;
                }
            }
        };
    }


    /**
     * Returns at once; nothing happens on screen when no update is needed or when the check
     * throws.
     */
    public void checkUpdate() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (isNeedUpdate()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNoticeDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 检查更新
     * @return 服务器版本与当前版本不同时返回true
     * @throws Exception
     */
    private boolean isNeedUpdate() throws Exception {
        boolean  isneed=false;
        // The installed version is read before the query starts, so the comparison never waits on
        // the package manager.
        String versionName = getVersionName(mActivity);
        isLoop=true;
        // The request runs on its own thread while the current thread polls isLoop, so the method
        // returns only after the response is handled or has failed.
        new Thread(){
        	@Override
			public void run() {
        		try {
	        		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	        		param.add(new BasicNameValuePair("platform","android"));
	        		String jsonstr=HttpUtil.postDataByUrl("http://app-server.example/Appapi-Version", param,mActivity);
	        		JSONObject res= new JSONObject(jsonstr);
	                // Any other code leaves mHashMap null, which later counts as no update.
	                if(res.getInt("code")==200){
	                	mHashMap=new HashMap<String,String>();
	                	mHashMap.put("message", res.getString("message"));
	                	JSONObject data = res.getJSONObject("data");
	                	mHashMap.put("version",data.getString("version") );
	                	mHashMap.put("url", data.getString("url"));
	                	mHashMap.put("forced", data.getString("forced"));
	                	mHashMap.put("description", data.getString("description"));
	                }
        		} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// isLoop is cleared on success and on failure alike; without this the wait
					// loop below would never end when the request throws.
					isLoop=false;
				}
        	}
        }.start();
        // 等待版本查询线程结束
        while (isLoop) {
        	// The flag is polled once a second, so the result comes up to one second after the
        	// response arrives.
        	Thread.sleep(1000);
        }
        // Plain string equality, not ordering: installed 1.2 against server 1.3 gives true, and so
        // does server 1.1, because only an exact match means no update.
        if (mHashMap == null || versionName.equals(mHashMap.get("version"))) {
        	
        }else{
        	isneed=true;
        }
        
        return isneed;
    }

    /**
     * 获取软件版本号
     * 
     * @param context
     * @return 版本名称，获取失败时为空字符串
     */
    private String getVersionName(Context context) {
        // 获取packagemanager的实例
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        // 0代表是获取版本信息
        PackageInfo packInfo;
        try {
            // Flags 0 asks only for the basic package info, which includes versionName.
            packInfo = packageManager.getPackageInfo(
                    "com.galrazo.mycar.activity",
                    0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the empty string is returned, which never matches a real server version,
            // so an update is offered.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
    	// When forced is exactly the string true, null is passed in place of the cancel label.
    	String cancelText="true".equals(mHashMap.get("forced"))?null:"下次再说";
    	// The title is the server message followed by the version in brackets, for example message
    	// New version and version 2.0 give New version（v2.0）; the description is HTML turned into
    	// plain text.
    	mActivity.alertDialog(mHashMap.get("message")+"（v"+mHashMap.get("version")+"）", Html.fromHtml(mHashMap.get("description")).toString(), "马上更新", cancelText, new BaseActivity.OnAlertClickListener() {
			@Override
			public void onOkClick() {
				// The url is opened with a view intent instead of the in-app download thread, and
				// XTApplication's exit is called right after.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mHashMap.get("url")));
				mActivity.startActivity(intent);
				XTApplication.getInstance().exit();
			}
			@Override
			public void onCancelClick() {
			}
		});
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        new DownloadApkThread().start();
    }

    /**
     * 下载文件线程
     */
    private class DownloadApkThread extends Thread {
        /**
         * Nothing is written and no message is sent when external storage is not mounted.
         */
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdPadth = "" + Environment.getExternalStorageDirectory();
                    // The folder and file name here must match the ones installApk rebuilds, or
                    // the install step finds no file.
                    mSavePath = sdPadth + "/download";
                    URL url = new URL(mHashMap.get("url"));
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    conn.getContentLength();
                    // 创建输入流
                    InputStream inStream = conn.getInputStream();
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mActivity.mResources.getString(R.string.app_name)+"-" + mHashMap.get("version") + ".apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    @SuppressWarnings("unused")
					int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // read returns -1 at end of stream, and the check below treats that as a
                        // finished download.
                        int numread = inStream.read(buf);
                        count += numread;
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载
                }
            } catch (Exception e) {
                // Any failure in the connection, stream or file write ends up here and shows the
                // failure text.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        };
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        File apkfile = new File(mSavePath, mActivity.mResources.getString(R.string.app_name)+"-" + mHashMap.get("version") + ".apk");
        // A missing file ends the install silently.
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The file gets a file scheme URI and the APK MIME type so the system package installer
        // handles it.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mActivity.startActivity(i);
    }
}
