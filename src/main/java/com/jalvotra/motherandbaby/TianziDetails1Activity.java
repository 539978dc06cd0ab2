/*
 * Shows one forum post, chosen by the pcode in the launching Intent. It fetches the post's
 * details, loads its page in a WebView and previews its comments, and it lets the user comment on,
 * collect, report or share the post and follow its author. Each network action is a POST through
 * xUtils HttpUtils whose callback parses a JSON reply with an rcode field and, on success, updates
 * views or sends a broadcast. The details field is shared state: the pinfo replies fill it, and
 * the click handlers read it. onCreate runs the first details fetch, which also sets up the
 * WebView and the share fields, and every onResume refetches the collect and follow state and the
 * comment preview.
 */
package com.jalvotra.motherandbaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.adapter.TianziComment_dateAdapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Comment_List;
import com.jalvotra.motherandbaby.bean.Product_info_details;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.helper.ReWebChomeClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the file chooser callback interface so that it can be passed as the
 * first argument to ReWebChomeClient in getproductinfo1.
 */
public class TianziDetails1Activity extends BaseActivity implements View.OnClickListener,ReWebChomeClient.OpenFileChooserCallBack {

    private ImageView img_left;
    /**
     * img_right and img_right2 form a pair for the collect state: the pinfo replies and onClick
     * keep one of them visible and the other gone.
     */
    private ImageView img_right;
    private ImageView img_right2;
    private TextView tv_details_title;
    private WebView wenzhang_web;
    private String data_title;
    private String pcode;
    /**
     * Stays null until the first pinfo reply with rcode "0" is parsed, which is why the collect
     * and follow cases in onClick break early while it is null.
     */
    Product_info_details details;
    String intent_name="账户余额";
    String intent_url="http://www.baidu.com";
    private ListView listView_comment;
    private EditText et_content;
    private LinearLayout lin_pinlun_list;
    private ImageView iv_pinlun;
    /**
     * lin_pinlun, lin_bottem and ll_shareAndarticle are set visible only from onPageFinished, once
     * the article page has loaded.
     */
    private LinearLayout lin_pinlun;
    private LinearLayout lin_bottem;
    private LinearLayout ll_shareAndarticle;
    private TextView tv_article_num;
    private LinearLayout ll_article_share;
    private TextView tv_report;
    /**
     * tv_foucus and tv_foucus1 form a pair for the follow state, swapped by getproductinfo and by
     * onClick.
     */
    private TextView tv_foucus;
    private TextView tv_foucus1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tianzi_details1);
        // pcode identifies the post in every request this screen sends, so it must be read before
        // Setview wires the listeners and before the first fetch.
        data_title = getIntent().getStringExtra("data_title");
        pcode = getIntent().getStringExtra("pcode");
        // Views must be bound before getproductinfo1 runs, because its reply callback writes
        // straight into them.
        Setview();

        // This fetch is the only one that configures and loads the WebView and fills the share
        // fields; onResume uses the lighter getproductinfo.
        getproductinfo1(pcode);


        //广播
        IntentFilter intentFilter1=new IntentFilter();
        // Any broadcast with this action reloads the comment preview through fresh_comment_list;
        // onDestroy unregisters the receiver, so the two calls must stay paired.
        intentFilter1.addAction("com.cj.fresh_comment_list_Broadcastreceiver");
        registerReceiver(fresh_comment_list,intentFilter1);

        // The listener must exist before the share board is built, because the board's click
        // callback hands it to every ShareAction it creates.
        mShareListener = new CustomShareListener(this);

        //友盟
        mShareAction = new ShareAction(this).setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ ,SHARE_MEDIA.QZONE
        )

                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The web media is built at click time, so it uses the share fields as
                        // they are then: the post's values once getproductinfo1 has succeeded,
                        // otherwise the field defaults.
                        UMWeb web = new UMWeb(share_targetUrl);
                        web.setTitle(share_title);//标题
                        web.setDescription(share_content);//描述

                        //缩略图
                        web.setThumb(new UMImage(TianziDetails1Activity.this,share_imageUrl));
                        // A new ShareAction is created for the chosen platform; mShareAction only
                        // displays the board with the four platforms listed above.
                        new ShareAction(TianziDetails1Activity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();


                    }
                });




    }

    /**
     * Binds every view and wires the clicks: most go to this activity's onClick, while the comment
     * list row and the send icon use their own listeners.
     */
    private void Setview() {

        wenzhang_web = (WebView) findViewById(R.id.wenzhang_web);
        tv_details_title= (TextView) findViewById(R.id.tv_details_title);

        //评论
        listView_comment= (ListView) findViewById(R.id.listView_comment);
        et_content= (EditText) findViewById(R.id.et_content);
        lin_pinlun_list= (LinearLayout) findViewById(R.id.lin_pinlun_list);
        iv_pinlun= (ImageView) findViewById(R.id.iv_pinlun);
        lin_pinlun= (LinearLayout) findViewById(R.id.lin_pinlun);
        lin_bottem= (LinearLayout)findViewById(R.id.lin_bottem);
        ll_shareAndarticle= (LinearLayout) findViewById(R.id.ll_shareAndarticle);
        tv_article_num= (TextView) findViewById(R.id.tv_article_num);
        ll_article_share= (LinearLayout) findViewById(R.id.ll_article_share);
        ll_article_share.setOnClickListener(this);
        tv_report= (TextView) findViewById(R.id.txt_report);
        tv_report.setOnClickListener(this);




        img_left= (ImageView) findViewById(R.id.img_left);
        img_right= (ImageView) findViewById(R.id.img_right);
        img_right2= (ImageView) findViewById(R.id.img_right2);
        tv_foucus= (TextView) findViewById(R.id.tv_foucus);
        tv_foucus1= (TextView) findViewById(R.id.tv_foucus1);



        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        img_right2.setOnClickListener(this);
        tv_foucus.setOnClickListener(this);
        tv_foucus1.setOnClickListener(this);
        lin_pinlun_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full comment screen receives the post code under the key "id", not "pcode".
                Intent intent=new Intent(TianziDetails1Activity.this,TianziCommentListActivity.class);
                intent.putExtra("id",pcode);

                startActivity(intent);
            }
        });
        iv_pinlun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id stops the comment with a toast before any request is made.
                if(Dapplication.userId.length()==0){
                    Toast.makeText(getApplicationContext(),"请先登录",Toast.LENGTH_SHORT).show();
                }else {
                    // This tests the untrimmed text, so input made only of spaces passes here and
                    // PublishComment then sends it trimmed to an empty string.
                    if(et_content.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(),"请输入评论内容",Toast.LENGTH_SHORT).show();
                    } else{
                        // The keyboard is hidden before the request so the comment preview that
                        // reloads after a successful post is not covered.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                        PublishComment(pcode);

                    }
                }

            }
        });


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(fresh_comment_list);
        if(wenzhang_web!=null){
            // Destroying the WebView releases its page and resources after the activity itself is
            // torn down.
            wenzhang_web.destroy();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();



        // This runs on every resume, including the first one right after onCreate, so a launch
        // sends two pinfo requests; the one sent here only refreshes the collect and follow icons.
        getproductinfo(pcode);
        getlist_Comment(pcode);

        if(wenzhang_web!=null){
            // Forwarding resume and pause to the WebView resumes and pauses its page processing
            // together with the activity.
            wenzhang_web.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wenzhang_web!=null){
            wenzhang_web.onPause();
        }
    }






    /**
     * Loads the post details once and sets up the page: the title, the collect icons, the WebView
     * with JavaScript and a progress bar, the read count and the four share fields, then it arms
     * onPageFinished to reveal the comment area.
     */
    private void getproductinfo1(String id)   {

        HttpUtils util=new HttpUtils();
        final RequestParams params=new RequestParams();
        params.addBodyParameter("searchfor[pcode]",id);
        params.addBodyParameter("uid", Dapplication.userId);



        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=bbs&a=pinfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    String rcode = jsonObject.getString("rcode");
                    // getString throws JSONException when rcode is missing, and that exception is
                    // caught below, so such a reply changes nothing; any rcode other than "0" is
                    // also ignored.
                    if("0".equals(rcode)){
                        System.out.println("------"+jsonObject.toString());
                        JSONObject obj=jsonObject.getJSONObject("data");
                        Gson gson=new Gson();
                        details = gson.fromJson(obj.toString(), Product_info_details.class);

                        tv_details_title.setText(details.getTitle());
                        // Here any value other than "1" counts as not collected, so it shows
                        // img_right.
                        if(details.getIs_collect().equals("1")){
                            img_right2.setVisibility(View.VISIBLE);
                            img_right.setVisibility(View.GONE);
                        }else {
                            img_right2.setVisibility(View.GONE);
                            img_right.setVisibility(View.VISIBLE);

                        }
                        wenzhang_web.setVisibility(View.VISIBLE);
                        ProgressBar bar= (ProgressBar) findViewById(R.id.myProgressBar1);
                        // JavaScript is switched on before loadUrl, so the page's scripts run from
                        // its first load.
                        wenzhang_web.getSettings().setJavaScriptEnabled(true);
                        // ReWebChomeClient receives the progress bar and this activity as its
                        // callback.
                        wenzhang_web.setWebChromeClient(new ReWebChomeClient(TianziDetails1Activity.this,bar));

                        // show_url is both the page loaded here and the link that the share board
                        // sends.
                        wenzhang_web .loadUrl( details.getShow_url());
                       //阅读数
                        tv_article_num.setText(details.getReadnum());
                        //分享
                        share_title=details.getTitle();
                        share_content=details.getMdesc();
                        share_targetUrl=details.getShow_url();
                        share_imageUrl=details.getPic();

                        //评论
                        if (wenzhang_web != null) {
                            // The WebViewClient is attached after loadUrl is called. On each
                            // finished page it reveals the comment, bottom and share bars, and it
                            // reloads the comment preview, so the preview may be fetched again
                            // here after onResume has already fetched it.
                            wenzhang_web.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {

                                    lin_pinlun.setVisibility(View.VISIBLE);
                                    lin_bottem.setVisibility(View.VISIBLE);
                                    ll_shareAndarticle.setVisibility(View.VISIBLE);
                                    getlist_Comment(pcode);
                                }

                            });
                        }



                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        });
    }






    /**
     * Refetches the same pinfo endpoint as getproductinfo1 but only updates the collect and follow
     * icons; it also refreshes details, so later clicks use the newest ids.
     */
    private void getproductinfo(String id)   {

        HttpUtils util=new HttpUtils();
        final RequestParams params=new RequestParams();
        params.addBodyParameter("searchfor[pcode]",id);
        params.addBodyParameter("uid", Dapplication.userId);



        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=bbs&a=pinfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    String rcode = jsonObject.getString("rcode");
                    if("0".equals(rcode)){
                        System.out.println("------"+jsonObject.toString());
                        JSONObject obj=jsonObject.getJSONObject("data");
                        Gson gson=new Gson();
                        details = gson.fromJson(obj.toString(), Product_info_details.class);



                        //是否收藏

                        if(details.getIs_collect().equals("1")){
                        img_right2.setVisibility(View.VISIBLE);
                        img_right.setVisibility(View.GONE);
                        }else if(details.getIs_collect().equals("0")) {
                            img_right2.setVisibility(View.GONE);
                            img_right.setVisibility(View.VISIBLE);
                        }

                        //是否关注
                        if(details.getIs_guanzhu().equals("1")){

                            tv_foucus.setVisibility(View.GONE);
                            tv_foucus1.setVisibility(View.VISIBLE);
                        }else {

                            tv_foucus1.setVisibility(View.GONE);
                            tv_foucus.setVisibility(View.VISIBLE);
                        }







                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        });
    }



    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

    }


    //发表评论
    private void PublishComment(final String pcode) {
        // Posts the trimmed text of et_content for this pcode with the current user id.
        HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("content", et_content.getText().toString().trim());
        params.addBodyParameter("pcode",pcode);


        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=bbs_replay&a=pub",params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    LogUtils.d(arg0.result);
                    JSONObject jobj=new JSONObject(arg0.result);
                    // optInt returns 0 when rcode is missing or not numeric, so such a reply also
                    // takes this success branch.
                    if(jobj.optInt("rcode")==0){
                        T.showShort(TianziDetails1Activity.this, "发表评论成功");
                        // The input is cleared and the preview is reloaded only on success, so
                        // after a failed post the text stays in the box.
                        et_content.setText("");
                        getlist_Comment(pcode);
                        LogUtils.d("发表评论成功");



                        System.out.println("接口操作成功"+jobj.toString());



                    }else{
                        LogUtils.d("发表评论失败");
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.d("网络异常");

            }
        });
    }

    /**
     * Replaced as a whole by each comment list reply rather than appended to.
     */
    private List<Comment_List> comment_list0=new ArrayList<>();

    private TianziComment_dateAdapter adapter_info;
    /**
     * Fetches the comment preview for the post with num set to "3" and shows it in
     * listView_comment. It is called from onResume, from onPageFinished, after a successful post
     * and by fresh_comment_list.
     */
    private void getlist_Comment(String pcode) {
        HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("uid",Dapplication.userId);
        params.addBodyParameter("searchfor[pcode]",pcode);
        params.addBodyParameter("num","3");
        util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=bbs_replay&a=plist",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jobj=new JSONObject(arg0.result);
                    if(jobj.optInt("rcode")==0){

                        JSONArray data= jobj.optJSONArray("data");
                        Gson   gson=new Gson();
                        // Gson needs the TypeToken to keep the generic element type, so the list
                        // is built from Comment_List objects rather than maps.
                        comment_list0 = gson.fromJson(data.toString(), new TypeToken<List<Comment_List>>(){}.getType());
                        // A new adapter is created and set on each reply instead of updating the
                        // old one, so the list always shows only the latest reply.
                        adapter_info=new TianziComment_dateAdapter (TianziDetails1Activity.this,comment_list0);
                        listView_comment.setFocusable(false);
                        listView_comment.setAdapter(adapter_info);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.d("网络异常");

            }
        });
    }

    @Override
    public void onClick(View arg0) {
        // Dispatches the clicks wired in Setview: back, collect and uncollect, share, report, and
        // follow and unfollow.
        switch (arg0.getId()) {
            case R.id.img_left:

                finish();

                break;
            case  R.id.img_right:
                if (details == null) break;
                // The icons swap at once, before the request is sent; nothing in the reply
                // callback swaps them back.
                img_right.setVisibility(View.GONE);
                img_right2.setVisibility(View.VISIBLE);
                setCollect(details.getId());

                break;
            case  R.id.img_right2:
                if (details == null) break;
                img_right2.setVisibility(View.GONE);
                img_right.setVisibility(View.VISIBLE);
                // Both collect icons send the same request with the same post id; only the icon
                // that shows afterwards differs.
                setCollect(details.getId());

                break;
            case R.id.ll_article_share:

                // Opens the share board built in onCreate; the platform chosen there triggers the
                // board click callback.
                mShareAction.open();

                break;

            // The report screen receives the type "bbs" and the post code as "pid".
            case R.id.txt_report:
                //网友举报
                startActivity(new Intent(TianziDetails1Activity.this,ReportActivity.class)
                                .putExtra("type","bbs")
                                .putExtra("pid",pcode));



                break;
            case R.id.tv_foucus:
                if (details == null) break;
                tv_foucus.setVisibility(View.GONE);
                tv_foucus1.setVisibility(View.VISIBLE);
                // The follow request targets the post author's uid from details.getUinfo(), not
                // the post id.
                setGuanzhu(details.getUinfo().getUid());

                break;
            case R.id.tv_foucus1:
                if (details == null) break;
                tv_foucus1.setVisibility(View.GONE);
                tv_foucus.setVisibility(View.VISIBLE);
                setCancelGuanzhu(details.getUinfo().getUid());


                break;
            default:
                break;
        }
    }

    /**
     * Sends the collect request with job "bbs" and the post id. On rcode 0 it broadcasts the
     * collect action so that other receivers can refresh; the icons here have already been swapped
     * by onClick.
     */
    private void setCollect(String id) {
        HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("uid",Dapplication.userId);
        params.addBodyParameter("job","bbs");
        params.addBodyParameter("collect",id);
        util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=user_collect&a=pub",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    LogUtils.d(arg0.result);
                    JSONObject jobj=new JSONObject(arg0.result);
                    if(jobj.optInt("rcode")==0){

                        JSONObject data= jobj.optJSONObject("data");

                        // The broadcast has only an action and no extras, so receivers learn only
                        // that some collect state changed.
                        Intent intent=new Intent("com.cj.collect_tianzi_Broadcastreceiver");
                        sendBroadcast(intent);


                        System.out.println("可以发送"+jobj.toString());


                    }else {
                        LogUtils.d("请求错误");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

        });

    }


    /**
     * Asks the server to add the author with uid as fid for the current user. On rcode 0 it
     * broadcasts the follow refresh action, the same one that setCancelGuanzhu sends.
     */
    private void setGuanzhu(String uid) {
      HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("uid",Dapplication.userId);
      params.addBodyParameter("fid",uid);
        util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=friend&a=add",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    LogUtils.d(arg0.result);
                    JSONObject jobj=new JSONObject(arg0.result);
                    if(jobj.optInt("rcode")==0){

                        JSONObject data= jobj.optJSONObject("data");

                        // Follow and unfollow send the same action, so a receiver cannot tell the
                        // two changes apart from the intent.
                        Intent intent=new Intent("com.cj.fresh_tianzi_Broadcastreceiver");
                        sendBroadcast(intent);


                        System.out.println("可以发送"+jobj.toString());


                    }else {
                        LogUtils.d("请求错误");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

        });

    }


    /**
     * Mirrors setGuanzhu, but uses the cancel endpoint, with the same parameters and the same
     * broadcast on success.
     */
    private void setCancelGuanzhu(String uid) {
        HttpUtils util=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("uid",Dapplication.userId);
        params.addBodyParameter("fid",uid);
        util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=friend&a=cancel",params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    LogUtils.d(arg0.result);
                    JSONObject jobj=new JSONObject(arg0.result);
                    if(jobj.optInt("rcode")==0){

                        JSONObject data= jobj.optJSONObject("data");

                        Intent intent=new Intent("com.cj.fresh_tianzi_Broadcastreceiver");
                        sendBroadcast(intent);


                        System.out.println("可以发送"+jobj.toString());


                    }else {
                        LogUtils.d("请求错误");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

        });

    }


    //广播
    private BroadcastReceiver fresh_comment_list =new BroadcastReceiver() {
        // Reloads the comment preview for this activity's pcode on any intent it receives, and
        // ignores the intent's extras.
        @Override
        public void onReceive(Context context, Intent intent) {
            getlist_Comment(pcode);

        }
    };


    //分享
    private ShareAction mShareAction ;
    /**
     * Created in onCreate and passed to each ShareAction built by the board's click callback.
     */
    private UMShareListener mShareListener;
    /**
     * These defaults apply only until getproductinfo1 overwrites them with the post's values.
     */
    private String share_targetUrl="http://www.share.example";
    private String share_title="新妈新宝贝";
    private String share_content="新妈新宝贝的文章";
    private String share_imageUrl="";

    /**
     * 自定义的回调函数
     */
    private static class CustomShareListener implements UMShareListener {

        /**
         * A weak reference lets the share SDK keep this listener without also keeping the activity
         * alive; the toasts read it back through get().
         */
        private WeakReference<TianziDetails1Activity> mActivity;

        private CustomShareListener(TianziDetails1Activity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform is matched by enum name here; a favorite result shows its own toast and
            // skips the share success check below.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(mActivity.get(),platform + " 收藏成功啦",Toast.LENGTH_SHORT).show();
            }else{
                // Platforms in this list get no success toast; every other platform gets a toast
                // that includes the platform name.
                if(platform!=SHARE_MEDIA.MORE&&platform!=SHARE_MEDIA.SMS
                        &&platform!=SHARE_MEDIA.EMAIL
                        &&platform!=SHARE_MEDIA.FLICKR
                        &&platform!=SHARE_MEDIA.FOURSQUARE
                        &&platform!=SHARE_MEDIA            .TUMBLR
                        &&platform!=SHARE_MEDIA.POCKET
                        &&platform!=SHARE_MEDIA.PINTEREST

                        &&platform!=SHARE_MEDIA.INSTAGRAM
                        &&platform!=SHARE_MEDIA.GOOGLEPLUS
                        &&platform!=SHARE_MEDIA.YNOTE
                        &&platform!=SHARE_MEDIA.EVERNOTE){
                    Toast.makeText(mActivity.get(),platform + " 分享成功啦",Toast.LENGTH_SHORT).show();}

            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The same list of platforms as in onResult also suppresses the failure toast.
            if(platform!=SHARE_MEDIA.MORE&&platform!=SHARE_MEDIA.SMS
                    &&platform!=SHARE_MEDIA.EMAIL
                    &&platform!=SHARE_MEDIA.FLICKR
                    &&platform!=SHARE_MEDIA.FOURSQUARE
                    &&platform!=SHARE_MEDIA            .TUMBLR
                    &&platform!=SHARE_MEDIA.POCKET
                    &&platform!=SHARE_MEDIA.PINTEREST

                    &&platform!=SHARE_MEDIA.INSTAGRAM
                    &&platform!=SHARE_MEDIA.GOOGLEPLUS
                    &&platform!=SHARE_MEDIA.YNOTE
                    &&platform!=SHARE_MEDIA.EVERNOTE){
                Toast.makeText(mActivity.get(),platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                // The throwable is logged only when one is given, and only for platforms that
                // showed the toast.
                if(t!=null){
                    Log.d("throw","throw:"+t.getMessage());
                }}

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Unlike onResult and onError, a cancel shows a toast for every platform.
            Toast.makeText(mActivity.get(),platform + " 分享取消了",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the platform apps come back through this activity, so they must be
        // forwarded to UMShareAPI for the share callbacks to fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The share board is closed whenever the configuration changes.
        mShareAction.close();
    }
}
