/*
 * Shows a caption and a web page picked from a list fetched over HTTP. onCreateView reads "text",
 * "show_url" and "num" from the arguments and inflates the layout. onViewCreated then posts the
 * list request. When a reply arrives with rcode 0, its JSON "data" array is parsed into
 * Yingyang_Info objects, and setview loads the show_url of entry num-1 into the WebView. The file
 * chooser callback has an empty body.
 */
package com.calvedor.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Yingyang_Info;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements ReWebChomeClient.OpenFileChooserCallBack {
    String intent_name = "账户余额";
    String intent_url = "http://www.baidu.com";
    private List<Yingyang_Info> yingyang_Infos = new ArrayList<>();
    private String class_data;
    private String[] show_url_main;
    private WebView wenzhang_web;
    private int num;
    private String show_url;
    String mm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the caption is empty, show_url falls back to the intent_url default
        // and num to 0.
        text = bundle != null ? bundle.getString("text") : "";
        show_url = bundle != null ? bundle.getString("show_url") : intent_url;
        num = bundle != null ? bundle.getInt("num") : 0;
        View view = (LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null));

        TextView item_textview=(TextView)view.findViewById(R.id.item_textview);

        wenzhang_web=(WebView)view.findViewById(R.id.wenzhang_web);

        item_textview.setText(text);

        intent_url = show_url;
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getlist_date();

    }

    private void getlist_date() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", Dapplication.userId);
        // This "num" is a fixed 40 sent to the server and is separate from the num field that
        // selects the page.
        params.addBodyParameter("num", "40");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=yingyangjianyi&a=plist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply can arrive after the fragment's view is destroyed, and setview looks
                // up views through getView(), so a null view drops the result.
                if (getView() == null) {
                    return;
                }
                try {
                    JSONObject jobj = new JSONObject(responseInfo.result);
                    // optInt returns 0 when "rcode" is absent, so such a reply is handled like a
                    // success. Other codes leave the WebView unloaded, and a transport failure is
                    // only logged in onFailure.
                    if (jobj.optInt("rcode") == 0) {


                        JSONArray jarr = jobj.optJSONArray("data");


                        Gson gson = new Gson();
                        // Gson maps each element of the data array to a Yingyang_Info, and the
                        // resulting list replaces the initial empty list.
                        yingyang_Infos = gson.fromJson(jarr.toString(), new TypeToken<List<Yingyang_Info>>() {
                        }.getType());


                        setview();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("网络异常");
            }
        });


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setview() {
        // The progress bar is passed to ReWebChomeClient together with this fragment, which serves
        // as its OpenFileChooserCallBack.
        ProgressBar myProgressBar = (ProgressBar) getView().findViewById(R.id.myProgressBar1);
        wenzhang_web.getSettings().setJavaScriptEnabled(true);

        wenzhang_web.setWebChromeClient(new ReWebChomeClient(this, myProgressBar));
        // Returning false lets the WebView follow links itself, so pages open inside this
        // fragment.
        wenzhang_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //在当前组件中打开网页
                return false;
            }
        });
        // num counts from 1, so num 3 loads the show_url of the list's third entry, at index 2.
        wenzhang_web.loadUrl(yingyang_Infos.get(num-1).getShow_url());
    }

    /**
     * Left empty, so file chooser requests reported through this callback get no response.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

    }

    String text;
}
