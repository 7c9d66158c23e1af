/*
 * Covers the OBD box and maintenance screens. Boxes are bound by typed serial and code or by
 * scanning a QR code, and bound boxes are managed from the person centre. Maintenance records are
 * added, edited and deleted, and the maintenance period is saved. Each test starts from
 * openMainScreen with its own phone number, so users never collide on the shared backend.
 */
package com.galrazo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrazo.mycar.activity.BaoYangPeriodSettingActivity;
import com.galrazo.mycar.activity.OBDSettingActivity;
import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.activity.XTBoxListActivity;
import com.galrazo.mycar.activity.XTPersonCenterActivity;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.zxing.activity.CaptureImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

public class BoxAndMaintenanceJobsTest extends AppTest {
    /**
     * The user has no box, so tapping check-up offers binding in a dialog, and its button opens
     * the binding screen.
     */
    private OBDSettingActivity openBinding(String phone) {
        openMainScreen(phone, null);
        tap(R.id.mycar_now_tijian_btn);
        click(dialog(), "去绑定");
        return next(main, OBDSettingActivity.class);
    }

    @Test
    public void bindABoxBySerialAndCodeTheFirstBecomesTheDefault() {
        OBDSettingActivity setting = openBinding("13600000001");
        click(screen(setting), "绑定");
        // An empty serial, and then an empty code, are reported by toasts that are checked right
        // after each click.
        assertEquals("序列号不可为空", toast());
        type(setting, R.id.obd_id_et, "EF56");
        click(screen(setting), "绑定");
        assertEquals("验证码不可为空", toast());
        type(setting, R.id.obd_validation_code_et, "0000");
        click(screen(setting), "绑定");
        // A wrong code comes back as an alert, which is dismissed before the retry.
        assertEquals("序列号或验证码错误", message());

        click(dialog(), "确定");
        type(setting, R.id.obd_validation_code_et, "5555");
        click(screen(setting), "绑定");
        waitFor(setting::isFinishing);
        assertEquals("绑定成功!", toast());
        assertEquals("EF56", SessionApp.serial_id);
        // The bound serial becomes the session default and is also stored under OBD_SERIAL_ID in
        // MyCarSharedPreferences.
        assertEquals("EF56", setting.getSharedPreferences("MyCarSharedPreferences", 0).getString("OBD_SERIAL_ID", null));
    }

    @Test
    public void bindABoxByScanningItsQrCode() throws Exception {
        OBDSettingActivity setting = openBinding("13600000005");
        click(screen(setting), "扫码绑定");
        Intent scan = shadow(setting).getNextStartedActivity();
        // Builds the scanner from the very intent the binding screen started, and reaches its
        // camera through the private camera field.
        CaptureImageActivity capture = Robolectric.buildActivity(CaptureImageActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // Feeding a frame runs onPreviewFrame, which decodes the code, sets the result and
        // finishes the scanner.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "CD34"));
        // Hands the scanner's result back to the binding screen for the request it started.
        shadow(setting).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Text without '#' is refused as a wrong QR code.
        assertEquals("二维码不正确,请联系示例客服400-000-0000", toast());

        // Each scan needs a new scanner, since the last one finished after decoding.
        capture = Robolectric.buildActivity(CaptureImageActivity.class, scan).setup().get();
        camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "CD34#"));
        shadow(setting).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // "CD34#" gives a serial with an empty code, which is reported as an empty code.
        assertEquals("验证码不可为空", toast());

