/*
 * Shows the signed-in user's album posts as a paged list that the user can refresh, extend and
 * prune. getlist_date posts page 1 with five items per page, replaces the shared info list and
 * installs a fresh adapter. Scrolling to the footer while idle calls getMoreDate with the page
 * counter and appends what comes back. Pull-to-refresh and the refresh broadcast both run the
 * page-1 load again. A long press removes a post through delLog, which deletes by index from info.
 * The fields info, page, loading and lastItem link these paths, and the adapter reads info live,
 * so every change to the list must be followed by a notify or a new adapter.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Picture_list;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.PullToRefreshView.OnHeaderRefreshListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener to drive paging and the header refresh listener to reload from
 * page 1.
 */
public class MyGroupActivity extends BaseActivity implements OnScrollListener, OnHeaderRefreshListener {
	private ListView listView_quznzi;	
	private dormListViewAdapter date_adapter;
	private View headView,moreView,contentView1;
	private RelativeLayout rel_fabu,rel_dissmiss,rel_meishuju;
	PullToRefreshView mPullToRefreshView;
	private ImageView img_left,img_right2;
	private LinearLayout lin_shouye,lin_jubao;
	private PopupWindow popuWindow1;
	BitmapDisplayConfig config;
private TextView tv_load_more;
	
	private ProgressBar pb_load_progress;
	/**
	 * Position of the last visible row in ListView coordinates, which count the header as position
	 * 0. It is compared against info.size() to detect that the footer is showing.
	 */
	private int lastItem;
	/**
	 * Set true when a next-page fetch starts and cleared in both getMoreDate callbacks, so only
	 * one page request is in flight at a time.
	 */
	private boolean loading;
	/**
	 * Backing data for the adapter, indexed from 0. ListView positions are one higher because of
	 * the header row. getlist_date replaces it, getMoreDate appends to it and delLog removes from
	 * it.
	 */
	List<Picture_list> info=new ArrayList<Picture_list>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		 // The receiver is registered before the first load, and onDestroy unregisters it. Any
		 // broadcast with this action reloads the list from page 1.
		 IntentFilter filter = new IntentFilter();  
	      filter.addAction("com.cj.fresh_friend_Group_Broadcastreceiver");
	      registerReceiver(refrsh_friend_group, filter); 
	  
		// One config is shared by every image load in the adapter, showing the same placeholder
		// while loading and on failure.
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
		img_right2=(ImageView) findViewById(R.id.img_right21);
		img_left=(ImageView) findViewById(R.id.img_left1);
		rel_meishuju=(RelativeLayout) findViewById(R.id.rel_meishuju);
		
