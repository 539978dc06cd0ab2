/*
 * Search entry screen whose target depends on the "type" extra: "article", "bbs" or "advice" each
 * open a different result screen with the typed keyword. Past searches are kept as one
 * comma-separated string through ConfigApi; initData reloads and lists them on every resume, and a
 * new search is stored in front of the old ones. An entry can be copied back into the search box,
 * and the clear button wipes both the list and the stored string.
 */
package com.jalvotra.motherandbaby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.adapter.BaseAdapterHelper;
import com.jalvotra.motherandbaby.adapter.QuickAdapter;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.utils.ConfigApi;
import com.jalvotra.motherandbaby.view.MyListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.Arrays;
import java.util.List;

public class Home_search extends BaseActivity {
	private Button btnclear;
	private MyListView searchList;
	private QuickAdapter<String> mAdapter;
	/**
	 * Holds the stored history; after initData it starts with a comma when non-empty, so it can be
	 * appended directly after a new keyword.
	 */
	private String history;
	ImageView iv_back;
	TextView tv_search;
	TextView tv_scope;
	EditText et_search;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);
		setview();
		// The type extra is both shown as-is in the scope label and used below to choose the
		// result screen.
		type = getIntent().getStringExtra("type");
		tv_scope.setText(type);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// History is re-read on every resume, so searches made before leaving this screen show up
		// on return.
		initData();
	}
	private void setview(){
		iv_back=(ImageView) findViewById(R.id.img_left);
		tv_search=(TextView) findViewById(R.id.textView8);
		et_search=(EditText) findViewById(R.id.et_edit);
		tv_scope=(TextView) findViewById(R.id.textView2);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Home_search.this.finish();
				
				// Hides the soft keyboard using the back button's window token as the screen
				// closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   
				
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(et_search.getText().toString())){
					Toast.makeText(Home_search.this.getApplicationContext(), "请输入需要搜索的内容", Toast.LENGTH_SHORT).show();
				}else{
					String searchStr=et_search.getText().toString();
					// Any type other than these three leaves the screen open and does nothing.
					if(type.equals("article")){
						// Example: with stored "a,b", history is ",a,b", so searching "c" stores
						// "c,a,b". With no stored history, history is "" and "c" alone is stored.
						ConfigApi.putSearch(Home_search.this,searchStr+history);
						Home_search.this.startActivity(new Intent(Home_search.this,Headline_InfoActivity.class).putExtra("keyword", searchStr));
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   
						Home_search.this.finish();
					}else if(type.equals("bbs")){
						ConfigApi.putSearch(Home_search.this,searchStr+history);
						Home_search.this.startActivity(new Intent(Home_search.this,TieZiActivity.class).putExtra("keyword", searchStr));
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   
						Home_search.this.finish();
					}else if(type.equals("advice")){
						ConfigApi.putSearch(Home_search.this,searchStr+history);
						Home_search.this.startActivity(new Intent(Home_search.this,Ask_List_Search.class).putExtra("keyword", searchStr));
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
					    Home_search.this.finish();
					}
				
					
				}
			}
		});
		searchList = (MyListView) findViewById(R.id.lv_search);
		btnclear = (Button) findViewById(R.id.btn_search_clear);
		btnclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clear button acts only when an adapter exists, which happens only if some
				// history was stored when initData ran.
				if (mAdapter != null){
					mAdapter.clear();
					ConfigApi.putSearch(Home_search.this, "");
					history = "";
				}
			}
		});
	}
	public void initData() {
		history = ConfigApi.getSearchHistory(this);
		// An empty stored history creates no adapter, leaving the list without one.
		if(!history.equals("")){
			LogUtils.d("history"+history);
			// Each comma-separated piece becomes one row, in stored order, so the newest search is
			// shown first.
			String[] searchHis = history.split(",");
			List<String> strList = Arrays.asList(searchHis);
			mAdapter = new QuickAdapter<String>(this,
					R.layout.item_search, strList) {
				@Override
				protected void convert(BaseAdapterHelper helper, final String item) {
					helper.setText(R.id.tv_search_text, item);
					View.OnClickListener ItemOnClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// Tapping this icon copies that history entry into the search box
							// without starting a search.
							case R.id.img_putinto:
								et_search.setText(item);
								break;
							default:
								break;
							}
						}
					};
					helper.setOnClickListener(R.id.img_search_directly,
							ItemOnClickListener);
					helper.setOnClickListener(R.id.img_putinto,
							ItemOnClickListener);
				}
			};
			searchList.setAdapter(mAdapter);
			// The leading comma lets the next search be prepended as keyword + history.
			history=","+history;
		}
	}
}
