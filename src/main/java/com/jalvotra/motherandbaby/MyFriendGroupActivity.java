/*
 * Shows the feed of posts for the user held in Dapplication.userId in a pull-to-refresh list,
 * loads more posts when the footer scrolls into view, and sends replies typed in an inline comment
 * box. Three requests to the same album endpoint share friend_group__list0 and page. The first
 * load replaces the list and builds the adapter, a refresh empties and refills the list in place,
 * and each load-more appends one page of up to five. aHandler is given to the adapter; a message
 * with what 0 records a row and hands off to tHandler, which raises the keyboard and scrolls that
 * row above it. Sending a comment broadcasts the refresh action that this activity itself listens
 * for.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Friend_Group_Adapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Friend_Group_Info;
import com.jalvotra.motherandbaby.bean.PersonalInfo;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.photo.activity.MainActivity_picture;
import com.king.photo.activity.MainActivity_video;
import com.king.photo.activity.MainActivity_voice;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendGroupActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, AbsListView.OnScrollListener {

    private ListView listView_friend;
    private EditText articleEdit;
    private  Button articleBut;
    private Context mContext;
    private TextView tv_load_more;
    private RelativeLayout articleReplyBox;
    private int listViewVisibleHeight;
    private int screenHeight;
    /**
     * Fixed pixel estimate of the soft keyboard's height, used only by setYOffset to work out how
     * much of the list stays visible above the keyboard and reply box.
     */
    private int keyboardHeight = 550;
    private int statusBarHeight;
    /**
     * Row the reply was opened for. aHandler sets it from the message's data index, and setYOffset
     * and tHandler then shift it into a ListView position that counts the header.
     */
    private int currentPosition;
    /**
     * Index of the last row on screen, counting the header view at index 0, so the footer is index
     * size + 1. The scroll-idle check compares it against the list size.
     */
    private int lastItem;
    /**
     * Set before a load-more request and cleared in both of its callbacks, so scrolling to the
     * footer again cannot start a second page request while one is pending.
     */
    private boolean loading;
    private RelativeLayout rel_meishuju,rel_title;
    private InputMethodManager inputManager;
    private  Friend_Group_Adapter adapter_info;
    private ProgressBar pb_load_progress;
    private RelativeLayout rel_dissmiss;
    PullToRefreshView mPullToRefreshView;
    PersonalInfo personData;
    private ImageView userheader,userheader1,img_left,img_right2;
    private ImageView image;
    private TextView username,username1;
    /**
     * Last post taken out of the list by tHandler when the reply row is second to last; the global
     * layout listener adds it back later.
     */
    private Friend_Group_Info lastListData ;
    /**
     * Backing data for the feed. The first load replaces this reference; refresh and load-more
     * change it in place.
     */
    private  List<Friend_Group_Info> friend_group__list0=new ArrayList<Friend_Group_Info>();

    private PopupWindow popuWindow1;
    private View moreView;
    /**
     * Time the keyboard was last shown; the layout listener waits at least 1000 ms after it before
     * restoring lastListData.
     */
    private long lastKeyboardShowTime = 0L;
    /**
     * Data index of the post the reply box targets. It stays 0 until aHandler receives a message.
     */
    private int position;
    /**
     * True only while lastListData holds a post removed by tHandler, so the layout listener
     * restores that post at most once.
     */
    private boolean listenerStatus = false;
    private LinearLayout lin_jubao, lin_shouye;
  private View contentView1,headView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_friend_group);
        // Listens for the same action string that setComment broadcasts after a reply succeeds, so
        // a posted comment reloads this feed. onDestroy unregisters the receiver, keeping
        // registration and removal paired to the activity's lifetime.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cj.fresh_friend_Group_Broadcastreceiver");
        registerReceiver(refrsh_friend_group, filter);

        img_right2= (ImageView) findViewById(R.id.img_right21);
        img_left= (ImageView) findViewById(R.id.img_left1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Full display height in pixels; setYOffset subtracts the keyboard, reply box, title bar
        // and status bar from it.
        screenHeight = metric.heightPixels;  //屏幕高度（像素）
        // setView is called after img_right2 and img_left are looked up, because it attaches their
        // click listeners.
        setView();

    }

    private void setView() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Top of the visible window frame, taken as the status bar height for the offset
        // calculation in setYOffset.
        statusBarHeight = frame.top;
        articleEdit = (EditText) findViewById(R.id.articleEdit);
        articleReplyBox = (RelativeLayout) findViewById(R.id.articleReplyBox);
        articleBut = (Button) findViewById(R.id.articleBut);
        rel_title= (RelativeLayout) findViewById(R.id.rel_title);
        userheader1= (ImageView) findViewById(R.id.userheader1);
        username1= (TextView) findViewById(R.id.username1);
        rel_meishuju= (RelativeLayout) findViewById(R.id.rel_meishuju);
        inputManager = (InputMethodManager) articleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        img_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();

            }
        });
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IntView();
    }

    /**
     * Builds a chooser dialog with three entries: picture, video and voice. Each entry dismisses
     * the dialog and opens its matching publishing screen with extra "type" set to "1".
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fabu, null);
        view.findViewById(R.id.ll_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i1 = new Intent(MyFriendGroupActivity.this, MainActivity_picture.class);
                i1.putExtra("type", "1");
                startActivity(i1);
            }
        });
        view.findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i1 = new Intent(MyFriendGroupActivity.this, MainActivity_video.class);
                i1.putExtra("type", "1");
                startActivity(i1);
            }
        });
        view.findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i1 = new Intent(MyFriendGroupActivity.this, MainActivity_voice.class);
                i1.putExtra("type", "1");
                startActivity(i1);
            }
        });
        dialog.show();
        // The custom view is installed after show(), on the dialog's own window, which replaces
        // the dialog's default content.
        dialog.getWindow().setContentView(view);
    }

    private void IntView() {
        listView_friend = (ListView) findViewById(R.id.listView_friend);
        // The list is kept unfocusable, and focus is parked on the header image instead, so the
        // reply EditText only takes focus when a reply is started.
        listView_friend.setFocusable(false);
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.colleagues_circle_head_layout, null);
        image = (ImageView)headView.findViewById(R.id.image);
        // The header goes in before any adapter is set; the scroll logic and tHandler both count
        // it as one extra row ahead of the posts.
        listView_friend.addHeaderView(headView);
        userheader= (ImageView) headView.findViewById(R.id.userheader);
        username= (TextView) headView.findViewById(R.id.username);
        moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
        tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
        pb_load_progress= (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // Loading more is driven by the list footer and the scroll listener rather than by the
        // pull view's own footer, so only header refresh is enabled.
        mPullToRefreshView.setFooterViewEnable(false);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        listView_friend.setOnScrollListener(this);
        listView_friend.addFooterView(moreView);
        // Both requests return asynchronously. The list and user info fill in whenever their
        // responses arrive, independent of the listener setup that follows.
        getlist_Friend_Group();
        getUserInfo();
        addOnGlobalLayoutListener();
        setReplyEditFocusable();
        // Sends the typed text as a comment on the post at index position, the row last chosen
        // through aHandler. Before any reply tap this is index 0. The keyboard is then hidden and
        // focus moves to the header image so the EditText cannot grab it again.
        articleBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleReplyBox.setVisibility(View.VISIBLE);
                setComment(friend_group__list0.get(position).getPcode());
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                articleEdit.setFocusable(false);
                articleEdit.setFocusableInTouchMode(false);
                image.setFocusable(true);
                image.setFocusableInTouchMode(true);
                image.requestFocus();
            }
        });

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Inclusive index of the last visible row. For example, first visible 3 with 4 visible
        // rows gives 3 + 4 - 1 = 6.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
    /**
     * Next page number to request. The first load fetches page one without a page parameter, so
     * paging starts at 2. Both list loads reset it to 2, and it only advances when a page returns
     * posts.
     */
    int page=2;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // 停在底部加载视图时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && lastItem > friend_group__list0.size() && !loading) {
            loadMoreData();
        }
    }

    private void loadMoreData() {
        loading = true;
        // The background thread only starts the request. The list is changed later in the request
        // callback, which resets loading.
        new Thread(){
            @Override
            public void run() {
                getMoreDate();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refrsh_friend_group);
    }
    private BroadcastReceiver refrsh_friend_group = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the feed in place and drops focus from the reply box, so a new post or
            // comment appears without reopening the screen.
            getlist_Fresh_Friend_Group();
            articleEdit.setFocusable(false);
            articleEdit.setFocusableInTouchMode(false);
        }

    };
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
        articleEdit.setFocusable(false);
        articleEdit.setFocusableInTouchMode(false);
        // With false, onFocusChange hides the keyboard 100 ms later. Focus then goes to the header
        // image so the EditText does not open the keyboard on return.
        onFocusChange(false);
        image.setFocusable(true);
        image.setFocusableInTouchMode(true);
        image.requestFocus();
    }
    /**
     * Fetches the profile for Dapplication.userId and fills the header and title-bar names and
     * avatars. It runs on create and again on every resume.
     */
    private void getUserInfo(){
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=user&a=info", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                try {
                    LogUtils.d(objectResponseInfo.result);

                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    String rcode = jsonObject.getString("rcode");
                    // Here rcode is read as a string and compared with "0"; the list calls instead
                    // read it as an int.
                    if ("0".equals(rcode)) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        personData = new Gson().fromJson(jsonData.toString(), PersonalInfo.class);
                        // regtime is in seconds and is multiplied by 1000 to get milliseconds for
                        // Date. For example, 1000000000 becomes 1000000000000 ms. The formatted
                        // result is only logged.
                        long lcc_time = Long.valueOf(personData.getRegtime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                        String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
                        LogUtils.d(re_StrTime+"tttttttt");
                        BitmapDisplayConfig config = new BitmapDisplayConfig();
                        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
                        config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
                        BitmapUtils bit = new BitmapUtils(MyFriendGroupActivity.this);
                        // Both avatars load from the face value held before this response. The
                        // field is updated two lines later, so a changed face appears on the next
                        // call, such as the next onResume.
                        bit.display(userheader, Dapplication.face, config);
                        bit.display(userheader1, Dapplication.face, config);
                        Dapplication.face = personData.getFace();
                        username.setText(personData.getUsername());
                        username1.setText(personData.getUsername());

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
            @Override
            public void onFailure(HttpException e, String s) {
                T.showShort(getApplicationContext(), "网络异常");

            }
        });
    }
    //获取朋友圈列表
    private void getlist_Friend_Group() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("num","5");
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=friend&a=friend_album"
                , params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jobj = new JSONObject(responseInfo.result);
                            if (jobj.optInt("rcode") == 0) {
                                JSONArray arraydata = jobj.getJSONObject("data").optJSONArray("used");
                                Gson gson = new Gson();
                                List<Friend_Group_Info> new_list = gson.fromJson(arraydata.toString(), new TypeToken<List<Friend_Group_Info>>() {
                                }.getType());
                                // Replaces the list reference rather than filling the old one. The
                                // fresh adapter built below is what shows it.
                                friend_group__list0 = new_list;
                                if(friend_group__list0.size()>0){
                                    page=2;
                                    rel_meishuju.setVisibility(View.GONE);

                                }else{
                                    tv_load_more.setVisibility(View.GONE);
                                    pb_load_progress.setVisibility(View.GONE);
                                    rel_meishuju.setVisibility(View.VISIBLE);
                                }
                                // Fewer than five posts means the first page was not full, so the
                                // load-more footer is hidden. For example, 3 posts hides it and 5
                                // shows it.
                                if(friend_group__list0.size()<5){
                                    tv_load_more.setVisibility(View.GONE);
                                    pb_load_progress.setVisibility(View.GONE);
                                }else{
                                    tv_load_more.setVisibility(View.VISIBLE);
                                    pb_load_progress.setVisibility(View.VISIBLE);
                                }
                                adapter_info = new Friend_Group_Adapter(MyFriendGroupActivity.this, aHandler, friend_group__list0);
                                listView_friend.setFocusable(false);
                                listView_friend.setAdapter(adapter_info);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("网络异常");

                    }
                });

    }
    //刷新朋友圈列表
    private void getlist_Fresh_Friend_Group() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("num","5");
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=friend&a=friend_album"
                , params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {

                            JSONObject jobj = new JSONObject(responseInfo.result);
                            if (jobj.optInt("rcode") == 0) {
                                JSONArray arraydata = jobj.getJSONObject("data").optJSONArray("used");

                                if(friend_group__list0.size()>0){
                                    // The list is cleared and refilled rather than reassigned, so
                                    // the reference the adapter was built with stays the one
                                    // updated before notifyDataSetChanged.
                                    friend_group__list0.clear();
                                }
                                Gson gson = new Gson();
                                List<Friend_Group_Info> new_list = gson.fromJson(arraydata.toString(), new TypeToken<List<Friend_Group_Info>>() {
                                }.getType());
                                friend_group__list0.addAll(new_list);
                                // After a reload only the first page is shown again, so the next
                                // load-more asks for page 2.
                                page=2;
                                if (adapter_info == null) {
                                    adapter_info = new Friend_Group_Adapter(MyFriendGroupActivity.this, aHandler, friend_group__list0);
                                    listView_friend.setAdapter(adapter_info);
                                }
                                adapter_info.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("网络异常");

                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }
                });

    }
    /**
     * Requests page number page with five posts per page and appends the result. An empty page
     * switches the footer to "no more data" and keeps page unchanged.
     */
    private void getMoreDate() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("num", "5");
        params.addBodyParameter("page", String.valueOf(page));
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=friend&a=friend_album"
                , params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Cleared before parsing, so even a parse failure lets a later scroll
                        // retry.
                        loading = false;
                        try {
                            JSONObject jobj = new JSONObject(responseInfo.result);
                            if (jobj.optInt("rcode") == 0) {
                                JSONArray arraydata = jobj.getJSONObject("data").optJSONArray("used");
                                Gson gson = new Gson();
                                List<Friend_Group_Info> new_list = gson.fromJson(arraydata.toString(), new TypeToken<List<Friend_Group_Info>>() {
                                }.getType());
                                tv_load_more.setVisibility(View.VISIBLE);
                                pb_load_progress.setVisibility(View.VISIBLE);
                                if(new_list.size()>0){
                                    if(new_list!=null&&new_list.size()>0){
                                        Log.e("00",friend_group__list0.size()+"");
                                        friend_group__list0.addAll(new_list);
                                    }
                                    // Advances only after a page with posts, so an empty result
                                    // asks for the same page again next time.
                                    page++;
                                }else {
                                    tv_load_more.setText("没有更多数据");
                                    pb_load_progress.setVisibility(View.GONE);
                                }
                                // Assumes an adapter exists, which the initial load creates once
                                // it succeeds.
                                adapter_info.notifyDataSetChanged();
                                listView_friend.requestLayout();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loading = false;
                    }
                });

    }
    //添加评论
    private void setComment(String pcode) {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("pcode", pcode);
        params.addBodyParameter("content", articleEdit.getText().toString().trim());
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=album_comment&a=pub"
                , params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            LogUtils.d(responseInfo.result);

                            JSONObject jobj = new JSONObject(responseInfo.result);
                            if (jobj.optInt("rcode") == 0) {
                                // Sent to the same action this activity registered for, so
                                // refrsh_friend_group reloads the list to show the new comment.
                                Intent intent = new Intent("com.cj.fresh_friend_Group_Broadcastreceiver");
                                sendBroadcast(intent);
                                articleEdit.setText("");
                                articleReplyBox.setVisibility(View.GONE);
                                articleEdit.setFocusable(false);
                                articleEdit.setFocusableInTouchMode(false);
                                image.setFocusable(true);
                                image.setFocusableInTouchMode(true);
                                image.requestFocus();
                                System.out.println("可以发送" + jobj.toString());

                            } else {
                                LogUtils.d("请求错误");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

    }

    /**
     * Delays keyboard handling by 100 ms, giving the focus changes made just before it time to
     * settle. true toggles the keyboard; false hides it for articleEdit's window.
     */
    private void onFocusChange(final boolean hasFocus) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) articleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(articleEdit.getWindowToken(), 0); //强制隐藏键盘
                }
            }
        }, 100);
    }

    /**
     * Handler passed to the adapter. A message with what 0 and an int "position" in its data opens
     * the reply box for that post, focuses the EditText, stores the index for the reply button
     * and, 500 ms later, asks tHandler to show the keyboard and scroll.
     */
    private Handler aHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    articleReplyBox.setVisibility(View.VISIBLE);
                    setReplyEditFocusable();
                    currentPosition = msg.getData().getInt("position");
                    // Copied into position because setYOffset and tHandler change currentPosition
                    // into a list position. position keeps the plain data index that the reply
                    // button uses.
                    position = currentPosition;
                    tHandler.sendEmptyMessageDelayed(0, 500);
                    break;
            }
        }

    };
    /**
     * Shows the keyboard and scrolls the chosen row above it. After setYOffset adds the header
     * count and the increment, a data index i becomes i + 2. With one header and 5 adapter rows,
     * index 4 gives 6 and takes the first branch; index 3 gives 5 and takes the second branch; any
     * other index takes the third.
     */
    private Handler tHandler = new Handler() {
        public void handleMessage(Message msg) {
            setReplyEditFocusable();
            inputManager.showSoftInput(articleEdit, InputMethodManager.SHOW_FORCED);
            lastKeyboardShowTime = System.currentTimeMillis();
            // Must run before the increment below, because setYOffset itself adds the header count
            // to currentPosition.
            int yOffset = setYOffset();
            currentPosition++;
            articleReplyBox.setVisibility(View.VISIBLE);
            if (adapter_info.getCount()+listView_friend.getHeaderViewsCount() == currentPosition) {
                listView_friend.setSelection(listView_friend.getBottom());
                listView_friend.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else if (adapter_info.getCount()+listView_friend.getHeaderViewsCount()-1 == currentPosition) {
                // The last post is held aside and removed while replying to the second-to-last
                // row, so the list can scroll that row to the bottom. The layout listener puts it
                // back after the keyboard has been up for more than a second.
                lastListData = friend_group__list0.get(friend_group__list0.size() - 1);
                friend_group__list0.remove(friend_group__list0.size() - 1);
                adapter_info.notifyDataSetChanged();
                listView_friend.setSelection(listView_friend.getBottom());
                listView_friend.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                listenerStatus = true;
            } else {
                listenerStatus = false;
                lastListData = null;
                // Places the chosen row's top yOffset pixels below the list's top, which is the
                // visible height computed above the keyboard and reply box.
                listView_friend.setSelectionFromTop(currentPosition, yOffset);
                listView_friend.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    };



    /**
     * Computes the list height left above the keyboard and also shifts currentPosition by the
     * header count as a side effect. For example, 1920 - 550 - 120 - 144 - 72 gives 1034 px.
     */
    private int setYOffset() {
        listViewVisibleHeight = screenHeight - keyboardHeight - articleReplyBox.getHeight() - rel_title.getHeight() - statusBarHeight;
        currentPosition = currentPosition+ listView_friend.getHeaderViewsCount();
        final int yOffset = listViewVisibleHeight;
        String offsetInfo = "yOffset  "+yOffset+",screenHeight:"+screenHeight + ",keyboardHeight:"+keyboardHeight+",currentPosition:"+currentPosition+",statusBarHeight:"+statusBarHeight;
        Log.i("info", offsetInfo);
        return yOffset;
    }
    /**
     * Makes the reply field focusable and focuses it. This undoes the focus parking that onResume,
     * the reply button and a successful comment apply.
     */
    private void setReplyEditFocusable() {
        articleEdit.setFocusable(true);
        articleEdit.setFocusableInTouchMode(true);
        articleEdit.requestFocus();
    }
    /**
     * On every layout pass, compares the height outside the list with listViewVisibleHeight. When
     * it is smaller, more than 1000 ms have passed since the keyboard was shown, and a post is
     * held aside, the post goes back at the end of the list once.
     */
    private void addOnGlobalLayoutListener() {
        listView_friend.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root height minus list height, which includes whatever the keyboard, title and
                // reply box take up while the window is resized.
                int offset = listView_friend.getRootView().getHeight() - listView_friend.getHeight();
                if (offset < listViewVisibleHeight) {
                    if (System.currentTimeMillis() - lastKeyboardShowTime > 1000 && listenerStatus && lastListData != null) {
                        friend_group__list0.add(lastListData);
                        adapter_info.notifyDataSetChanged();
                        listenerStatus = false;
                    }
                }
            }
        });
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Waits 500 ms, then labels the header with the current "MM-dd HH:mm" time, ends the
        // refresh animation and starts the in-place reload. The list itself updates when that
        // request returns.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
                getlist_Fresh_Friend_Group();
            }
        }, 500);
    }
}