		img_right2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopuWindow3();
			}
		});
		img_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Must run after setContentView, because it looks up views in that layout and starts the
		// first load.
		IntView();	
	}
	private void IntView(){
		// The header and footer are attached here, before any adapter exists, because older
		// ListView versions require header and footer views to be added before setAdapter.
		listView_quznzi=(ListView) findViewById(R.id.listView_quznzi);
		listView_quznzi.setFocusable(false);
		headView=LayoutInflater.from(this).inflate(R.layout.myinfo_head1, null);
		rel_fabu=(RelativeLayout) headView.findViewById(R.id.rel_fabu);
		listView_quznzi.addHeaderView(headView);
		
		moreView=LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more=(TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress=(ProgressBar) moreView.findViewById(R.id.pb_load_progress);
	listView_quznzi.addFooterView(moreView);
		
		listView_quznzi.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Position 0 is the header, and positions above info.size() are the footer. For
				// example, with 5 posts the rows are positions 1 to 5 and the footer is 6.
				// Returning true in both branches consumes the long press.
				if (position==0||position>info.size()) {
					return true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyGroupActivity.this);
					builder.setTitle("是否删除该条日志？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Subtracting 1 turns the ListView position into the info index. Both
							// the code and the index are read when the user confirms, not when the
							// dialog opens.
							delLog(info.get(position-1).getPcode(), position-1);
						}
					});
					builder.setNegativeButton("取消",null);
					builder.show();
					return true;
				}
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Bottom pulling is turned off, so paging happens only through the scroll listener.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		rel_fabu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		getlist_date();
	}
	/**
	 * Offers three kinds of post to publish. Each choice first dismisses the dialog, then opens
	 * its own editor screen with the extra type set to "1".
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fabu, null);
        view.findViewById(R.id.ll_pic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyGroupActivity.this, MainActivity_picture.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
        
        view.findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyGroupActivity.this, MainActivity_video.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
        view.findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyGroupActivity.this, MainActivity_voice.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
        // The custom layout is set only after show, because the dialog window is created by show.
        // The loading dialog in getlist_date follows the same order.
        dialog.show();
        // 设置布局
        dialog.getWindow().setContentView(view);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Computes the last visible position, counting the header. For example, firstVisibleItem 3
		// and visibleItemCount 4 give 6, which with 5 posts is the footer.
		lastItem=firstVisibleItem+visibleItemCount-1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部加载视图时加载下一页
		if (scrollState== SCROLL_STATE_IDLE && lastItem>info.size() && !loading) {
			// Runs only when scrolling has stopped, the footer row (position info.size()+1) is
			// visible and no page request is pending.
			loadMoreData();
		}
	}
	/**
	 * 加载更多列表数据
	 */
	private void loadMoreData() {
		// The flag is raised before the thread starts, so a second idle event arriving before the
		// request returns does not start another fetch.
		loading = true;
		new Thread(){
			public void run() {
				getMoreDate();
			}
		}.start();
	}
	private void initPopuWindow3() {
		// The popup and its three listeners are built once and reused. The settings below are
		// applied again on every show.
		if (popuWindow1 == null) {
			contentView1 = LayoutInflater.from(this).inflate(
					R.layout.dialog_redpacket, null);
			lin_shouye=(LinearLayout) contentView1.findViewById(R.id.lin_shouye);
			lin_jubao=(LinearLayout) contentView1.findViewById(R.id.lin_jubao);
			rel_dissmiss=(RelativeLayout) contentView1.findViewById(R.id.rel_dissmiss);
			lin_shouye.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(MyGroupActivity.this, com.king.photo.activity.MainActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
					popuWindow1.dismiss();
				}
			});
			lin_jubao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			     Intent intent1 = new Intent(MyGroupActivity.this,Friend_InfoActivity.class);
				startActivity(intent1);
						popuWindow1.dismiss();
				}
			});
			rel_dissmiss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow1.dismiss();
				}
			});
			popuWindow1 = new PopupWindow(contentView1,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		ColorDrawable cd = new ColorDrawable(0x0000000);
		popuWindow1.setBackgroundDrawable(cd);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		// Anchors the menu below the right title icon with no offset.
		popuWindow1.showAsDropDown(img_right2, 0, 0);
		popuWindow1.update();
		// 消失时将屏幕设置回来
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Puts the activity window back to full opacity whenever the menu closes, whichever
			// option closed it.
			@Override
			public void onDismiss() {
				// 恢复窗口透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}
	 /**
	  * Reloads from page 1, which shows the modal loading dialog and replaces both info and the
	  * adapter.
	  */
	 private BroadcastReceiver refrsh_friend_group = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	getlist_date();
	        	
	        }
	 };
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Pairs with the registration in onCreate. Without it the receiver would outlive the
	    	// activity.
	    	unregisterReceiver(refrsh_friend_group);
	    }
	/**
	 * Reads the outer info list directly, so the header and footer are not part of its count. Any
	 * change to info must be followed by notifyDataSetChanged.
	 */
	public class dormListViewAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return info.size();
			}

			@Override
			public Object getItem(int position) {
				return info.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The item id is the info index, so it changes when earlier posts are deleted.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Inflates the row and caches its views in a holder stored as the tag. Recycled
				// rows reuse the holder, so every visibility below must be set explicitly on each
				// bind.
				if (convertView == null) {
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_detail_pic, null);
					holder = new ViewHolder();
					holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_day=(TextView) convertView.findViewById(R.id.tv_day);
					holder.tv_mouth=(TextView) convertView.findViewById(R.id.tv_mouth);
					holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
					holder.lin_type2=(LinearLayout) convertView.findViewById(R.id.lin_type2);
					holder.lin_type3=(LinearLayout) convertView.findViewById(R.id.lin_type3);
					holder.lin_type4=(LinearLayout) convertView.findViewById(R.id.lin_type4);
					holder.rl_video=(RelativeLayout) convertView.findViewById(R.id.rl_video);
					holder.iv_video_top=(ImageView) convertView.findViewById(R.id.iv_video_top);
					holder.iv_pic1=(ImageView) convertView.findViewById(R.id.iv_pic1);
					holder.iv_pic11=(ImageView) convertView.findViewById(R.id.iv_pic11);
					holder.iv_pic22=(ImageView) convertView.findViewById(R.id.iv_pic22);
					holder.iv_pic13=(ImageView) convertView.findViewById(R.id.iv_pic13);
					holder.iv_pic23=(ImageView) convertView.findViewById(R.id.iv_pic23);
					holder.iv_pic33=(ImageView) convertView.findViewById(R.id.iv_pic33);
					holder.iv_pic14=(ImageView) convertView.findViewById(R.id.iv_pic14);
					holder.iv_pic24=(ImageView) convertView.findViewById(R.id.iv_pic24);
					holder.iv_pic34=(ImageView) convertView.findViewById(R.id.iv_pic34);
					holder.iv_pic44=(ImageView) convertView.findViewById(R.id.iv_pic44);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final Picture_list item = (Picture_list) getItem(position);
				
				// regtime is seconds since the epoch, so it is multiplied by 1000 to get Date
				// milliseconds. A value that is not numeric makes Long.valueOf throw a
				// NumberFormatException.
				long l=Long.valueOf(item.getRegtime());
				SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
				String date=formatter.format(new Date(l*1000));
				
				holder.tv_title.setText(item.getContent());
				Calendar c = Calendar.getInstance();
		        int mYear = c.get(Calendar.YEAR); //获取当前年份
		        int mMonth = c.get(Calendar.MONTH);//获取当前月份
		        int mDay = c.get(Calendar.DAY_OF_MONTH);
				// A post counts as today only when the month, day and year all match.
				// Calendar.MONTH is zero-based, hence the +1, and the comparison is between
				// strings: a month stored as "03" would not match "3".
				if (!String.valueOf(mMonth+1).equals(item.getMonth())||!String.valueOf(mDay).equals(item.getDay())||!String.valueOf(mYear).equals(new SimpleDateFormat("yyyy").format(new Date(l*1000)))) {
					holder.tv_day.setText(item.getDay());
					holder.tv_mouth.setText(item.getMonth());
					holder.tv_mouth.setVisibility(View.VISIBLE);
					holder.tv_day.setVisibility(View.VISIBLE);
					// Posts from the same day are grouped. The first row always shows its date. A
					// row whose day and month equal the previous row's hides its labels with
					// INVISIBLE, which keeps the column aligned.
					if(position==0){
						holder.tv_mouth.setVisibility(View.VISIBLE);
						holder.tv_day.setVisibility(View.VISIBLE);
					}else if (TextUtils.equals(item.getDay(), info.get(position-1).getDay())&&TextUtils.equals(item.getMonth(), info.get(position-1).getMonth())) {
						holder.tv_mouth.setVisibility(View.INVISIBLE);
						holder.tv_day.setVisibility(View.INVISIBLE);
					}else{
						holder.tv_mouth.setVisibility(View.VISIBLE);
						holder.tv_day.setVisibility(View.VISIBLE);
					}
				}else{
					// Today's posts show a single label and hide the month with GONE. The same
					// grouping rule against the previous row decides whether that label is
					// visible.
					holder.tv_day.setText("今天");
					holder.tv_mouth.setVisibility(View.GONE);
					if(position==0){
						 holder.tv_day.setVisibility(View.VISIBLE);
					}else if (TextUtils.equals(item.getDay(), info.get(position-1).getDay())&&TextUtils.equals(item.getMonth(), info.get(position-1).getMonth())) {
						holder.tv_day.setVisibility(View.INVISIBLE);
					}else{
						holder.tv_day.setVisibility(View.VISIBLE);
					}
				}
			
                 // The count label shows the full number of pictures, even when the layout below
                 // shows at most four of them.
                 holder.tv_num.setText("共"+item.getPic_arr().size()+"张");
                 holder.tv_num.setVisibility(View.VISIBLE);
                 holder.iv_pic13 =(ImageView) convertView.findViewById(R.id.iv_pic13);
                 // The layout is chosen by picture count. One picture gets a large image, with the
                 // play overlay only when video is set. Two, three and four or more each get their
                 // own grid. Zero hides every picture view and the count.
                 if (item.getPic_arr().size()==1) {
                 	 holder.lin_type2.setVisibility(View.GONE);
                 	 holder.lin_type3.setVisibility(View.GONE);
                 	 holder.lin_type4.setVisibility(View.GONE);
                 	 holder.rl_video.setVisibility(View.VISIBLE);
                 	 holder.iv_pic1.setVisibility(View.VISIBLE);
                 	 if (TextUtils.isEmpty(item.getVideo())) {
						holder.iv_video_top.setVisibility(View.GONE);
					}else{
						holder.iv_video_top.setVisibility(View.VISIBLE);
					}
                 	 // A new BitmapUtils is created on each bind, and every load uses the shared
                 	 // placeholder config.
                 	 BitmapUtils bit = new BitmapUtils(MyGroupActivity.this);
                 	 bit.display(holder.iv_pic1, item.getPic_arr().get(0),config);
                  }else if(item.getPic_arr().size()==2){
                 	 holder.lin_type2.setVisibility(View.VISIBLE);
                     holder.lin_type3.setVisibility(View.GONE);
                 	 holder.lin_type4.setVisibility(View.GONE);
                 	 holder.rl_video.setVisibility(View.GONE);
                 	 holder.iv_pic1.setVisibility(View.GONE);
                 	 BitmapUtils bit = new BitmapUtils(MyGroupActivity.this);
                 	bit.display(holder.iv_pic11,item.getPic_arr().get(0),config);
                 	bit.display(holder.iv_pic22, item.getPic_arr().get(1),config);
                  }else if(item.getPic_arr().size()==3){
                 	 holder.lin_type2.setVisibility(View.GONE);
                 	 holder.lin_type3.setVisibility(View.VISIBLE);
                 	 holder.lin_type4.setVisibility(View.GONE);
                 	 holder.rl_video.setVisibility(View.GONE);
                 	 holder.iv_pic1.setVisibility(View.GONE);
					BitmapUtils bit = new BitmapUtils(MyGroupActivity.this);
						bit.display(holder.iv_pic13,item.getPic_arr().get(0),config);
                 	 	bit.display(holder.iv_pic23, item.getPic_arr().get(1),config);
                 	 	bit.display(holder.iv_pic33, item.getPic_arr().get(2),config);
                  }else if(item.getPic_arr().size()>=4){
                 	 holder.lin_type2.setVisibility(View.GONE);
                 	 holder.lin_type3.setVisibility(View.GONE);
                 	 holder.lin_type4.setVisibility(View.VISIBLE);
                 	 holder.rl_video.setVisibility(View.GONE);
                 	 holder.iv_pic1.setVisibility(View.GONE);
                 	 BitmapUtils bit = new BitmapUtils(MyGroupActivity.this);
                 	 bit.display(holder.iv_pic14, item.getPic_arr().get(0),config);
                 	 bit.display(holder.iv_pic24, item.getPic_arr().get(1),config);
                 	 bit.display(holder.iv_pic34, item.getPic_arr().get(2),config);
                 	 bit.display(holder.iv_pic44, item.getPic_arr().get(3),config);
                  }else{
                 	 // With no pictures every layout is hidden, so a recycled row cannot show a
                 	 // previous post's images.
                 	 holder.rl_video.setVisibility(View.GONE);
                 	 holder.iv_pic1.setVisibility(View.GONE);
                 	 holder.lin_type2.setVisibility(View.GONE);
                 	 holder.lin_type3.setVisibility(View.GONE);
                 	 holder.lin_type4.setVisibility(View.GONE);
                 	 holder.tv_num.setVisibility(View.GONE);
                  }
                 
              // 视频、图片跳转    
               holder.iv_pic1.setOnClickListener(new OnClickListener() {
				// The large single image chooses its target by content. If video is set it opens
				// the web page for item.getUrl(). Otherwise, if audio is empty it opens the image
				// pager at the first picture, and if audio is set it opens the web page.
				@Override
				public void onClick(View view) {
					if (!TextUtils.isEmpty(item.getVideo())) {
						Intent intent = new Intent(getApplicationContext(), WebView_Details.class);
		    			intent.putExtra("data", "视频播放");
		    			intent.putExtra("url", item.getUrl());
		    			startActivity(intent);
		    		}else{
		    			if (TextUtils.isEmpty(item.getAudio())) {
		    				String[] strings= new String[item.getPic_arr().size()];
		    				int j=item.getPic_arr().size();
		    				for (int i = 0; i<j; i++) {
		    					strings[i]=item.getPic_arr().get(i);
							}
		    			  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
		    		         intent.putExtra("image_urls", strings);
		    		         intent.putExtra("image_index", 0);
		    		         startActivity(intent);
		    			}else{
		    				Intent intent = new Intent(getApplicationContext(), WebView_Details.class);
		    				intent.putExtra("data", "音频播放");
		    				intent.putExtra("url", item.getUrl());
		    				startActivity(intent);
		    			}
		    		}
				}
			});
               // Listeners are set again on every bind, so each one captures the post currently in
               // this row. Each builds a String array of all picture URLs and passes the tapped
               // slot as image_index, so the pager starts at that picture.
               holder.iv_pic11.setOnClickListener(new OnClickListener() {
   				@Override
   				public void onClick(View view) {
   				 String[] strings= new String[item.getPic_arr().size()];
 					int j=item.getPic_arr().size();
	    				for (int i = 0; i<j; i++) {
	    					strings[i]=item.getPic_arr().get(i);
						}
   					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
   				         intent.putExtra("image_urls", strings);
   				         intent.putExtra("image_index", 0);
   				         startActivity(intent);
   				}
   			});
               
               // Second slot of the two-picture grid, so the pager starts at index 1.
               holder.iv_pic22.setOnClickListener(new OnClickListener() {
     				@Override
     				public void onClick(View view) {
     				 String[] strings= new String[item.getPic_arr().size()];
   					int j=item.getPic_arr().size();
   					for (int i = 0; i<j; i++) {
   						strings[i]=item.getPic_arr().get(i);
						}
     					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
     				         intent.putExtra("image_urls", strings);
     				         intent.putExtra("image_index", 1);
     				         startActivity(intent);
     				}
     			});
               
               // The three-picture grid starts the pager at 0, 1 and 2 by slot.
               holder.iv_pic13.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View view) {
    				 String[] strings= new String[item.getPic_arr().size()];
  					int j=item.getPic_arr().size();
   					for (int i = 0; i<j; i++) {
   						strings[i]=item.getPic_arr().get(i);
 						}
    					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
    				         intent.putExtra("image_urls", strings);
    				         intent.putExtra("image_index", 0);
    				         startActivity(intent);
    				}
    			});
               
               holder.iv_pic23.setOnClickListener(new OnClickListener() {
   				@Override
   				public void onClick(View view) {
   				 String[] strings= new String[item.getPic_arr().size()];
 					int j=item.getPic_arr().size();
	    				for (int i = 0; i<j; i++) {
	    					strings[i]=item.getPic_arr().get(i);
						}
   					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
   				         intent.putExtra("image_urls", strings);
   				         intent.putExtra("image_index", 1);
   				         startActivity(intent);
   				}
   			});
               
              holder.iv_pic33.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View view) {
 				 String[] strings= new String[item.getPic_arr().size()];
					int j=item.getPic_arr().size();
					for (int i = 0; i<j; i++) {
						strings[i]=item.getPic_arr().get(i);
					}
 					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
 				         intent.putExtra("image_urls", strings);
 				         intent.putExtra("image_index", 2);
 				         startActivity(intent);
 				}
 			});
              
              holder.iv_pic33.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View view) {
  				 String[] strings= new String[item.getPic_arr().size()];
 					int j=item.getPic_arr().size();
	    				for (int i = 0; i<j; i++) {
	    					strings[i]=item.getPic_arr().get(i);
						}
    					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
    				         intent.putExtra("image_urls", strings);
    				         intent.putExtra("image_index", 2);
    				         startActivity(intent);
    				}
    			});
              
              // The four-picture grid starts the pager at 0 to 3 by slot, always over the full
              // list of URLs.
              holder.iv_pic14.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View view) {
  				 String[] strings= new String[item.getPic_arr().size()];
 					int j=item.getPic_arr().size();
	    				for (int i = 0; i<j; i++) {
	    					strings[i]=item.getPic_arr().get(i);
						}
    					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
    				         intent.putExtra("image_urls", strings);
    				         intent.putExtra("image_index", 0);
    				         startActivity(intent);
    				}
    			});
              
              holder.iv_pic24.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View view) {
  				 String[] strings= new String[item.getPic_arr().size()];
  					int j=item.getPic_arr().size();
	    				for (int i = 0; i<j; i++) {
	    					strings[i]=item.getPic_arr().get(i);
						}
    					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
    				         intent.putExtra("image_urls", strings);
    				         intent.putExtra("image_index", 1);
    				         startActivity(intent);
    				}
    			});
              
              holder.iv_pic34.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View view) {
  				 String[] strings= new String[item.getPic_arr().size()];
  					int j=item.getPic_arr().size();
	    				for (int i = 0; i<j; i++) {
	    					strings[i]=item.getPic_arr().get(i);
						}
    					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
    				         intent.putExtra("image_urls", strings);
    				         intent.putExtra("image_index", 2);
    				         startActivity(intent);
    				}
    			});	
              
              holder.iv_pic44.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View view) {
  				 String[] strings= new String[item.getPic_arr().size()];
					int j=item.getPic_arr().size();
					for (int i = 0; i<j; i++) {
						strings[i]=item.getPic_arr().get(i);
					}
 					  Intent intent = new Intent(MyGroupActivity.this, ImagePagerActivity.class);
 				         intent.putExtra("image_urls", strings);
 				         intent.putExtra("image_index", 3);
 				         startActivity(intent);
 				}
 			});	
				return convertView;
			}
			/**
			 * Holds the looked-up views of one row so that recycled rows skip findViewById.
			 */
			class ViewHolder {
				TextView tv_day,tv_mouth,tv_num,tv_title;
				LinearLayout lin_type2,lin_type3,lin_type4;
				RelativeLayout rl_video;
				ImageView iv_video_top,iv_pic1,iv_pic11,iv_pic22,iv_pic13,iv_pic23,iv_pic33,iv_pic14,iv_pic24,iv_pic34,iv_pic44;
			}
		}
	/**
	 * 删除日志
	 * @param pcode 相册id
	 * @param pos 位置
	 */
	private void delLog(String pcode, final int pos) {
		// Posts the album code and, on rcode 0, removes the entry at pos and refreshes the list.
		// pos is an info index fixed when the user confirmed, so it names the right entry only
		// while info has not been reloaded or reordered since.
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pcode", pcode);
		util.send(HttpMethod.POST, "https://album-api.example/td_muying/?m=appface&c=album&a=del", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A reply that cannot be parsed is only logged, and the list stays unchanged.
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
						// 请求成功
						info.remove(pos);
						// A removal without this notify would leave the adapter out of step with
						// info.
						date_adapter.notifyDataSetChanged();
						T.showShort(getApplicationContext(), "删除成功"); 
					} else {
						T.showShort(getApplicationContext(), "删除失败");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.e("json数据异常");
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				// On a network failure nothing is removed and no message is shown to the user.
				LogUtils.d("网络异常");
			}
		});
	}
	private void getlist_date(){
		 final AlertDialog dialog_load;
			
			// Shows a modal loading dialog, then requests page 1 with five items. The dialog is
			// dismissed in every callback, whether success, parse error, failure or cancel.
			View loadingView= LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
			dialog_load = new AlertDialog.Builder(this).create();
			dialog_load.show();
			// 注意此处要放在show之后 否则会报异常
		    dialog_load.getWindow().setContentView(loadingView);		
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("num", "5");
		// Uses the same endpoint and page size as getMoreDate, so the page counter below stays
		// consistent with how much has been loaded.
		util.send(HttpMethod.POST, "https://album-api.example/td_muying/?m=appface&c=album&a=mylist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
						JSONArray data=jobj.optJSONArray("data");
						Gson gson = new Gson();
						List<Picture_list> productList = gson.fromJson(data.toString(), new TypeToken<List<Picture_list>>(){}.getType());
						
						info=productList;
						// A non-empty first page resets the counter to 2 and hides the empty-state
						// view. For example, 3 posts set page to 2 and hide the footer, because
						// fewer than 5 means no further page. 5 posts keep the footer visible. 0
						// posts hide the footer and leave the empty-state view as it was.
						if (info.size()>0) {
							page=2;
							rel_meishuju.setVisibility(View.GONE);
						}else {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						}
						
						if (info.size()<5) {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						// A new adapter is built on every reload because info now refers to a
						// different list. Setting it also resets the scroll position.
						date_adapter = new dormListViewAdapter();
						listView_quznzi.setAdapter(date_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block, so the dialog also closes when the JSON fails to
				// parse or rcode is not 0. In those cases info and the adapter stay as they were.
				dialog_load.dismiss();
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtils.d("网络异常");
				dialog_load.dismiss();
			}
			@Override
				public void onCancelled() {
					dialog_load.dismiss();
				}
		});
	}
	/**
	 * The next page number to request. It is 2 after a successful first load and is advanced only
	 * when a page returns items.
	 */
	int page=2;
	/**
	 * Fetches the page held in page and appends it to info. An empty page changes the footer to a
	 * no-more-data message, stops the spinner and leaves page unchanged, so a later scroll asks
	 * for the same page again. For example, page 2 with 5 items grows info to 10 and sets page to
	 * 3.
	 */
	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "5");
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpMethod.POST, "https://album-api.example/td_muying/?m=appface&c=album&a=mylist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so a parse error or a non-zero rcode still allows the
				// next scroll to retry.
				loading = false;
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
						JSONArray data=jobj.optJSONArray("data");
						Gson gson = new Gson();
						List<Picture_list> productList = gson.fromJson(data.toString(), new TypeToken<List<Picture_list>>(){}.getType());
						// The footer is shown again first and then hidden in part if the page came
						// back empty.
						tv_load_more.setVisibility(View.VISIBLE);
						pb_load_progress.setVisibility(View.VISIBLE);
						if (productList .size()>0) {
							if (productList!= null && productList.size() > 0) {
								Log.e("00", info.size()+"");
								info.addAll(productList);
							}
							page++;
						}else {
							tv_load_more.setText("没有更多数据");
							pb_load_progress.setVisibility(View.GONE);
						}
						// The adapter reads info directly, so appending needs only a notify, not a
						// new adapter. It assumes getlist_date has already set date_adapter.
						date_adapter.notifyDataSetChanged();
						listView_quznzi.requestLayout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				// Clearing the flag on failure lets the next idle scroll at the footer retry the
				// same page.
				loading = false;
			}
		});
	}

	/**
	   * 下拉刷新调用的方法
	   */
	  @Override
	  public void onHeaderRefresh(PullToRefreshView view) {
	    // After a 500 ms delay, ends the header animation with the current time as its label, then
	    // reloads from page 1 under the loading dialog.
	    mPullToRefreshView.postDelayed(new Runnable() {
	      @Override
	      public void run() {
	    	  SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
	        mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+str);
	        getlist_date();
	      }
	    }, 500);
	  }

}
