/*
 * Sets the expected due date, either picked directly or computed by the server from the last
 * period start date and the cycle length, then saves it for the user. After saving it moves on to
 * SelectType2Activity. Both dates are chosen through the activity-managed dialogs: id 0 is the due
 * date and id 1 is the period start. Those dialogs share mYear/mMonth/mDay, so a date picked in
 * one becomes the starting date shown in the other. The calculator panel opens from tv_jisuan. It
 * closes as soon as a compute request is sent, and the computed date only fills the due-date
 * field. Saving still needs a tap on rl_yuchan.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：设置预产期
 */
public class SettingYuChanActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_yuchan;
    private TextView tv_jisuan;
    private EditText et_due_data;
    private EditText et_yunqi_data;
    private EditText et_week_data;
    private LinearLayout lin_jisuan;
    private RelativeLayout rl_jisuan;
    /**
     * Today's date as yyyy-MM-dd. It is prefilled into the due-date field, so saving works even if
     * no date is picked.
     */
    private String initStartDateTime;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Forty-seven cycle lengths from 14 to 60 days, each with a day suffix. Index equals days
     * minus 14, so index 14 is the 28-day entry.
     */
    String[] items = {"14天", "15天", "16天", "17天", "18天", "19天", "20天", "21天", "22天", "23天", "24天",
            "25天", "26天", "27天", "28天", "29天", "30天", "31天", "32天", "33天", "34天", "35天", "36天",
            "37天", "38天", "39天", "40天", "41天", "42天", "43天", "44天", "45天", "46天", "47天",
            "48天", "49天", "50天", "51天", "52天", "53天", "54天", "55天", "56天", "57天",
            "58天", "59天", "60天",};
    /**
     * Captured once by setdate in onCreate and never refreshed. It bounds both pickers: the
     * minimum of the due date and the maximum of the period start.
     */
    Calendar calendar;
    /**
     * Index of the last cycle length chosen in setZhouqi.
     */
    int whichs;
    /**
     * Last due date returned by the compute request.
     */
    private String due_date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_yu_chan);
        new TitleUtil(this).setTitle("预产期设置");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        initStartDateTime = formatter.format(curDate); // 初始化开始时间
        // Must run before any dialog is shown, because both pickers start from mYear/mMonth/mDay.
        setdate();
        rl_yuchan = (RelativeLayout) findViewById(R.id.rl_save_yuchan);
        et_due_data = (EditText) findViewById(R.id.et_due_data);
        lin_jisuan = (LinearLayout) findViewById(R.id.lin_jisuan);
        rl_jisuan = (RelativeLayout) findViewById(R.id.rl_jisuan);
        tv_jisuan = (TextView) findViewById(R.id.tv_jisuan);
        et_week_data = (EditText) findViewById(R.id.et_week_data);
        et_yunqi_data = (EditText) findViewById(R.id.et_yunqi_data);
        et_due_data.setText(initStartDateTime);
        et_due_data.setOnClickListener(this);
        et_yunqi_data.setOnClickListener(this);
        rl_yuchan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty due-date field is ignored silently, with no message.
                if(!et_due_data.getText().toString().isEmpty()){
                    updateInformation();
                }

            }
        });
        setView();

    }

    /**
     * Wires the calculator panel: tv_jisuan opens it, rl_jisuan validates and submits, and
     * et_week_data opens the cycle-length chooser.
     */
    private void setView() {
        tv_jisuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                lin_jisuan.setVisibility(View.VISIBLE);
            }
        });

        rl_jisuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The period date is checked first, then the cycle length. Only when both are
                // filled is the compute request sent and the panel hidden, without waiting for the
                // reply.
                if (et_yunqi_data.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "未次月经开始时间不能为空", Toast.LENGTH_LONG).show();
                } else if (et_week_data.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "月经周期不能为空", Toast.LENGTH_LONG).show();

                } else {
                    Computer();

                    lin_jisuan.setVisibility(View.GONE);

                }
            }
        });
        et_week_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setZhouqi();
            }
        });
    }

    /**
     * Shared click handler for the two date fields. It maps each field to its dialog id, which
     * onCreateDialog and onPrepareDialog interpret.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_due_data:
                showDialog(0);
                break;
            case R.id.et_yunqi_data:
                showDialog(1);
                break;
        }
    }

    /**
     * Preselects the entry whose text equals the current field text. When nothing matches, for
     * example an empty field, index 0 (14 days) is preselected. The entries are distinct, so at
     * most one matches.
     */
    public void setZhouqi() {

        int curZhouqi = 0;
        for (int i = 0; i < items.length; i++) {
            if (et_week_data.getText().toString().equals(items[i])) {
                curZhouqi = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("月经周期")
                .setSingleChoiceItems(items, curZhouqi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        whichs = which;
                        System.out.println("选中的值" + items[which]);
                        et_week_data.setText(items[which]);
                        // Choosing an entry applies it and closes the dialog at once; there is no
                        // confirm button.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Asks the server to compute a due date. monthday is the period date as typed, and zhouqi is
     * the cycle length with the day suffix removed, so the 28-day entry is sent as "28". On rcode
     * 0 the returned due_date replaces the due-date field text; otherwise a failure toast is
     * shown.
     */
    private void Computer() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("monthday", et_yunqi_data.getText().toString().trim());
        params.addBodyParameter("zhouqi", et_week_data.getText().toString().replace("天", ""));//月经周期天数
        utils.send(HttpRequest.HttpMethod.POST, "https://api.example/td_muying/?m=appface&c=user&a=computer_due", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);
                    System.out.println("-------result--------" + jobj.toString());
                    if (jobj.optInt("rcode") == 0) {
                        JSONObject data = jobj.optJSONObject("data");
                        due_date = data.optString("due_date");
                        et_due_data.setText(due_date);

                    } else {

                        Toast.makeText(getApplicationContext(), "更换失败", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }
        });
    }

    /**
     * Saves the trimmed due-date text for the current user. On rcode 0 it opens
     * SelectType2Activity and finishes this screen, so Back does not return here. Any other rcode
     * shows a toast and keeps the screen open.
     */
    private void updateInformation() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("due_date", et_due_data.getText().toString().trim());
        utils.send(HttpRequest.HttpMethod.POST, "https://api.example/td_muying/?m=appface&c=user&a=upinfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);
                    System.out.println("-------result--------" + jobj.toString());
                    if (jobj.optInt("rcode") == 0) {
                        startActivity(new Intent(SettingYuChanActivity.this,SelectType2Activity.class));
                        finish();
                    } else {

                        Toast.makeText(getApplicationContext(), "更换失败", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }
        });
    }

    private void setdate() {
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which matches the month index
        // DatePickerDialog expects and reports.
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
    }

    /**
     * showDialog builds each id's dialog only once through this method. onPrepareDialog runs on
     * every showing, which is why limits and the initial date are set there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
            case 1:
                dialog = new DatePickerDialog(this, mPeriodDateSetListener, mYear, mMonth, mDay);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                // The due date may range from the moment setdate ran to 280 days after the current
                // moment.
                Calendar maxcalendar = Calendar.getInstance();
                maxcalendar.add(Calendar.DATE, 280);
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(maxcalendar.getTimeInMillis());
                ((DatePickerDialog) dialog).getDatePicker().setMinDate(calendar.getTimeInMillis());
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            case 1:
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(calendar.getTimeInMillis());
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            default:
                break;
        }
    }

    /**
     * Formats the picked date as zero-padded yyyy-MM-dd. The month gets +1 because it is
     * zero-based, so month index 2 and day 5 give "-03-05". The result is written to the due-date
     * field.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            StringBuilder sb = new StringBuilder().append(mYear).append("-").append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                    .append(mDay < 10 ? "0" + mDay : mDay);
            sbs = sb.toString();
            et_due_data.setText(sb.toString());
        }

    };
    /**
     * Last formatted date from either picker.
     */
    String sbs;

    /**
     * Same formatting as the due-date listener, but the result goes to the period-start field used
     * by Computer.
     */
    private DatePickerDialog.OnDateSetListener mPeriodDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            StringBuilder sb = new StringBuilder().append(mYear).append("-").append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                    .append(mDay < 10 ? "0" + mDay : mDay);
            sbs = sb.toString();
            et_yunqi_data.setText(sb.toString());
        }

    };

}
