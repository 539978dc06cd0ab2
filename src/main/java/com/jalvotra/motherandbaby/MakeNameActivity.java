/*
 * Collects naming options and passes them as string extras to MyMakeNameActivity; only the surname
 * is required.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;

/**
 * 取名宝典：填写姓氏、性别、出生城市、名字字数和胎数，进入推荐名字
 */
public class MakeNameActivity extends BaseActivity {
	private EditText et_surname;
	private EditText et_city;
	private RadioGroup rg_sex;
	private RadioGroup rg_length;
	private RadioGroup rg_taishu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_name);
		new TitleUtil(this).setTitle("取名宝典");
		et_surname = (EditText) findViewById(R.id.et_surname);
		et_city = (EditText) findViewById(R.id.et_city);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rg_length = (RadioGroup) findViewById(R.id.rg_length);
		rg_taishu = (RadioGroup) findViewById(R.id.rg_taishu);
		findViewById(R.id.tv_make).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String surname = et_surname.getText().toString().trim();
				// The surname is trimmed first, so input made only of spaces counts as empty and
				// stops here with a toast.
				if (TextUtils.isEmpty(surname)) {
					T.showShort(getApplicationContext(), "请输入宝宝的姓氏");
					return;
				}
				Intent intent = new Intent(MakeNameActivity.this, MyMakeNameActivity.class);
				intent.putExtra("surname", surname);
				// Each choice falls back to a default when its specific button isn't checked,
				// including when nothing is checked: sex is 男 unless rb_girl is checked, length is
				// 2 unless rb_length1 is checked, and taishu is 1 unless rb_taishu2 is checked.
				intent.putExtra("sex", rg_sex.getCheckedRadioButtonId() == R.id.rb_girl ? "女" : "男");
				// The city is optional and may be sent as an empty string.
				intent.putExtra("city", et_city.getText().toString().trim());
				intent.putExtra("length", rg_length.getCheckedRadioButtonId() == R.id.rb_length1 ? "1" : "2");
				intent.putExtra("taishu", rg_taishu.getCheckedRadioButtonId() == R.id.rb_taishu2 ? "2" : "1");
				startActivity(intent);
			}
		});
	}
}
