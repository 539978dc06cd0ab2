/*
 * Runs the login screen, which supports phone-and-password login and QQ/WeChat login. onCreate
 * sets up the status bar, reads the "login" preferences, wires the views and starts a one-shot
 * location request that fills lat/lon. A valid phone login posts to the server and stores the
 * returned uid in Dapplication and the preferences. It then calls getUserInfo, which opens
 * MainActivity or Select_Type1Activity depending on the pregnant field and finishes this screen.
 * Third-party login goes through UMShareAPI, whose callback passes the platform uid, icon and name
 * to login_third, which follows the same path. topImage separately fetches ad images into the
 * "config" preferences and shows one in iv_bg.
 */
package com.jalvotra.motherandbaby;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.SystemBarTintManager;
import com.jalvotra.motherandbaby.bean.Home_et;
import com.jalvotra.motherandbaby.bean.PersonalInfo;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.NetUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private EditText ed_phone, ed_password;
    private TextView tv_regis, tv_find_password;
    private ImageView iv_qq, iv_weixing, iv_bg;
    private RelativeLayout rel_login;
    /**
     * Overwritten from the two EditTexts on every login click, so they hold only the last
     * submitted values.
     */
    private String mobile = "", password = "";
    private SharedPreferences sharedPreferences;
    /**
     * Account passed in by the starting Intent; when present, the phone field is prefilled and the
     * password field is cleared.
     */
    private String userName;

    PersonalInfo personData;
    /**
     * Written only by the location listener on a successful fix, and 0.0 until then; login_third
     * sends them as strings.
     */
    private double lat,lon;

    /**
     * Set to "QQ" or "weixing" by the icon click handlers and sent as the "way" parameter in
     * login_third.
     */
    private String way_thirdLogin;

    /**
     * Shown and closed only by the third-party authorization callbacks; login and login_third use
     * their own local AlertDialog of the same name.
     */
    private ProgressDialog dialog;
    private Context context;

    // 定位
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        // Translucent status bars exist only from KitKat on, so the tint is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_bg1));
        }
        // The "login" preferences hold the keys username, password, uid and face, which are read
        // in onResume and written after login.
        sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
        userName = getIntent().getStringExtra("userName");//获得传过来的账号信息

        flag = getIntent().getStringExtra("flag");

        context = this;
        dialog = new ProgressDialog(this);
        // Without a network the user only gets a warning and the screen still loads; each request
        // is handled separately.
        if (!NetUtils.hasNetwork(getApplicationContext())) {
            T.showShort(getApplicationContext(), "网络不可用，请检查先关设置");
        }
        // initview must run first because it binds the EditTexts that onResume writes to; it also
        // starts the ad request.
        initview();
        initLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
//初始化client
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        // setOnceLocation(true) asks for a single fix, so the 2000 ms interval below does not lead
        // to repeated updates.
        mLocationOption = new AMapLocationClientOption();
//设置定位参数
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//获取一次定位结果
        mLocationOption.setOnceLocation(true);

//设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(true);//设置是否强制刷新WIFI

        mLocationOption.setMockEnable(false);//设置是否允许模拟位置

        mLocationOption.setInterval(2000);//设置定位间隔,单位毫秒

        mLocationClient.setLocationOption(mLocationOption);

        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Only error code 0 updates the coordinates; a failed fix is logged and the
                // previous values (0.0 at first) stay.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功，记录经纬度
                        amapLocation.getLocationType();//获取当前定位结果来源
                        lat =  amapLocation.getLatitude();//获取纬度
                        lon = amapLocation.getLongitude();//获取经度
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
//设置定位监听
        mLocationClient.setLocationListener(mLocationListener);

