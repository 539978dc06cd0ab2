/*
 * Shows a popup with date and time wheels, seeded from the Calendar passed in, and tracks the
 * picked values. The current* fields fix the construction-time moment as "now". The select* fields
 * start equal to them and are updated by the two wheel listeners. On confirm, the click listener
 * refuses a time earlier than now when the picked date is today; otherwise it shows the choice and
 * dismisses.
 */
package com.jalvotra.motherandbaby.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.mother.view.wheel.test.DatePicker;
import com.jalvotra.mother.view.wheel.test.TimePicker;
import com.jalvotra.motherandbaby.R;

import java.util.Calendar;

public class DatePicker2 extends PopupWindow{
	
	private DatePicker dp_test;
    
    private TimePicker tp_test;
    
    private TextView tv_ok;
    
    private TextView tv_cancel;
    
    private String selectDate;
    
    private int selectDay;
    private String selectTime;
    private int selectHour,selectYear,selectMonth;
    private int selectMinute;
    private Context ctx;
    
    /**
     * These are plain ints copied once at construction, so "now" does not advance while the popup
     * stays open.
     */
    private int currentDay,currentHour,currentMinute,currentYear,currentMonth;
    
    private Calendar calendar;

    public DatePicker2(Activity context, Calendar calendar) {
    	super(context);
        this.ctx = context;
        this.calendar = calendar;
        initView();
    }

    private void initView(){
        View view = View.inflate(ctx, R.layout.dialog_select_time, null);
        

        // The initial format is year年month月day日; the date listener later rewrites it as
        // year-month-day, so getSelectDate's format depends on whether the date wheel was moved.
        selectDate = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH)+1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        selectDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectMinute = currentMinute = calendar.get(Calendar.MINUTE);
        selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectYear = currentYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so +1 turns January into 1; this value is compared with the
        // month the date wheel reports.
        selectMonth = currentMonth = calendar.get(Calendar.MONTH)+1;
        // Only minutes are zero-padded: 9 hours 5 minutes gives "9:05".
        selectTime = currentHour + ":" + (currentMinute<10?"0"+currentMinute:currentMinute);

        

		
        dp_test = (DatePicker) view.findViewById(R.id.dp_test);
        
        tp_test = (TimePicker) view.findViewById(R.id.tp_test);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		
        dp_test.setOnChangeListener(dp_onchanghelistener);
        tp_test.setOnChangeListener(tp_onchanghelistener);
        tv_cancel.setOnClickListener(view_listener);
        tv_ok.setOnClickListener(view_listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);         
        setFocusable(true);  
        setAnimationStyle(R.style.mypopwindow_anim_style);  
       // Semi-transparent black background, with alpha 0xb0.
       ColorDrawable dw = new ColorDrawable(0xb0000000); 
       
        this.setBackgroundDrawable(dw); 
    	
    	
	}

	View.OnClickListener view_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_cancel) {
				dismiss();
				return;
			}
			// Year, month and day are compared, so only today itself refuses a past time.
			if (selectYear == currentYear && selectMonth == currentMonth && selectDay == currentDay) {
				// With now at 14:30, picking 14:20 is refused by the minute branch and 13:50 by
				// the hour branch, while 15:00 is accepted.
				if (selectHour<currentHour) {
					Toast.makeText(ctx, "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
				}else if (selectHour==currentHour && selectMinute<currentMinute) {
					Toast.makeText(ctx, "不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
				}else {
					// An accepted choice is only shown in a Toast before closing; callers read it
					// through getSelectDate.
					Toast.makeText(ctx, selectDate + selectTime, Toast.LENGTH_SHORT).show();
					dismiss();
				}
				
			}else {
				Toast.makeText(ctx, selectDate + selectTime, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
	};

	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {
		
		@Override
		public void onChange(int year, int month, int day,int day_of_week) {
			selectDay = day;
			selectYear = year;
			selectMonth = month;
			selectDate = year + "-" + month + "-" + day;
			// When the new date is today and the current pick lies before now, the time wheel's
			// limit_hour or limit_mins is called.
			if (selectYear == currentYear && selectMonth == currentMonth && selectDay == currentDay) {
				if (selectHour<currentHour) {
					tp_test.limit_hour();
				}else if (selectHour==currentHour && selectMinute<currentMinute) {
					tp_test.limit_mins();
				}
			}
			
		}
	};

	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {
		
		@Override
		public void onChange(int hour, int min) {
			// Updates the text and the numbers together so the confirm check and getSelectDate
			// agree.
			selectTime = hour + ":" + (min<10?"0"+min:min);
			selectHour = hour;
			selectMinute = min;
			// Runs the same today check as the date listener after each time change.
			if (selectYear == currentYear && selectMonth == currentMonth && selectDay == currentDay) {
				if (selectHour<currentHour) {
					tp_test.limit_hour();
				}else if (selectHour==currentHour && selectMinute<currentMinute) {
					tp_test.limit_mins();
				}
			}
			
		}
	};

	public void setViewListener(View.OnClickListener  viewListener) {
		// Replaces view_listener on both buttons, so the past-time check and automatic dismiss no
		// longer run for them.
		tv_ok.setOnClickListener(viewListener);
		tv_cancel.setOnClickListener(viewListener);
	}
	public String getSelectDate() {
		return selectDate + " " + selectTime;
	}

}
