// Stand-in for the area chooser of the "mrwujay cascade" demo library (not served by any registry):
// province → city → district from province_data.json beside it; preselects extras "proviceName",
// "cityName", "districtName"; the confirm button returns result code 1 with "provice", "city", "district".
package com.mrwujay.cascade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvotra.motherandbaby.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChooseArear extends Activity {
    private JSONArray data;
    private ListView lv_province, lv_city, lv_district;
    private int province, city, district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_arear);
        data = load();
        lv_province = (ListView) findViewById(R.id.lv_province);
        lv_city = (ListView) findViewById(R.id.lv_city);
        lv_district = (ListView) findViewById(R.id.lv_district);
        province = indexOf(names(data), getIntent().getStringExtra("proviceName"));
        city = indexOf(names(cities()), getIntent().getStringExtra("cityName"));
        district = indexOf(districts(), getIntent().getStringExtra("districtName"));
        fill(lv_province, names(data), province);
        fill(lv_city, names(cities()), city);
        fill(lv_district, districts(), district);
        // a province refills the cities and districts, a city the districts
        AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent == lv_district) {
                    district = position;
                    return;
                }
                if (parent == lv_province) {
                    province = position;
                    city = 0;
                    fill(lv_city, names(cities()), city);
                } else {
                    city = position;
                }
                district = 0;
                fill(lv_district, districts(), district);
            }
        };
        lv_province.setOnItemClickListener(pick);
        lv_city.setOnItemClickListener(pick);
        lv_district.setOnItemClickListener(pick);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("provice", names(data).get(province));
                result.putExtra("city", names(cities()).get(city));
                result.putExtra("district", districts().get(district));
                setResult(1, result);
                finish();
            }
        });
    }

    private void fill(ListView list, List<String> items, int checked) {
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
        list.setItemChecked(checked, true);
        list.setSelection(checked);
    }

    private JSONArray cities() {
        return data.optJSONObject(province).optJSONArray("city");
    }

    private List<String> districts() {
        JSONArray d = cities().optJSONObject(city).optJSONArray("district");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < d.length(); i++) {
            out.add(d.optString(i));
        }
        return out;
    }

    private static List<String> names(JSONArray a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.optJSONObject(i).optString("name"));
        }
        return out;
    }

    /** Position of name in items, 0 when absent. */
    private static int indexOf(List<String> items, String name) {
        int i = items.indexOf(name);
        return i < 0 ? 0 : i;
    }

    private JSONArray load() {
        try (InputStream in = ChooseArear.class.getResourceAsStream("/com/mrwujay/cascade/province_data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