//启动定位
        mLocationClient.startLocation();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets the translucent-status bit and AND with its complement clears it, leaving all
        // other window flags as they were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is read again on every resume, so an account passed in the Intent always
        // replaces the stored one.
        userName = getIntent().getStringExtra("userName");//获得传过来的账号信息
        if (userName == null) {
            // A successful login removes "password", so p is usually the empty default and the
            // user has to type the password again.
            String u = sharedPreferences.getString("username", "");//拿到用户名
            String p = sharedPreferences.getString("password", "");//拿到密码

            // Restores the session id and avatar into the shared static fields, so a saved uid is
            // available before any new login.
            Dapplication.userId = sharedPreferences.getString("uid","");//拿到userId
            Dapplication.face = sharedPreferences.getString("face","");//拿到头像

            ed_phone.setText(u);//设置用户名
            ed_password.setText(p);//设置密码

            if (ed_password != null && !"".equals(ed_password.getText().toString())) {//如果密码不为空
                if (ed_phone != null && !"".equals(ed_phone.getText().toString())) {//如果用户名不为空
                }
            }
        } else {
            // An account passed in the Intent wins over the stored one, and the password is
            // blanked so it must be entered.
            ed_phone.setText(userName);//设置用户名
            ed_password.setText("");//密码设置为空，让用户重新输入
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates when the screen is hidden; onDestroy then releases the client
        // entirely.
        mLocationClient.stopLocation();//停止定位
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端
        mLocationClient.onDestroy();
    }

    private void initview() {
        rel_login = (RelativeLayout) findViewById(R.id.rel_login);
        tv_regis = (TextView) findViewById(R.id.tv_regis);
        tv_find_password = (TextView) findViewById(R.id.tv_find_password);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_weixing = (ImageView) findViewById(R.id.iv_weixing);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);


        // Requested before the listeners are attached; its result loads into iv_bg asynchronously.
        topImage();

        if (userName != null) {
            ed_phone.setText(userName);//设置用户名
            ed_password.setText("");//密码设置为空，让用户重新输入
        }
        //登录
        rel_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = ed_phone.getText().toString();
                password = ed_password.getText().toString();
                // Example: "13812345678" matches (1, then 3 from the set, then nine digits), while
                // "10012345678" fails because 0 is not in the second-digit set.
                String telRegex = "[1][2345786]\\d{9}";//"[1]"代表第1位为数字1，"[2345786]"代表第二位可以为其中的一个数字，"\\d{9}"代表后面是可以是0～9的数字，有9位。
                if (mobile.length() == 0) {//如果电话号码部分为空
                    Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mobile.matches(telRegex)) {//不是电话号码格式
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The regex already fixes the length at 11, so only the empty-password check
                // matters here.
                if (mobile.length() == 11) {//如果电话号码长度正确
                    if (password.length() == 0) {//如果密码为空
                        Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    return;
                }
                // Sends the phone number as the account; login reads the password from the field
                // again itself.
                login(mobile);
            }
        });
        //注册
        tv_regis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ReginActivity.class);
                startActivity(intent);
            }
        });
        //找回密码
        tv_find_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 第三方登录 QQ
         */
        iv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(SHARE_MEDIA.QQ);
                // The platform name is stored here, and login_third reads it later from the
                // authorization callback.
                way_thirdLogin = "QQ";
            }
        });
        /**
         * 第三方登录 微信
         */
        iv_weixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(SHARE_MEDIA.WEIXIN);
                way_thirdLogin = "weixing";
            }
        });
    }


    /**
     * 登录的方法
     */
    private void login(String acc) {
        // With no network only a toast is shown and no request is sent.
        if (!NetUtils.hasNetwork(getApplicationContext())) {
            T.showShort(getApplicationContext(), "网络不可用，请检查先关设置");
        } else {
            // A loading dialog built from R.layout.loading_dialog; every outcome of the request
            // dismisses it.
            final View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.getWindow().setContentView(view);
            HttpUtils util = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("acc", acc);
            params.addBodyParameter("pwd", ed_password.getText().toString());
            // The Umeng device token from the application is sent with each login so the server
            // can link the device.
            params.addBodyParameter("device", Dapplication.UM_deviceTokens);
            util.send(HttpRequest.HttpMethod.POST, "https://api.motherbaby.example/td_muying/?m=appface&c=user&a=login", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    try {
                        Log.v("TLog", response.result);
                        JSONObject jobj = new JSONObject(response.result);
                        // optInt returns 0 when rcode is absent or not numeric, so only a non-zero
                        // code counts as a failure here.
                        if (jobj.optInt("rcode") == 0) {
                            JSONObject obj = jobj.optJSONObject("data");
                            Dapplication.userId = obj.optString("uid", "");//拿到userId,空字符串是默认值
                            Dapplication.userName = obj.optString("userName", "");//拿到userName
                            SharedPreferences.Editor editor = sharedPreferences.edit();//拿到编辑器
                            editor.putString("username", ed_phone.getText().toString());//把用户名存取到sp中
                            // Only the phone number and uid are kept; any previously saved
                            // password is deleted.
                            editor.remove("password");//密码不存到sp中
                            editor.putString("uid", Dapplication.userId);//把userId存取到sp中
                            // Dapplication.face is not changed by this request, so this writes
                            // back the avatar that onResume loaded from preferences.
                            editor.putString("face", Dapplication.face);//把头像存取到sp中
                            editor.commit();//提交修改
                            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            // Navigation happens only after the profile request succeeds; this
                            // callback just stores the session.
                            getUserInfo();
                        } else {
                            Toast.makeText(getApplicationContext(), jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so the dialog closes on success, on server rejection
                    // and on a JSON parse error.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.d("网络异常");
                    dialog.dismiss();
                }

                @Override
                public void onCancelled() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 请求个人信息(预产期)
     */
    private void getUserInfo() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        // Uses the uid just stored by login or login_third, so it must be called after
        // Dapplication.userId has been set.
        utils.send(HttpRequest.HttpMethod.POST, "http://api.motherbaby.example/td_muying/?m=appface&c=user&a=info", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                try {
                    LogUtils.d(objectResponseInfo.result);
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    // getString returns a numeric 0 as "0", so this matches a code sent either as
                    // a number or as a string; a missing key throws and is caught below.
                    String rcode = jsonObject.getString("rcode");
                    if ("0".equals(rcode)) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // Gson maps the data object onto PersonalInfo, and its pregnant value is
                        // also kept globally in Dapplication.
                        personData = new Gson().fromJson(jsonData.toString(), PersonalInfo.class);
                        Dapplication.pregnant = personData.getPregnant();

                            // A non-empty pregnant value goes to the main screen, an empty one to
                            // type selection; either way finish() removes the login screen from
                            // the back stack.
                            if (!personData.getPregnant().isEmpty()) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, Select_Type1Activity.class);
                                startActivity(intent);
                                finish();
                            }

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure or a non-zero rcode the user stays on the login screen, already
                // holding a stored uid.
                T.showShort(getApplicationContext(), "网络异常");
            }
        });
    }


    /**
     * 登录界面广告
     */
    private void topImage() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "D00000016");

        util.send(HttpRequest.HttpMethod.POST, "http://api.motherbaby.example/td_muying/?m=appface&c=patch&a=get", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);

                    System.out.println("-------result--------" + jobj.toString());

                    if (jobj.optInt("rcode") == 0) {

                        // desc_arr is an array of arrays; each inner array holds, by index, name
                        // 0, picture 1, label 2 and message 3.
                        JSONArray arraydata = jobj.getJSONObject("data").optJSONArray("desc_arr");

                        for (int i = 0; i < arraydata.length(); i++) {

                            JSONArray dataitem = arraydata.getJSONArray(i);

                            Home_et gg = new Home_et();
                            gg.setClassfy_name(dataitem.getString(0));
                            gg.setClassfy_pic(dataitem.getString(1));
                            gg.setClassfy_label(dataitem.getString(2));
                            gg.setClassfy_message(dataitem.getString(3));

                            // Each picture URL is stored under "guanggao" plus its index, for
                            // example guanggao0 and guanggao1, in the "config" preferences.
                            SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
                            preferences.edit().putString("guanggao" + i, gg.getclassfy_pic()).commit();// 将广告的地址存储到引用对象中

                            BitmapUtils bit = new BitmapUtils(LoginActivity.this);
                            // Every entry is displayed into the same iv_bg, one after another.
                            bit.display(iv_bg, gg.getclassfy_pic());
                        }

                        //拿到广告，并设置上去
                        BitmapUtils bitmap = new BitmapUtils(LoginActivity.this);
                        // Shows the first stored ad; if no key was written, the empty default is
                        // passed.
                        bitmap.display(iv_bg, getSharedPreferences("config", MODE_PRIVATE).getString("guanggao0", ""));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so iv_bg keeps the image from the layout.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to Umeng so that the QQ/WeChat authorization started in
        // login(SHARE_MEDIA) can deliver its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方登录
     */
    private void login(SHARE_MEDIA platform) {

        // Asks the platform for the user's profile; the listener below receives start, success,
        // error and cancel events.
        UMShareAPI.get(context).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                SocializeUtils.safeShowDialog(dialog);
                T.showShort(getApplicationContext(), "授权开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Every ending closes the progress dialog; only a non-null profile map continues
                // to the server login.
                SocializeUtils.safeCloseDialog(dialog);

                if (map != null) {
                    // The platform's uid becomes the login token, and iconurl and name become the
                    // avatar and user name sent to the server.
                    login_third(map.get("uid"), map.get("iconurl"), map.get("name"));
                } else {
                    T.showLong(getApplicationContext(), "获取数据异常");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Only the platform's error message is shown; no server request is sent.
                T.showLong(getApplicationContext(), throwable.getMessage());
                SocializeUtils.safeCloseDialog(dialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                SocializeUtils.safeCloseDialog(dialog);
            }
        });

    }

    /**
     * 第三方登录到服务器
     */
    private void login_third(String token, String face, String username) {
        final View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        // Tells the server which platform the token comes from, using the value set by the icon
        // click handler.
        params.addBodyParameter("way", way_thirdLogin);
        params.addBodyParameter("token", token);
        // Concatenation gives for example "0.0" when no fix has arrived yet, so the server always
        // gets a numeric string.
        params.addBodyParameter("lon", lon + "");
        params.addBodyParameter("lat", lat + "");
        params.addBodyParameter("device", Dapplication.UM_deviceTokens);
        params.addBodyParameter("face", face);
        params.addBodyParameter("username", username);


        util.send(HttpRequest.HttpMethod.POST, "https://api.motherbaby.example/td_muying/?m=appface&c=user&a=th_login", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    Log.v("TLog", response.result);
                    JSONObject jobj = new JSONObject(response.result);
                    // As in login, a missing rcode reads as 0 and counts as success.
                    if (jobj.optInt("rcode") == 0) {
                        JSONObject obj = jobj.optJSONObject("data");
                        Dapplication.userId = obj.optString("uid", "");//拿到userId,空字符串是默认值
                        Dapplication.userName = obj.optString("userName", "");//拿到userName
                        SharedPreferences.Editor editor = sharedPreferences.edit();//拿到编辑器
                        // Only the uid is saved; the username and face keys keep whatever the
                        // phone login last wrote.
                        editor.putString("uid", Dapplication.userId);//把userId存取到sp中
                        editor.commit();//提交修改
                        Toast.makeText(getApplicationContext(), "第三方登录成功", Toast.LENGTH_SHORT).show();
                        getUserInfo();
                    } else {
                        // Any non-zero rcode shows the same fixed message, and the server's msg is
                        // not used.
                        Toast.makeText(getApplicationContext(), "密码输入错误！请重试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, rejection or a parse error, so the local loading dialog
                // always closes.
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("网络异常");
                dialog.dismiss();
            }

            @Override
            public void onCancelled() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach here; if a view has focus, the keyboard is
        // hidden and the hide call's result is returned instead of the default handling.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏键盘
        }

        return super.onTouchEvent(event);
    }

}
