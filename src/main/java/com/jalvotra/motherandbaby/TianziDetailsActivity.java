/*
 * Shows a post detail screen with a "收藏" label in the title bar and a list of three rows built
 * from the comment item layout. Tapping the comment image only shows a success toast; no data is
 * sent or loaded.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.utils.TitleUtil;

public class TianziDetailsActivity extends BaseActivity {
@SuppressWarnings("unused")
private String data_title;
private List_dateAdapter date_adapter;
private ListView listView_comment;
private ImageView iv_pinlun;
private LinearLayout lin_pinlun_list;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_tianzi_details);
	// Stored from the Intent, but nothing in this class reads it.
	data_title= getIntent().getStringExtra("data_title");
	new TitleUtil(this).setTitle("帖子详情").setRightTxt("收藏");
	getlist_date();
}
private void getlist_date() {
	listView_comment=(ListView) findViewById(R.id.listView_comment);
	date_adapter=new List_dateAdapter();
	listView_comment.setAdapter(date_adapter);
	// Focus is turned off on the list, in the same way as the other list screens here.
	listView_comment.setFocusable(false);
	iv_pinlun=(ImageView) findViewById(R.id.iv_pinlun);
	iv_pinlun.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
         Toast.makeText(getApplicationContext(), "发表评论成功", Toast.LENGTH_SHORT).show();			
		}
	});
}

  @Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.headline_info, menu);
	return true;
}

  /**
   * Always reports three rows and no item data, so the list shows three copies of the comment
   * layout.
   */
  public class List_dateAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		
		return 3;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses a recycled view when one is given and inflates the layout only otherwise. Nothing
		// is bound to the row, so every row looks the same.
		if(convertView==null){
			convertView=LayoutInflater.from(TianziDetailsActivity.this).inflate(R.layout.list_item_pinglun, null);
		}
		
		return convertView;
	}
	class ViewHolder{
		
	}
	  
  }
}