        capture = Robolectric.buildActivity(CaptureImageActivity.class, scan).setup().get();
        camera = ReflectionHelpers.getField(capture, "camera");
        // A full serial#code text fills the serial field and binds with no further tap.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "CD34#1234"));
        shadow(setting).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("CD34", ((TextView) setting.findViewById(R.id.obd_id_et)).getText().toString());
        waitFor(setting::isFinishing);
        assertEquals("CD34", SessionApp.serial_id);
    }

    @Test
    public void theBoxListSetsTheDefaultUnbindsAndAdds() {
        openMainScreen("13600000002", null, "AB12", "GH78");
        // Both boxes must be in the session list before the centre and the box list are opened.
        waitFor(() -> SessionApp.obdsList.size() == 2);
        tap(R.id.top_left_user_btn);
        XTPersonCenterActivity centre = next(main, XTPersonCenterActivity.class);
        assertEquals("已绑定", ((TextView) centre.findViewById(R.id.tv_box)).getText().toString());
        click(screen(centre), "我的盒子");
        XTBoxListActivity list = next(centre, XTBoxListActivity.class);
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_info);
        assertEquals(2, rows.getChildCount());
        assertTrue(find(rows.getChildAt(0), "默认盒子") != null);
        // The default box's row hides its unbind button.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btn_unbind).getVisibility());

        // Making the second box the default needs a confirmation. After it, that box is serial_id
        // and its row is marked as the default.
        click(rows.getChildAt(1), "设置默认");
        click(dialog(), "确定");
        waitFor(() -> "设置成功!".equals(toast()));
        assertEquals("GH78", SessionApp.serial_id);
        assertTrue(find(rows.getChildAt(1), "默认盒子") != null);

        // The first row is no longer the default, so it can be unbound, which leaves only GH78.
        click(rows.getChildAt(0), "解除绑定");
        click(dialog(), "确定");
        waitFor(() -> "解绑成功!".equals(toast()));
        assertEquals(1, rows.getChildCount());
        assertTrue(find(rows.getChildAt(0), "GH78") != null);

        click(screen(list), "添加盒子");
        next(list, OBDSettingActivity.class);
    }

    @Test
    public void maintenanceRecordsAreListedAddedEditedAndDeleted() throws Exception {
        openMainScreen("13600000003", null, "AB12");
        tap(R.id.mycar_icar_upkeep_btn_layout);
        // The records list sits in the My car tab, so it is found through view().
        ListView records = (ListView) view(R.id.baoyang_history_listview);
        waitFor(() -> records.getAdapter().getCount() == 2);
        // New records go to row 0, as the added 23400 km record shows later.
        assertTrue(find(records.getAdapter().getView(0, null, records), "21000km") != null);

        tap(R.id.baoyang_add_history);
        View add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(add, "保存");
        assertEquals("请输入行驶里程数!", toast());
        ((EditText) add.findViewById(R.id.et_mile)).setText("23400");
        // With the server stopped, saving shows the network failure toast and leaves the popup
        // open.
        server.stop();
        try {
            click(add, "保存");
            waitFor(() -> "请求失败，检查网络!".equals(toast()));
            assertTrue(add.isAttachedToWindow());
        } finally {
            // Restarting in finally keeps a server up for the rest of the class and for
            // stopServer, even when an assertion above fails.
            server = BackendServer.start(BackendServer.DATA);
        }
        click(add, "保存");
        waitFor(() -> records.getAdapter().getCount() == 3);
        assertEquals("添加记录成功!", toast());
        assertTrue(find(records.getAdapter().getView(0, null, records), "23400km") != null);

        // Tapping a record opens an edit popup prefilled with its mileage.
        records.performItemClick(null, 0, 0);
        View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("23400", ((EditText) edit.findViewById(R.id.et_modify_mile)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_modify_mile)).setText("23450");
        click(edit, "保存");
        // Both editing and deleting ask for confirmation in an alert first.
        assertEquals("确定修改本条记录？", message());
        click(dialog(), "确定");
        waitFor(() -> "保存记录成功!".equals(toast()));
        waitFor(() -> find(records.getAdapter().getView(0, null, records), "23450km") != null);

        records.performItemClick(null, 0, 0);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        assertEquals("确定删除本条记录？", message());
        click(dialog(), "确定");
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals("删除记录成功!", toast());
    }

    @Test
    public void theMaintenancePeriodIsSavedAndTheOilLifeReflectsIt() {
        openMainScreen("13600000004", null, "AB12");
        // an id saved by an earlier build, that no radio button has now
        main.getSharedPreferences("MyCarSharedPreferences", 0).edit().putInt("PERIOD_CHECK_BTN_ID", R.id.obd_id_et).commit();
        tap(R.id.mycar_icar_upkeep_btn_layout);
        tap(R.id.baoyang_period_ll);
        BaoYangPeriodSettingActivity period = next(main, BaoYangPeriodSettingActivity.class);
        // Saving with no choice gives a toast, which shows the stored id that matches no radio
        // button was not taken as a selection.
        period.findViewById(R.id.top_right_save_btn).performClick();
        assertEquals("请选择更换周期", toast());
        click(screen(period), "7500km");
        period.findViewById(R.id.top_right_save_btn).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        // A freshly built period screen comes up with 7500km checked.
        BaoYangPeriodSettingActivity again = Robolectric.buildActivity(BaoYangPeriodSettingActivity.class).setup().get();
        assertEquals("7500km", ((TextView) again.findViewById(((android.widget.RadioGroup) again.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId())).getText().toString());

        tap(R.id.top_left_back_btn);
        // Back in My car, the engine life text reflects the 7500 km period as 67%.
        waitFor(() -> "67%".equals(text(R.id.mycar_engine_life_tv)));
    }
}
