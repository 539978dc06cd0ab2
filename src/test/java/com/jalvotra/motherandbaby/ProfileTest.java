/*
 * Drives the mother-profile, personal-info and baby-sex screens through Robolectric and checks
 * both what the screens show and what the backend records. Each test sets Dapplication.userId
 * first, which selects whose record is loaded: user "1" starts with filled fields, user "2" with
 * none. Editing follows one path: a row opens PersinalSaveActivity, the typed value is saved
 * there, and its result is handed back to the calling screen. The first test then reopens the
 * screen to prove the values were stored and not only shown.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.mrwujay.cascade.activity.ChooseArear;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class ProfileTest extends AppTestBase {

    /** Taps a row that opens PersinalSaveActivity, saves the value there and returns. */
    private void edit(Activity from, int row, String value) {
        click(from, row);
        // The launched intent is kept so that returnResult can match the edit screen's result to
        // the request that started it.
        Intent started = waitForStarted(from);
        PersinalSaveActivity save = follow(started);
        type(save, R.id.et_info, value);
        click(save, R.id.txt_right);
        // Waits until the edit screen has finished itself, so the result handed back is the one it
        // set on saving.
        waitFor(save::isFinishing);
        returnResult(from, started, save);
    }

    @Test
    public void momProfileEditedAndSaved() {
        Dapplication.userId = "1";
        My_MominfoActivity mom = start(My_MominfoActivity.class);
        // Waiting on the hospital row makes sure the profile has loaded before the other rows are
        // read.
        waitFor(() -> text(mom, R.id.tv_hospital_name).equals("北京妇产医院"));
        assertEquals("王医生", text(mom, R.id.tv_yisheng));
        assertEquals("怀孕中", text(mom, R.id.tv_mom_type));
        edit(mom, R.id.tv_hospital_name, "协和医院");
        edit(mom, R.id.tv_yisheng, "李医生");
        click(mom, R.id.tv_location);
        Intent toArea = waitForStarted(mom);
        ChooseArear area = follow(toArea);
        click(area, R.id.btn_confirm);
        returnResult(mom, toArea, area);
        // The chosen area is read back from the picker's result extras, so the check holds for
        // whatever place the picker confirms; the keys are used exactly as the picker sets them.
        Bundle picked = shadowOf(area).getResultIntent().getExtras();
        String address = picked.getString("provice") + "," + picked.getString("city") + "," + picked.getString("district");
        click(mom, R.id.ed_yuchan_data);
        LocalDate due = LocalDate.now().plusDays(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while LocalDate's are one-based, hence the minus
        // one. A date 100 days ahead keeps the due date in the future on whatever day the test
        // runs.
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows the yyyy-MM-dd form that LocalDate.toString produces.
        waitFor(() -> text(mom, R.id.ed_yuchan_data).equals(due.toString()));
        click(mom, R.id.txt_right);
        waitForToast("保存成功");
        assertTrue(mom.isFinishing());

        // A fresh instance loads again from the backend, so matching values show they were saved
        // and not merely kept by the old screen.
        My_MominfoActivity again = start(My_MominfoActivity.class);
        waitFor(() -> text(again, R.id.tv_location).equals(address));
        assertEquals("协和医院", text(again, R.id.tv_hospital_name));
        assertEquals("李医生", text(again, R.id.tv_yisheng));
        assertEquals(due.toString(), text(again, R.id.ed_yuchan_data));
    }

    @Test
    public void unsetFieldsShowPlaceholderAndSaveEmpty() {
        Dapplication.userId = "2";
        My_MominfoActivity mom = start(My_MominfoActivity.class);
        // With nothing set, the mother type shows the placeholder as its text, while the hospital
        // row shows it only as a hint.
        waitFor(() -> text(mom, R.id.tv_mom_type).equals("暂未设置"));
        assertEquals("暂未设置", ((TextView) mom.findViewById(R.id.tv_hospital_name)).getHint().toString());
        click(mom, R.id.txt_right);
        waitForToast("保存成功");
        // Saving an untouched profile writes empty strings rather than leaving the keys out. If a
        // key were absent, get(field) would return null and the check would throw.
        for (String field : new String[]{"address", "hospital", "doctor", "due_date"}) {
            assertEquals("", backend.user("2").get(field).getAsString());
        }
    }

    @Test
    public void nicknameChangedAndPhoneBound() {
        Dapplication.userId = "1";
        PersionalInfoActivity info = start(PersionalInfoActivity.class);
        waitFor(() -> text(info, R.id.tv_nickname).equals("小美"));
        assertEquals("13800000001", text(info, R.id.tv_mobile));
        // The new nickname shows at once on return and is also stored as the backend's username.
        edit(info, R.id.ll_nickname, "美美");
        assertEquals("美美", text(info, R.id.tv_nickname));
        assertEquals("美美", backend.user("1").get("username").getAsString());

        click(info, R.id.ll_mobile);
        Intent started = waitForStarted(info);
        PersinalSaveActivity save = follow(started);
        // Three attempts cover the phone rules. A seven-digit number is refused at once, since its
        // toast is read without waiting. 13800000002 ends in the 绑定失败 toast, and only 13900000009
        // binds and reaches the backend.
        type(save, R.id.et_info, "1380000");
        click(save, R.id.txt_right);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(save, R.id.et_info, "13800000002");
        click(save, R.id.txt_right);
        waitForToast("绑定失败");
        type(save, R.id.et_info, "13900000009");
        click(save, R.id.txt_right);
        waitForToast("绑定成功");
        returnResult(info, started, save);
        assertEquals("13900000009", text(info, R.id.tv_mobile));
        assertEquals("13900000009", backend.user("1").get("mobile").getAsString());
    }

    @Test
    public void resetStateOpensStateChoice() {
        Dapplication.userId = "1";
        My_MominfoActivity mom = start(My_MominfoActivity.class);
        // Confirming the dialog on the mother-type row sends the user back to choosing a state and
        // closes this screen.
        click(mom, R.id.tv_mom_type);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Select_Type1Activity.class.getName(), waitForStarted(mom).getComponent().getClassName());
        assertTrue(mom.isFinishing());
    }

    @Test
    public void sexPicturesOpenBabyInfo() {
        // No userId is needed here. The two pictures differ only in the sex extra passed on, and
        // each one opens BabyInfoActivity.
        SettingSexActivity sex = start(SettingSexActivity.class);
        String[] chosen = {"男孩", "女孩"};
        int[] pictures = {R.id.img_baby_male, R.id.img_baby_gril};
        for (int i = 0; i < 2; i++) {
            click(sex, pictures[i]);
            Intent next = waitForStarted(sex);
            assertEquals(chosen[i], next.getStringExtra("sex"));
            BabyInfoActivity baby = follow(next);
            assertEquals("宝宝资料", text(baby, R.id.txt_center));
        }
    }
}
