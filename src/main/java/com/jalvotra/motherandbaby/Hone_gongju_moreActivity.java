/*
 * Builds a fixed six-entry tools menu from local icons and names and opens a different screen for
 * each tapped row. initData fills listdata from three parallel arrays, and setadapter shows it
 * with a QuickAdapter. The click handler picks the target by row position, so it relies on the
 * order of those arrays.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalvotra.motherandbaby.adapter.BaseAdapterHelper;
import com.jalvotra.motherandbaby.adapter.QuickAdapter;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Home_et;
import com.jalvotra.motherandbaby.utils.TitleUtil;

import java.util.ArrayList;
import java.util.List;

public class Hone_gongju_moreActivity extends BaseActivity {
	ListView listview;
	List<Home_et> listdata;
	QuickAdapter<Home_et> qadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hone_gongju_more);
		TitleUtil title=new TitleUtil(this);
		title.setTitle("更多");
		initview();
	}

	private void initview() {
		listview=(ListView) findViewById(R.id.listView1);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// The positions match the order of the name array in initData: 0 is the delivery
				// bag, 2 the mother's profile, 3 the knowledge base, 4 the naming guide and 5 the
				// friends group.
				if(position==0){
					Intent intent=new Intent(Hone_gongju_moreActivity.this, My_AwaitPackgeActivity.class);
					startActivity(intent);
				}else if(position==2){
					//我的档案
					Intent intent=new Intent(Hone_gongju_moreActivity.this, My_MominfoActivity.class);
					startActivity(intent);
				}else if(position==3){
					//知识库
					Intent intent=new Intent(Hone_gongju_moreActivity.this, YunJian_KnowlodgeActivity.class);
					intent.putExtra("title_data", "知识库");
					startActivity(intent);
				}else if(position==4){
					//取名宝典
					Intent intent=new Intent(Hone_gongju_moreActivity.this, MakeNameActivity.class);
					startActivity(intent);
				}else if(position==5){
					//亲友团
					Intent intent=new Intent(Hone_gongju_moreActivity.this, MyFriendGroupActivity.class);
					startActivity(intent);
				}else{
					// Only position 1 reaches this branch; it passes the row name as the title and
					// that row's url entry ("42") as cat_id.
					Intent intent=new Intent(Hone_gongju_moreActivity.this,WomanHeadlineActivity.class);
					intent.putExtra("data_title", listdata.get(position).getclassfy_name());
					intent.putExtra("cat_id", listdata.get(position).getClassfy_message());
					startActivity(intent);
				}
			}
		});
		initData();
	}
	//加载数据
	private void initData() {
		// icon, name and url are read by the same index i up to icon.length, so all three must
		// stay the same length and order, and the click positions must be kept in step with any
		// change.
		int icon[]={R.drawable.huaiyun_daichanbao,R.drawable.huaiyun_yunqiyinyang,R.drawable.huaiyun_yunfudangan,R.drawable.huaiyun_yujianzhishi,
				R.drawable.huaiyun_qimingbaodian,R.drawable.huaiyun_qinyoutuan};
		String name[]={"待产包","孕期营养","孕妇档案","知识库","取名宝典","亲友团"};
		String url[]={"","42","","","",""};
		listdata = new ArrayList<Home_et>();
		for (int i = 0; i < icon.length; i++) {
			Home_et item = new Home_et();
			item.setLocal_pic(icon[i]);
			item.setClassfy_name(name[i]);
			item.setClassfy_message(url[i]);
			listdata.add(item);
		}
		setadapter();
	}
	//适配器
	private void setadapter() {
		// Each row shows its local drawable and name; the url value is used only by the click
		// handler.
		qadapter=new QuickAdapter<Home_et>(Hone_gongju_moreActivity.this, R.layout.listview_item_gongju, listdata) {
			@Override
			protected void convert(BaseAdapterHelper helper, Home_et item){
				helper.setImageResource(R.id.imageView1,item.getLocal_pic());
				helper.setText(R.id.textView1, item.getclassfy_name());
			}
		};
		listview.setAdapter(qadapter);
	}
}
