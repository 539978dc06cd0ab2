/*
 * Builds the "my info" tab: it inflates a menu of rows, sends every tapped row through one click
 * handler, and refreshes the header from the server on each resume. Each resume first requests a
 * brief record that fills the page addresses later used by the feedback and about rows. It then
 * shows a guest header, or, when Dapplication.userId is non-empty, fetches the profile and fills
 * in the name, points, uid and avatar. Most rows send a guest to LoginActivity first, and logout
 * clears the shared login fields and stored preferences. The upgrade row checks connectivity,
 * starts WebsoketServer1 and compares the server's version code with the installed one.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.AskInfoActivity;
import com.jalvotra.motherandbaby.LoginActivity;
import com.jalvotra.motherandbaby.MessageActivity;
import com.jalvotra.motherandbaby.MyFriendGroupActivity;
import com.jalvotra.motherandbaby.MyGroupActivity;
import com.jalvotra.motherandbaby.MyGroup_ListActivity;
import com.jalvotra.motherandbaby.My_MominfoActivity;
import com.jalvotra.motherandbaby.My_pub_TieZi;
import com.jalvotra.motherandbaby.My_pub_comments;
import com.jalvotra.motherandbaby.Mycollection_Activity;
import com.jalvotra.motherandbaby.NotificationUpdateActivity;
import com.jalvotra.motherandbaby.PersionalInfoActivity;
import com.jalvotra.motherandbaby.Points_ProductList_Activity;
import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.ResetPasswordActivity;
import com.jalvotra.motherandbaby.WebView_Details;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.PersonalInfo;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.service.WebsoketServer1;
import com.jalvotra.motherandbaby.view.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Myinfo extends Fragment implements View.OnClickListener {

    private ImageView iv_info_right;
    private LinearLayout lin_quanzi;
    private LinearLayout lin_friendgroup;
    private RelativeLayout rel_persinal;
    private LinearLayout lin_mom_info;
    private LinearLayout lin_shengji;
    private LinearLayout lin_collect;
    private LinearLayout lin_yijianfankui;
    private LinearLayout lin_about;
    private LinearLayout lin_modify;
    private LinearLayout lin_my_group;
    /**
     * Header label that shows a login/register prompt for guests and the profile username once
     * getUserInfo succeeds.
     */
    private TextView user_name;

    /**
     * Progress dialog that authListener shows and closes while a social authorization is being
     * revoked. It is created in onCreateView, so it exists before any logout can run.
     */
    private ProgressDialog dialog;
    private RoundImageView img_touxiang;
    /**
     * Assigned only inside the logout confirmation, where it opens the "login" preferences to
     * clear the stored credentials.
     */
    private SharedPreferences mShared;
    private LinearLayout lin_longout;
    private LinearLayout lin_tiezi_manger;
    private LinearLayout lin_comments;
    private LinearLayout lin_zixun_manger;
    private LinearLayout ll_yaoqing;
    private LinearLayout ll_points;
    /**
     * Shows the uid string from the profile response; it is left unchanged for guests.
     */
    private TextView tv_title_number;
    /**
     * Shows the points value from the profile, prefixed with a label.
     */
    private TextView home_myinfo_points;
    /**
     * These three addresses are set only when getUserDetails gets a response whose rcode reads as
     * 0. Until then they keep their previous values, which start as null, and the feedback and
     * about rows pass them to WebView_Details as they stand.
     */
    private String feedback_url;
    private String abountus_url;
    private String bepartner_url;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        lin_quanzi = (LinearLayout) view.findViewById(R.id.lin_quanzi);
        lin_friendgroup = (LinearLayout) view.findViewById(R.id.lin_friendgroup);
        rel_persinal = (RelativeLayout) view.findViewById(R.id.rel_persinal);
        lin_mom_info = (LinearLayout) view.findViewById(R.id.lin_mom_info);
        lin_shengji = (LinearLayout) view.findViewById(R.id.lin_shengji);
        iv_info_right = (ImageView) view.findViewById(R.id.iv_info_right);
        lin_collect = (LinearLayout) view.findViewById(R.id.lin_collect);
        lin_yijianfankui = (LinearLayout) view.findViewById(R.id.lin_yijianfankui);
        lin_about = (LinearLayout) view.findViewById(R.id.lin_about);
        lin_modify = (LinearLayout) view.findViewById(R.id.lin_modify);
        lin_my_group = (LinearLayout) view.findViewById(R.id.lin_my_group);
        img_touxiang = (RoundImageView) view.findViewById(R.id.img_touxiang);
        user_name = (TextView) view.findViewById(R.id.user_name);
        lin_longout = (LinearLayout) view.findViewById(R.id.lin_longout);
        lin_tiezi_manger = (LinearLayout) view.findViewById(R.id.lin_tiezi_manger);
        lin_comments = (LinearLayout) view.findViewById(R.id.lin_comments);
        lin_zixun_manger = (LinearLayout) view.findViewById(R.id.lin_zixun_manger);
        ll_yaoqing = (LinearLayout) view.findViewById(R.id.ll_yaoqing);
        ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
        home_myinfo_points = (TextView) view.findViewById(R.id.home_myinfo_points);
       tv_title_number = (TextView) view.findViewById(R.id.tv_title_number);
        // Built with the host activity as context so it can be shown from authListener during
        // logout.
        dialog = new ProgressDialog(getActivity());
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Listeners are set only after onCreateView has found every view. This fragment is the
        // single listener, and onClick tells the rows apart by view id.
        super.onViewCreated(view, savedInstanceState);
        lin_quanzi.setOnClickListener(this);
        lin_friendgroup.setOnClickListener(this);
        rel_persinal.setOnClickListener(this);
        lin_mom_info.setOnClickListener(this);
        lin_shengji.setOnClickListener(this);
        iv_info_right.setOnClickListener(this);
        lin_collect.setOnClickListener(this);
        lin_yijianfankui.setOnClickListener(this);
        lin_about.setOnClickListener(this);
        lin_modify.setOnClickListener(this);
        lin_my_group.setOnClickListener(this);
        lin_longout.setOnClickListener(this);
        lin_tiezi_manger.setOnClickListener(this);
        lin_comments.setOnClickListener(this);
        lin_zixun_manger.setOnClickListener(this);
        ll_yaoqing.setOnClickListener(this);
        ll_points.setOnClickListener(this);
    }

    /**
     * Starts WebsoketServer1 from the host activity. It is called only from the upgrade row, and
     * only after isNetworkAvailable returned true; the offline branch stops the same service
     * instead.
     */
    private void startToConnct() {
        Intent server = new Intent(getActivity(), WebsoketServer1.class);
        getActivity().startService(server);
    }

    /**
     * 检查网络是否可用
     * @param activity	当前Activity
     * @return		true，可用；false，不可用
     */
    public boolean isNetworkAvailable(Activity activity)
    {
        // Returns true at the first network whose state is CONNECTED. It returns false when the
        // manager is null, when the array is null or empty, or when no entry is connected.
        // Example: entry 0 disconnected and entry 1 connected logs both entries and returns true
        // at i = 1.
        boolean res = false;
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,,net等连接的管理）
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null) {
            NetworkInfo[] nwInfo = cManager.getAllNetworkInfo();
            if (nwInfo != null && nwInfo.length > 0) {
                for (int i = 0; i < nwInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    System.out.println(i + "===状态===" + nwInfo[i].getState());
                    System.out.println(i + "===类型===" + nwInfo[i].getTypeName());
                    if (nwInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        res = true;
                        return res;
                    }
                }
            }
        }
        return res;
    }

    private void getUserDetails() {
        // Posts the current uid to the brief endpoint. onResume calls it before checking login, so
        // guests send it too, with an empty uid.
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        util.send(HttpRequest.HttpMethod.POST, "http://app-server.example/td_muying/?m=appface&c=user&a=brief",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.d("aaaa",responseInfo.result);
                            JSONObject jobj = new JSONObject(responseInfo.result);
                            // optInt yields 0 when rcode is missing or not numeric, so such a
                            // response takes the same branch as an explicit 0.
                            int rcode = jobj.optInt("rcode");
                            if(rcode==0){
                                JSONObject data = jobj.optJSONObject("data");
                                // optString returns an empty string for a missing key instead of
                                // throwing, so an absent address becomes "" rather than staying
                                // null.
                                feedback_url = data.optString("feedback_url");
                                abountus_url = data.optString("abountus_url");
                                bepartner_url = data.optString("bepartner_url");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, so the three address fields keep whatever they held
                    // before.
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One intent variable serves whichever case runs; each case builds a new intent before
        // starting it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rel_persinal:
                // An empty userId means nobody is logged in. In that case the row opens
                // LoginActivity instead of its own screen; the same pattern repeats in most cases
                // below.
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), PersionalInfoActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.iv_info_right:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.ll_points:
                // TextUtils.isEmpty also treats null as empty, unlike the length() checks used in
                // the other cases.
                if (TextUtils.isEmpty(Dapplication.userId)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                intent = new Intent(getActivity(),Points_ProductList_Activity.class);
                startActivity(intent);
            }
            break;
            case R.id.lin_mom_info:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), My_MominfoActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_friendgroup:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), MyFriendGroupActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_my_group:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), MyGroup_ListActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_quanzi:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), MyGroupActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_collect:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), Mycollection_Activity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_tiezi_manger:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), My_pub_TieZi.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_zixun_manger:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), AskInfoActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_comments:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), My_pub_comments.class);
                    startActivity(intent);

                }
                break;
            // The invite row needs a login and then opens WebView_Details with a title, a fixed
            // invite page address and the boolean extra is_yaoqing_regist.
            case R.id.ll_yaoqing:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), WebView_Details.class);
                    intent.putExtra("data","邀请注册");
                    intent.putExtra("url", "http://app-server.example/td_muying/?m=m&c=invite&a=invite_desc");
                    intent.putExtra("is_yaoqing_regist",true);
                    startActivity(intent);
                }
                break;
            // No login check here. The address comes from the last successful getUserDetails
            // response.
            case R.id.lin_yijianfankui:  //意见反馈
                intent = new Intent(getActivity(), WebView_Details.class);
                intent.putExtra("data","意见反馈");
                intent.putExtra("url",feedback_url);
                startActivity(intent);
                break;

            // Opened for guests as well; it uses abountus_url filled by getUserDetails, in the
            // same way as the feedback row.
            case R.id.lin_about:    //关于我们
                intent = new Intent(getActivity(), WebView_Details.class);
                intent.putExtra("data","关于我们");
                intent.putExtra("url",abountus_url);
                startActivity(intent);
                break;
            case R.id.lin_modify:
                if (Dapplication.userId.length() == 0) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), ResetPasswordActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.lin_shengji:
                // The upgrade row checks connectivity first. When online it starts the service and
                // then queries the server version; when offline it stops the service and shows a
                // no-network toast.
                if (isNetworkAvailable(getActivity())) {
                    startToConnct();
                    checkUpdate();
                } else {
                    intent = new Intent(getActivity(), WebsoketServer1.class);
                    getActivity().stopService(intent);
                    Toast.makeText(getActivity(), "当前没有网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_longout:
                // A guest only gets a toast. A logged-in user must confirm in a dialog before any
                // session data is cleared.
                if (Dapplication.userId.length() == 0) {
                    Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder tbuilder = new AlertDialog.Builder(getActivity());
                    tbuilder.setTitle("确定退出当前账号");
                    tbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each platform's authorization is revoked only if UMShareAPI reports
                            // it as authorized. Results arrive later in authListener, while the
                            // code below runs straight away without waiting for them.
                            if (UMShareAPI.get(getActivity()).isAuthorize(getActivity(),
                                    SHARE_MEDIA.QQ)) {
                                UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.QQ,
                                        authListener);
                            }
                            if (UMShareAPI.get(getActivity()).isAuthorize(getActivity(),
                                    SHARE_MEDIA.WEIXIN)) {
                                UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN,
                                        authListener);

                            }
                            // Clears the in-memory session shared through Dapplication, which
                            // other screens read to decide whether a user is logged in.
                            Dapplication.userId = null;
                            Dapplication.face = null;
                            Dapplication.userName = null;
                            // Removes the four stored login keys from the private "login"
                            // preferences. commit() writes them synchronously, so they are gone
                            // before the host activity finishes.
                            mShared = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mShared.edit();
                            editor.remove("username");
                            editor.remove("password");
                            editor.remove("uid");
                            editor.remove("face");
                            editor.commit();
                            // Opens LoginActivity with flag "2" and then finishes the host
                            // activity, so pressing back does not return to the logged-in screen.
                            startActivity(new Intent(getActivity(),LoginActivity.class).putExtra("flag","2"));
                            getActivity().finish();
                        }
                    });
                    // The cancel button has an empty handler; AlertDialog dismisses itself when a
                    // button is pressed.
                    tbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    tbuilder.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The brief request is repeated on every resume, so the page addresses are refreshed
        // whenever this tab becomes visible again.
        getUserDetails();
        // Guest branch: it sets a prompt text and loads a fixed avatar image, with the touxiang
        // drawable used both while loading and on failure.
        if (Dapplication.userId.length() == 0) {
            user_name.setText("登录/注册");
            BitmapUtils bit = new BitmapUtils(getActivity());
            BitmapDisplayConfig config = new BitmapDisplayConfig();
            config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.touxiang));
            config.setLoadingDrawable(getResources().getDrawable(R.drawable.touxiang));
            bit.display(img_touxiang, "http://app-server.example/td_muying/file/file/04/1b/1b2f4b6eaa83b06d79391a28a851a704.png", config);
        } else {
            // Logged-in branch: the header is filled asynchronously by getUserInfo, so the old
            // values stay visible until the response arrives.
            getUserInfo();
        }
    }
    /**
     * Holds the profile from the latest successful getUserInfo response; each success replaces it
     * with a new object.
     */
    PersonalInfo personData;
    /**
     * Posts the uid to the info endpoint and, when rcode is "0", maps the data object into
     * PersonalInfo with Gson and fills the header views.
     */
    private void getUserInfo() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        utils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/td_muying/?m=appface&c=user&a=info",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                        // The response can arrive after the fragment has been detached. Without an
                        // activity the code returns before touching views or calling getResources.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            LogUtils.d(objectResponseInfo.result);
                            JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                            // getString converts a numeric rcode to its text, so both 0 and "0"
                            // pass the check. A missing rcode or data throws JSONException, which
                            // is caught below and leaves the header unchanged.
                            String rcode = jsonObject.getString("rcode");
                            if ("0".equals(rcode)) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                personData = new Gson().fromJson(jsonData.toString(), PersonalInfo.class);
                                user_name.setText(personData.getUsername());
                                home_myinfo_points.setText("积分"+personData.getPoint());
                                tv_title_number.setText(personData.getUid());
                                // A new BitmapUtils is built per response. zhanweitu2 serves as
                                // both the loading and the failure image while the avatar URL from
                                // the profile loads.
                                BitmapUtils bit = new BitmapUtils(getActivity());
                                BitmapDisplayConfig config = new BitmapDisplayConfig();
                                config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
                                config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
                                bit.display(img_touxiang, personData.getFace(), config);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure feedback is given only while the fragment is still attached to
                        // an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        T.showShort(getActivity(), "网络异常");
                    }
                });
    }

    /**
     * A single listener is shared by the QQ and WEIXIN revocations. Every callback closes the
     * progress dialog first and then shows a toast only if the fragment is still attached, since
     * logout finishes the host activity without waiting for these callbacks.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // safeShowDialog is called when a revocation begins; each completion path below calls
            // safeCloseDialog on the same dialog.
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reads the installed versionCode, fetches the server's Android version with a GET request,
     * and offers an update dialog only when the server number is larger.
     */
    private void checkUpdate() {
        //版本判断
        //1:获取当前版本信息
        PackageInfo info = null;
        PackageManager manager = getActivity().getPackageManager();
        try {
            // Flags 0 requests the basic package info, which is enough to read versionCode.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Declared final so the anonymous callback below can compare against it when the response
        // arrives.
        final int version = info.versionCode;

        HttpUtils util = new HttpUtils();
        util.send(HttpRequest.HttpMethod.GET, "http://app-server.example/td_muying/?m=appface&c=appversion&a=check", new RequestCallBack<String>() {
            private AlertDialog.Builder builder;

            @Override
            public void onFailure(HttpException error, String message) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络连接失败,请检查网络设置！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Skips all work if the fragment was detached while the request was in flight,
                // because the dialog and toasts need the activity.
                if (getActivity() == null) {
                    return;
                }
                System.out.println(responseInfo.result);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    JSONObject data = obj.getJSONObject("data");
                    // optInt returns 0 when android_version is missing, which never exceeds a
                    // positive installed versionCode. Example: installed 12 and server 13 shows
                    // "new version 13"; server 12 or a missing value shows the up-to-date toast.
                    int n = data.optInt("android_version");
                    String versionText = String.valueOf(n);
                    if (!versionText.isEmpty()) {
                        if (data.optInt("android_version") > version) {
                            n = data.optInt("android_version");
                            builder = new AlertDialog.Builder(getActivity());
                            // The confirm button opens NotificationUpdateActivity, and the ignore
                            // button only cancels the dialog.
                            builder.setMessage("发现新版本:" + n).setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent it = new Intent(
                                            getActivity(),
                                            NotificationUpdateActivity.class);
                                    startActivity(it);
                                }
                            }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            }).create();
                            // builder.show() builds a dialog from the configured builder and
                            // displays it.
                            builder.show();
                        } else {
                            LogUtils.d("您当前已是最新版本！");
                            // Shown when the server version is not greater than the installed one,
                            // including when the two are equal.
                            Toast.makeText(getActivity(), "您当前已是最新版本！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
