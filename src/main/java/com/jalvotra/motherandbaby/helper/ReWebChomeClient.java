/*
 * A WebChromeClient that mirrors page-load progress into a ProgressBar and hands the page's
 * file-chooser request to a callback. The caller receives a single-Uri callback, which is wrapped
 * so its answer reaches the multi-Uri callback the WebView expects. Both collaborators are fixed
 * at construction and must be non-null, since neither is checked.
 */
package com.jalvotra.motherandbaby.helper;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's loading progress in the given bar (hidden once loaded) and hands a page's file
 * chooser request to the screen that opened it.
 */
public class ReWebChomeClient extends WebChromeClient {
    private final OpenFileChooserCallBack callBack;
    private final ProgressBar progressBar;

    public ReWebChomeClient(OpenFileChooserCallBack callBack, ProgressBar progressBar) {
        this.callBack = callBack;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // Hidden at 100 or above and shown again when a new load reports less.
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams.getAcceptTypes();
        // Only the first accepted type is passed on, or an empty string when the page lists none.
        callBack.openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // Null means nothing was chosen; the WebView callback must still be answered, or
                // later chooser requests will not open.
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
            }
        }, types.length > 0 ? types[0] : "");
        // True tells the WebView the request is handled and the callback will be answered.
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }
}
