package com.galrazo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galrazo.mycar.activity.MainActivity;
import com.galrazo.mycar.activity.MyCarActivity;
import com.galrazo.mycar.activity.OBDSettingActivity;
import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.activity.SafeDrivingDetailActivity;
import com.galrazo.mycar.activity.TroubleCodeDetailActivity;
import com.galrazo.mycar.activity.XingCheLogDetailActivity;
import com.galrazo.mycar.finals.SessionApp;

import host.Host;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

public class MyCarJobsTest extends AppTest {
    /**
     * text is the wanted label and text(...) is the inherited reader of the view; the button's
     * label marks which step of a mode has finished.
     */
    private void waitForButton(String text) {
        waitFor(() -> text.equals(text(R.id.mycar_now_tijian_btn)));
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * The extra newType 2 opens the main screen on the 社区 tab. Each tab click must then set the
     * top title and give its own label the pressed colour. Back, sent as a down and an up event,
     * must only ask; confirming also finishes the login screen beneath.
     */
    @Test
    public void tabsSwitchTitleAndColoursNewTypePicksTheTabAndBackAsksThenCloses() {
        Intent extras = new Intent().putExtra("newType", 2);
        openMainScreen("13800000001", extras);
        assertEquals("社区", text(R.id.top_title_tv));
        int pressed = main.getResources().getColor(R.color.tab_presed);
        int normal = main.getResources().getColor(R.color.tab_nopresed);
        TabWidget tabs = ((TabHost) main.findViewById(R.id.main_tabhost)).getTabWidget();
        tabs.getChildTabViewAt(1).performClick();
        assertEquals("商城", text(R.id.top_title_tv));
        assertEquals(pressed, ((TextView) main.findViewById(R.id.mini_tab_title_tv_store)).getCurrentTextColor());
        assertEquals(normal, ((TextView) main.findViewById(R.id.mini_tab_title_tv_shequ)).getCurrentTextColor());
        tabs.getChildTabViewAt(0).performClick();
        assertEquals("MyCar", text(R.id.top_title_tv));
        assertEquals(pressed, ((TextView) main.findViewById(R.id.mini_tab_title_tv_mycar)).getCurrentTextColor());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.isFinishing());
        assertTrue(find(dialog(), "确定退出MyCar吗？") != null);
        click(dialog(), "确定");
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    /**
     * With a release set, the version check answers 200 and the app shows the update dialog, with
     * the version in its title and each <br> of the description turned into a line break. 马上更新
     * starts a VIEW intent on the apk URL and finishes the main screen, though this release is not
     * forced.
     */
    @Test
    public void aNewerReleaseOpensTheUpdateDialogWhoseButtonOpensItsUrl() throws Exception {
        server.setRelease("2.0", "http://www.mycar.example/mycar-2.0.apk", false, "修复了已知问题<br>提升了稳定性");
        openMainScreen("13800000002", null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), "发现新版本（v2.0）") != null);
        assertEquals("修复了已知问题\n提升了稳定性", ((TextView) dialog().findViewById(R.id.message)).getText().toString());
        click(dialog(), "马上更新");
        Intent view = shadow(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.mycar.example/mycar-2.0.apk", view.getDataString());
        assertTrue(main.isFinishing());

        // a slow server does not hold the main screen while it asks for the release
        holdServer(3000);
        // With the server held for 3000 ms, a setup that returns within 2000 ms shows that the
        // version request did not block the main thread.
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("the main screen waited for the version check", System.currentTimeMillis() - start < 2000);
        // The first start's dialog is kept, so the wait below needs a new dialog from this second
        // start.
        Dialog first = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != first && find(dialog(), "发现新版本（v2.0）") != null);
        ReflectionHelpers.setField(server, "release", null); // the other tests of this class see no release
    }

    @Test
    public void myCarLoadsTheUserAndTheOilLifeWithItsGauge() {
        openMainScreen("13800000003", null, "AB12", "EF56");
        assertEquals(2, SessionApp.obdsList.size());
        SharedPreferences sp = main.getSharedPreferences("MyCarSharedPreferences", 0);
        assertEquals("AB12", sp.getString("OBD_SERIAL_ID", null));

        // the next start of the app reads the saved box before My car asks for its oil life
        SessionApp.serial_id = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mycar = (MyCarActivity) main.getLocalActivityManager().getActivity("mycarTab");
        // The server works out the oil life as period − (odometer − mileage of the latest record),
        // taken as a share of the period, rounded and kept within 0..100. For example, a period of
        // 5000 with 2500 driven since the latest record gives 50%.
        waitFor(() -> "50%".equals(text(R.id.mycar_engine_life_tv)));
        ImageView gauge = (ImageView) view(R.id.tijian_bottom_btn_bg_jysysm_iv);
        // At 50% the gauge must use the drawable named for 50_60, so that band takes in its lower
        // end.
        assertEquals(R.drawable.tijian_bottom_btn_bg_jysysm_50_60, shadowOf(gauge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aUserWithNoBoxIsSentToBinding() {
        openMainScreen("13800000004", null);
        tap(R.id.mycar_now_tijian_btn);
        click(dialog(), "去绑定");
        next(main, OBDSettingActivity.class);
    }

    @Test
    public void checkUpThenRepairThenTheDetailScreensAndTheShareButton() throws Exception {
        openMainScreen("13800000005", null, "AB12");
        tap(R.id.mycar_now_tijian_btn);
        waitForButton("一键修复");
        // For AB12 the server counts 3 trouble codes and 1 system out of range, which makes 4
        // problems, and grades 100 − 10×1 − 5×3 = 75.
        assertEquals("75", text(R.id.mycar_tijian_score_tv));
        assertEquals("本次检测共发现4个问题", text(R.id.tijian_result_info_tv));
        assertEquals("有 3 个", text(R.id.tijian_after_fault_diagnosis_info_tv));
        assertEquals("1个问题需到店检修", text(R.id.tijian_after_air_inflow_info_tv));
        for (int id : new int[] {R.id.tijian_after_power_system_info_tv, R.id.tijian_after_idle_control_info_tv,
                R.id.tijian_after_discharge_info_tv, R.id.tijian_after_cooling_info_tv}) {
            assertEquals("正常", text(id));
        }
        SharedPreferences sp = main.getSharedPreferences("MyCarSharedPreferences", 0);
        assertEquals(75, sp.getInt("lastTiJianScore", 0));
        assertTrue(System.currentTimeMillis() - sp.getLong("lastTiJianDay", 0) < 60000);

        tap(R.id.sd_trouble_code_rl);
        TroubleCodeDetailActivity codes = next(main, TroubleCodeDetailActivity.class);
        ListView list = (ListView) codes.findViewById(R.id.trouble_code_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("P0300"));

        // Each row holds a row's view id as text, to fit the String table, then the detail
        // screen's title, normal range, reading and verdict. The server prints whole numbers
        // without a decimal, so a range of 10.0 and 30.0 reads 10~30. Only the 38% throttle lies
        // outside its range, the one abnormal system the score counted.
        String[][] systems = {{"" + R.id.sd_power_system_rl, "蓄电池电压", "12.5~14.8V", "13.9V", "电压正常"},
                {"" + R.id.sd_air_inflow_rl, "节气门开度", "10~30%", "38%", "节气门开度偏高"},
                {"" + R.id.sd_idle_control_rl, "发动机转速", "650~900r/min", "780r/min", "发动机转速正常"},
                {"" + R.id.sd_discharge_rl, "三元催化器温度", "300~800℃", "720℃", "三元催化器温度正常"},
                {"" + R.id.sd_cooling_rl, "水温", "80~105℃", "98℃", "水温正常"}};
        for (String[] system : systems) {
            tap(Integer.parseInt(system[0]));
            SafeDrivingDetailActivity detail = next(main, SafeDrivingDetailActivity.class);
            waitFor(() -> system[1].equals(((TextView) detail.findViewById(R.id.sd_title_tv)).getText().toString()));
            assertEquals(system[2], ((TextView) detail.findViewById(R.id.sd_normal_range_tv)).getText().toString());
            assertEquals(system[3], ((TextView) detail.findViewById(R.id.sd_cap_this_trim_tv)).getText().toString());
            assertEquals(system[4], ((TextView) detail.findViewById(R.id.sd_this_trim_tv)).getText().toString());
        }

        tap(R.id.mycar_now_tijian_btn);
        waitForButton("修复完成");
        // Repair reports all 4 problems and, as manual, what stays: the throttle reading and the 1
        // code not marked clearable, 2 in all. The grade then rises to 100 − 10 − 5 = 85.
        assertEquals("本次共修复4个问题,其中2个需人工修复", text(R.id.tijian_result_info_tv));
        assertEquals("有 1 个", text(R.id.tijian_after_fault_diagnosis_info_tv));
        assertEquals("85", text(R.id.mycar_tijian_score_tv));

        tap(R.id.top_right_share_btn);
        assertTrue(sharedText(shadow(main).getNextStartedActivity()).startsWith(main.getString(R.string.msg_welcome)));

        // without the server the check-up fails, goes back to the front page once and stays there
        tap(R.id.top_left_back_btn);
        server.stop();
        try {
            tap(R.id.mycar_now_tijian_btn);
            waitFor(() -> "初始化Mycar数据出错".equals(toast()));
            // The toast count is taken, the looper runs a full second on a condition that never
            // holds, and the count must not grow: one failure gives one toast, with no retry.
            int shown = ShadowToast.shownToastCount();
            Host.idleUntil(() -> false, 1000);
            assertEquals(shown, ShadowToast.shownToastCount());
            assertEquals("立即体检", text(R.id.mycar_now_tijian_btn));
        } finally {
            // A fresh server rereads boxes.json, so the codes this repair cleared are back for the
            // tests that follow.
            server = BackendServer.start(BackendServer.DATA);
        }
    }

    @Test
    public void drivingAnalysisShowsTheGradesAndTripsAndSharesTheResult() {
        openMainScreen("13800000006", null, "AB12");
        tap(R.id.mycar_driving_analyze_btn_layout);
        waitForButton("立即炫耀");
        // Idling of 14% lies in [10, 20) and grades B, shown as 一般.
        assertEquals("14%", text(R.id.result_value_1101_tv));
        assertEquals("一般", text(R.id.result_status_1101_tv));
        // A rate shown as 1 per 10 km grades B, because the grade uses the unrounded rate and only
        // a rate below 1 is A; the server rounds the shown rate to one decimal.
        assertEquals("1次/10公里", text(R.id.result_value_1102_tv));
        assertEquals("一般", text(R.id.result_status_1102_tv));
        assertEquals("极佳", text(R.id.result_status_1103_tv));
        assertEquals("极佳", text(R.id.result_status_1104_tv));
        // The overall grade is the worst letter of idling and the three warnings, compared as
        // strings with C above B above A; here it is B.
        assertEquals("一般", text(R.id.mycar_tijian_score_tv));
        assertEquals("您的驾驶行为在全国车主中处于一般状态", text(R.id.tijian_result_info_tv));

        tap(R.id.xingCheLog_tv);
        ListView trips = (ListView) view(R.id.xingCheLog_lv);
        assertEquals(3, trips.getAdapter().getCount());
        trips.performItemClick(null, 0, 0);
        XingCheLogDetailActivity detail = next(main, XingCheLogDetailActivity.class);
        TextView grade = (TextView) detail.findViewById(R.id.log_detail_grade);
        waitFor(() -> grade.getText().toString().startsWith("总评"));
        assertEquals("总评  一般", grade.getText().toString());
        // The span is the trip's start plus its minutes: 08:10 plus 42 minutes ends at 08:52.
        assertEquals("2026-12-01 08:10-08:52 全程行驶18.5km", ((TextView) detail.findViewById(R.id.log_detail_info)).getText().toString());

        tap(R.id.mycar_now_tijian_btn);
        assertTrue(sharedText(shadow(main).getNextStartedActivity()).startsWith(main.getString(R.string.msg_b)));
    }

    @Test
    public void badDrivingIsRatedBadAndABoxWithoutTripsIsTold() {
        openMainScreen("13800000008", null, "EF56");
        tap(R.id.mycar_driving_analyze_btn_layout);
        waitForButton("立即炫耀");
        // Each 糟糕 is grade C, meaning idling of 20% or more, or 3 or more warnings per 10 km.
        for (int id : new int[] {R.id.result_status_1101_tv, R.id.result_status_1102_tv, R.id.result_status_1103_tv}) {
            assertEquals("糟糕", text(id));
        }
        assertEquals("一般", text(R.id.result_status_1104_tv));
        assertEquals("糟糕", text(R.id.mycar_tijian_score_tv));
        tap(R.id.xingCheLog_tv);
        ((ListView) view(R.id.xingCheLog_lv)).performItemClick(null, 0, 0);
        XingCheLogDetailActivity detail = next(main, XingCheLogDetailActivity.class);
        TextView grade = (TextView) detail.findViewById(R.id.log_detail_grade);
        waitFor(() -> grade.getText().toString().startsWith("总评"));
        assertEquals("总评  糟糕", grade.getText().toString());
        tap(R.id.mycar_now_tijian_btn);
        assertTrue(sharedText(shadow(main).getNextStartedActivity()).startsWith(main.getString(R.string.msg_c)));

        // The session switches to CD34, and leaving and reopening the analysis makes it load for
        // that box, which has no trips.
        SessionApp.updateSerialID("CD34", main);
        tap(R.id.top_left_back_btn);
        tap(R.id.mycar_driving_analyze_btn_layout);
        waitForButton("立即炫耀");
        // With no trips the server's rates come out 0 rather than dividing by zero, and the app
        // says there is no trip log.
        assertEquals("您还没有行车日志", toast());
        assertEquals(View.VISIBLE, view(R.id.neverXingCheLogInfo_tv).getVisibility());
    }

    @Test
    public void theCarServiceAndWebsiteLinksOpenTheBrowser() {
        openMainScreen("13800000007", null, "CD34");
        tap(R.id.mycar_service_btn_layout);
        assertEquals("http://www.obd-service.example", shadow(main).getNextStartedActivity().getDataString());
        click(screen(login), "http://www.mycar.example");
        assertEquals("http://www.mycar.example", shadow(login).getNextStartedActivity().getDataString());
    }
}
