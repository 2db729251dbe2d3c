/*
 * Shows a web page inside the activity: a link and title passed in the intent, a fixed privacy
 * page when no package name is given, or a search page whose query is built from the package name.
 * The query adds a channel, the version code and the OS version to that name. Taps on links load
 * in the same WebView, except mailto links, which become a send intent. A progress bar follows
 * each load and is reset at 100. Back steps through web history before closing, and each resume
 * logs the activity's label or class name.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.util.DeviceInfo;
import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppGoogleSearchActivity extends SystemDialogWatchActivity {

    private WebView webView = null;
    ProgressBar progressBar;

    /**
     * Only the keyword is URL-encoded as UTF-8; channel, version and OS version are added as they
     * are. If encoding fails, the result stays "" and the page is loaded with nothing after "?".
     */
    private String buildSearchQuery(String query){

        String queryUrl = "";
        SharedPreferences preferences = ((ApplicationEx)getApplication()).getGlobalSettingPreference();

        // The channel is looked up in order: first the stored preference, then the manifest
        // meta-data, then the fixed default on the next check.
        String channel = preferences.getString("channel","");
        if("".equals(channel)){
            try {
                channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channel");
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        if(channel.equals("")) {
            channel = "googleplay";
        }

        // "from" is seeded only when it is empty and is then committed, so later calls keep the
        // first value even if the channel changes.
        String from = preferences.getString("from", "");
        if(TextUtils.isEmpty(from)){
            from = channel;
            if(TextUtils.isEmpty(from)){
                from = "googleplay";
            }
            preferences.edit().putString("from", from).commit();
        }

        // This stays "" if the package lookup fails, which gives an empty "ver=" field.
        String versionCode = "";

        try {
            versionCode = getPackageManager().getPackageInfo(this.getApplication().getPackageName(),0).versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            queryUrl = "keyword="+ URLEncoder.encode(query,"UTF-8")+"&client=1&ch="+channel+"&ver="+versionCode+"&osver="+ DeviceInfo.getOSVersion();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return queryUrl;
    }

    /**
     * Logs the manifest label. If the label is empty or the same as the app name, it logs the text
     * after the last dot of the class name instead, e.g. "a.b.AppGoogleSearchActivity" gives
     * "AppGoogleSearchActivity". Every exception is swallowed, so logging never interrupts
     * onResume.
     */
    private void logActivityLabel() {
        try {
            String preClassName = "";

            PackageManager pm = this.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(this.getComponentName(), 0);
            preClassName = activityInfo.loadLabel(pm).toString();

            String defaultClassName =this.getResources().getString(R.string.app_name);
            if(preClassName==null || "".equals(preClassName) || defaultClassName.equals(preClassName)) {
                String name = activityInfo.name;
                String className = name.substring(name.lastIndexOf(".") + 1);
                EventLogger2.logEvent(className);
            }else{
                EventLogger2.logEvent(preClassName);
            }

        } catch (Exception ignored) {}

    }

    private class SearchWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Returning true after loading the URL here keeps navigation inside this WebView instead
         * of handing it to another app. The bar is cleared first so it starts again for the new
         * page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            progressBar.setProgress(0);

            // The parsed mailto fields go into an ACTION_SEND intent, and a CC array is built only
            // when a CC exists. Reloading keeps the current page in place rather than treating the
            // link as a navigation.
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
                startActivity(emailIntent);
                view.reload();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // A finished load puts the bar back to 0, so it is empty between pages.
            if(newProgress==100){
                progressBar.setProgress(0);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onBackPressed() {

        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activity_app_handlepkg_search);

        Intent intent = getIntent();
        String packageName = intent.getStringExtra("pkgName");
        webView = (WebView)findViewById(R.id.searchWebview);
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setMax(100);


        SearchWebViewClient webViewClient = new SearchWebViewClient();
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new ProgressChromeClient());

        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
        }

        String url;
        TextView txtTitle=(TextView)this.findViewById(R.id.txtTitle);

        // An explicit URL from the intent wins; otherwise a null package name picks the privacy
        // page and any other value picks the search page.
        if(getIntent().hasExtra("fromAboutUsURL")){
            url=getIntent().getStringExtra("fromAboutUsURL");
            txtTitle.setText(getIntent().getStringExtra("fromAboutUsTitle"));
        }else{
            if(packageName == null){
                url = "http://www.appvendor.example/cleaner/privacypolicy.html";
                txtTitle.setText(getResources().getString(R.string.txt_privacy_policy));
            }else{
                url = "http://www.appvendor.example/search/search.php?"+buildSearchQuery(packageName);
                txtTitle.setText(getResources().getString(R.string.lbl_web_search));
            }
        }

        webView.loadUrl(url);

        findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        EventLogger2.logEvent("ProcessSearchResult");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Destroying the WebView here releases its resources; the catch keeps a failure from
            // escaping onDestroy.
            webView.destroy();
            webView=null;
        }catch (Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityLabel();
    }


}
