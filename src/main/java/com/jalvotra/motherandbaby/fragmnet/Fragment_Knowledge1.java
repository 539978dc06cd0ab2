/*
 * Shows health-knowledge categories in a grid whose column width is half the screen, loaded from a
 * POST endpoint keyed by the code field. getClassfy_data turns each inner array of data.desc_arr
 * into a Home_et in product_list2 and then sets a fresh FenlleiAdapter, which shows only each
 * item's name. A tap opens WebView_Details with that item's message as the url and its name as the
 * data extra.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.WebView_Details;
import com.jalvotra.motherandbaby.bean.Home_et;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保健常识--内容
 * 
 */
public class Fragment_Knowledge1 extends Fragment{

	private GridView gv;
	private List<Map<String,Object>> list;
	private SimpleAdapter adapter;
	private FenlleiAdapter adapter3;

    private int screenWidth,screenHeight;
	/** patch code of this tab's categories; the sibling tabs give their own */
	protected String code = "D00000008";

	/**
	 * Shared by the adapter and the click listener, so grid positions index straight into it.
	 */
	private List<Home_et> product_list2=new ArrayList<Home_et>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_knowledge1, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list=new ArrayList<Map<String,Object>>();
		gv=(GridView) getView().findViewById(R.id.manager_gridview_knowledge1);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	
		// For example, a screen 1080 px wide gives columns of 540 px.
		gv.setColumnWidth(screenWidth / 2);
		
		getClassfy_data();

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),WebView_Details.class);
				// Element 3 of the item's array becomes the url, and element 0 becomes the title.
				intent.putExtra("url", product_list2.get(position).getClassfy_message());
				intent.putExtra("data", product_list2.get(position).getclassfy_name());
				startActivity(intent);
			}
		});
	}
	
	//获取保健常识后台数据
	public void getClassfy_data(){
		HttpUtils util = new HttpUtils();
		RequestParams params=new RequestParams();
		// Sends the code field, which decides which set of categories the server returns.
		params.addBodyParameter("code", code);
		
		util.send(HttpRequest.HttpMethod.POST, "http://api.server.example/td_muying/?m=appface&c=patch&a=get", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(responseInfo.result);
					System.out.println("-------result--------"+jobj.toString());
					int code=jobj.optInt("rcode");
					if(code==0){
						// Cleared only once rcode is 0, so a failed response keeps the old items.
						if(product_list2.size()>0){
							product_list2.clear();
						}
						JSONObject jobj2=jobj.getJSONObject("data");
						
						JSONArray arraydata=jobj2.optJSONArray("desc_arr");
						
						for(int i=0;i<arraydata.length();i++){
							// Each entry must be an array of at least four strings: name, picture,
							// label, message. A shorter one throws JSONException, which is caught
							// below, leaving the list partly filled and no adapter set.
							JSONArray dataitem = arraydata.getJSONArray(i);
							Home_et clfy=new Home_et();
							clfy.setClassfy_name(dataitem.getString(0));
							clfy.setClassfy_pic(dataitem.getString(1));
							clfy.setClassfy_label(dataitem.getString(2));
							clfy.setClassfy_message(dataitem.getString(3));
							
							product_list2.add(clfy);
						}
						// A new adapter is set after each successful load rather than notifying
						// the old one.
						adapter3=new FenlleiAdapter();
						gv.setAdapter(adapter3);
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
	
	
	private void initGv(){
		
		Map<String,Object> map1=new HashMap<String,Object>();
		map1.put("id",R.drawable.ic_launcher);
		map1.put("text", "孕前健康");
		list.add(map1);
		
		Map<String,Object> map2=new HashMap<String,Object>();
		map2.put("id",R.drawable.ic_launcher);
		map2.put("text", "尝试怀孕");
		list.add(map2);
		
		Map<String,Object> map3=new HashMap<String,Object>();
		map3.put("id",R.drawable.ic_launcher);
		map3.put("text", "孕前心理");
		list.add(map3);
		
		Map<String,Object> map4=new HashMap<String,Object>();
		map4.put("id",R.drawable.ic_launcher);
		map4.put("text", "孕前饮食");
		list.add(map4);
		
		Map<String,Object> map5=new HashMap<String,Object>();
		map5.put("id",R.drawable.ic_launcher);
		map5.put("text", "孕前检查");
		list.add(map5);
		}
	
	/**
	 * 分类网格的适配器
	 */
	class FenlleiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return product_list2.size();
		}
		
		@Override
		public Object getItem(int position) {
			return product_list2.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their TextView is cached in a ViewHolder tag, so recycled
			// views skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_knowledge1, null);
				holder = new ViewHolder();
				
				holder.classfy_name = (TextView)convertView.findViewById(R.id.menu_text1);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Home_et temp = product_list2.get(position);
			
			// Only the name is bound; picture and label are not shown in the grid cell.
			holder.classfy_name.setText(temp.getclassfy_name());
			return convertView;
		}
		
		class ViewHolder {
			TextView classfy_name;
		}
	}

}
