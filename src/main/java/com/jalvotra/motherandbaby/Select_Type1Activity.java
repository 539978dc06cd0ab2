/*
 * Lets the user pick one of three options by tapping one of three layouts, then routes them to the
 * next screen based on what the server stores. A tap posts the choice ("1", "2" or "3") with the
 * user id. Only when that post reports rcode 0 is the user profile fetched. The profile's pregnant
 * value is copied into Dapplication.pregnant and decides the next step: "1" opens
 * SelectType2Activity, "2" opens SettingYuChanActivity, and "3" first posts a default baby record
 * and opens IntBabyActivity once the server accepts it. On KitKat and later the status bar is made
 * translucent and tinted.
 */
package com.jalvotra.motherandbaby;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.SystemBarTintManager;
import com.jalvotra.motherandbaby.bean.PersonalInfo;
import com.jalvotra.motherandbaby.bean.T;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Select_Type1Activity extends Activity {

    /**
     * The three layouts map to the values "1" (liout1), "2" (liout2) and "3" (liout3) sent by the
     * click handlers set up in onCreate.
     */
    private LinearLayout liout2;
    private LinearLayout liout1;
    private LinearLayout liout3;
    /**
     * Profile parsed by the last successful getUserInfo call; it stays null until then.
     */
    PersonalInfo personData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select__type1_1);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19. The tint manager then colours the area
        // behind the now-translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //设置状态栏颜色
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color1));
        }
        liout2 = (LinearLayout) findViewById(R.id.liout2);
        liout1 = (LinearLayout) findViewById(R.id.liout1);
        liout3 = (LinearLayout) findViewById(R.id.liout3);
        liout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSelect_Type("1");
            }
        });
        liout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect_Type("2");

            }
        });
        liout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect_Type("3");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the tapped value to the server, but the next screen is not chosen from this argument.
     * It is chosen from the profile that getUserInfo reads back afterwards, so the stored server
     * value is what counts.
     */
    private void setSelect_Type(String pregnant) {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("pregnant", pregnant);
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=user&a=pregnant", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    LogUtils.d(response.result);
                    JSONObject jobj = new JSONObject(response.result);
                    // optInt returns 0 when rcode is missing or not numeric, so a response without
                    // rcode also takes this branch.
                    if (jobj.optInt("rcode") == 0) {
                        jobj.optJSONObject("data");
                        // Chained here so the profile is only read after the server has accepted
                        // the new value.
                        getUserInfo();
                        System.out.println("可以发送" + jobj.toString());

                    } else {
                        LogUtils.d("请求错误");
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
     * Reads the user's profile and navigates from its pregnant field. If rcode is not "0", or JSON
     * parsing fails, nothing happens and the user stays on this screen. The same is true for any
     * pregnant value other than "1", "2" or "3".
     */
    private void getUserInfo() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=user&a=info", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    LogUtils.d(response.result);
                    JSONObject jsonObject = new JSONObject(response.result);
                    // getString throws JSONException when rcode is absent, which lands in the
                    // catch below.
                    String rcode = jsonObject.getString("rcode");
                    if ("0".equals(rcode)) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        personData = new Gson().fromJson(jsonData.toString(), PersonalInfo.class);
                        // Stored application-wide before navigating, so the next screen can read
                        // it.
                        Dapplication.pregnant = personData.getPregnant();
                        if(personData.getPregnant().equals("1")){
                            Intent intent = new Intent(Select_Type1Activity.this,SelectType2Activity.class);

                            startActivity(intent);
                        }else if( personData.getPregnant().equals("2")) {
                            Intent intent = new Intent(Select_Type1Activity.this,SettingYuChanActivity.class);

                            startActivity(intent);

                        }else if(personData.getPregnant().equals("3")){
                            // For "3" a baby record must exist first; setPubInt opens the next
                            // screen only after that post succeeds.
                            setPubInt();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                T.showShort(getApplicationContext(), "网络异常");
            }
        });
    }

    /**
     * Sets or clears the translucent-status bit without touching the other window flags. For
     * example, on=true ORs the bit in and on=false ANDs with its complement. setAttributes is what
     * applies the changed flags to the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    /**
     * Posts a baby record for the user with fixed placeholder values: a preset name and sex, an
     * empty birthday, and weight and height of "0". IntBabyActivity is opened only when the
     * response has rcode 0 (or no rcode).
     */
    private void setPubInt() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("babyname", "小宝名");
        params.addBodyParameter("birthday", "");
        params.addBodyParameter("sex", "女");
        params.addBodyParameter("weight", "0");
        params.addBodyParameter("height", "0");
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=user_baby&a=pub", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    LogUtils.d(response.result);
                    JSONObject jobj = new JSONObject(response.result);
                    if (jobj.optInt("rcode") == 0) {
                        jobj.optJSONObject("data");
                        Intent intent = new Intent(Select_Type1Activity.this, IntBabyActivity.class);

                        startActivity(intent);
                        System.out.println("可以发送" + jobj.toString());

                    } else {
                        LogUtils.d("请求错误");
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
}
