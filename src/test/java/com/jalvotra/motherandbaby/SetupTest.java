/*
 * Walks through the first-run choices of user "2": which screen each state tile leads to and what
 * it stores, and how the due date is worked out from the last period and the cycle length. Both
 * tests check the screen that is started and then the backend record.
 */
package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SetupTest extends AppTestBase {

    private Intent choose(int tile) {
        // Each call starts a fresh selection screen, so the three choices in one test are separate
        // runs against the same record, and the last write wins.
        Dapplication.userId = "2";
        Select_Type1Activity select = start(Select_Type1Activity.class);
        click(select, tile);
        return waitForStarted(select);
    }

    @Test
    public void stateChoiceRoutesAndIsHeld() {
        assertEquals(SelectType2Activity.class.getName(), choose(R.id.liout1).getComponent().getClassName());
        // The first tile stores pregnant "1". After the third tile the value is "3" and one baby
        // has been created.
        assertEquals("1", backend.user("2").get("pregnant").getAsString());
        assertEquals(SettingYuChanActivity.class.getName(), choose(R.id.liout2).getComponent().getClassName());
        assertEquals(IntBabyActivity.class.getName(), choose(R.id.liout3).getComponent().getClassName());
        assertEquals("3", backend.user("2").get("pregnant").getAsString());
        assertEquals(1, backend.user("2").getAsJsonArray("babies").size());
    }

    @Test
    public void dueDateComputedAndSaved() {
        Dapplication.userId = "2";
        SettingYuChanActivity setting = start(SettingYuChanActivity.class);
        click(setting, R.id.tv_jisuan);
        click(setting, R.id.et_yunqi_data);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so this sets 1 January 2026.
        picker.updateDate(2026, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(setting, R.id.et_week_data);
        // Item 21 of the cycle list is expected to read "35天".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(21);
        assertEquals("35天", text(setting, R.id.et_week_data));
        click(setting, R.id.rl_jisuan);
        // Worked through: 1 January 2026 is day 1 of the year, so adding 280 days gives day 281,
        // which is 8 October. The extra week then gives 15 October.
        waitFor(() -> text(setting, R.id.et_due_data).equals("2026-10-15")); // 280 days, one week more for a 35-day cycle
        click(setting, R.id.rl_save_yuchan);
        // Saving moves on to SelectType2Activity and stores the date in the same yyyy-MM-dd form.
        assertEquals(SelectType2Activity.class.getName(), waitForStarted(setting).getComponent().getClassName());
        assertEquals("2026-10-15", backend.user("2").get("due_date").getAsString());
    }
}
