/*
 * Full-screen activity that loads a URL passed in its Intent extras into a WebView and shows an
 * optional title. The image button starts MainActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class MyWebViewActivity extends Activity {
    /**
     * Extra keys written by NativeBridge.OpenInAppUrl; the two classes must use the same strings.
     */
    public static final String kMyWebViewUrlKey = "my_webview_url";
    public static final String kMyWebViewTitleKey = "my_webview_title";

    private ImageButton btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_webview);

        Intent data = getIntent();
        if (data != null) {
            String url = data.getStringExtra(kMyWebViewUrlKey);
            String title = data.getStringExtra(kMyWebViewTitleKey);
            // With no URL, the WebView is never loaded and the title is not set, but the button is
            // still wired.
            if (!TextUtils.isEmpty(url)) {
                if (!url.contains("http")) {
                    url = "https://" + url;
                }

                Log.d("wudi", "open webview url = " + url);
                WebView wv = findViewById(R.id.mywebview);
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                wv.loadUrl(url);
                wv.getSettings().setJavaScriptEnabled(true);
                if (!TextUtils.isEmpty(title)) {
                    TextView txt = findViewById(R.id.WebViewText);
                    txt.setText(title);
                }
            }
        }
        btn = findViewById(R.id.imageButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity instead of calling finish, so this activity is not closed by
                // the button itself.
                startActivity(new Intent(MyWebViewActivity.this, MainActivity.class));
            }
        });
    }
}
