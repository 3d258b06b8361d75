/*
 * onCreate reads the intent extras and starts WebThread, which makes a blocking GET and posts the
 * raw result as a Message to WebHandler. The handler is built while the activity is constructed on
 * the main thread, so it runs there and may update the views. It either loads the article HTML or
 * shows a toast.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.YaoHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtil;

//健康提示==文章详情: shows the "title" extra and the HTML content of article "id"
public class WebActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private WebView webView;
    /**
     * Written in onCreate before the thread starts, then read by WebThread as the article_id
     * value.
     */
    private String id;
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    private WebHandler handler = new WebHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        back.setOnClickListener(this);
        title.setText(getIntent().getStringExtra("title"));
        id = getIntent().getStringExtra("id");
        new WebThread().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /*
     * 获取文章子线程
     * */
    public class WebThread extends Thread {
        @Override
        public void run() {
            super.run();
            String url = "http://yao.example/buy.php?app=article&act=get_article";
            String[] keys = {"article_id"};
            String[] data = {id};
            // This blocks the background thread until the server answers; the raw string goes to
            // the handler unparsed.
            String result = yaoHttpClient.doGet(keys, data, url);
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /*
     * 获取文章handler: retval is the article object; its "content" HTML goes into the WebView
     * */
    public class WebHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // Anything other than this fixed string is treated as a server reply; the string
            // itself leads to the connection-failure toast.
            if (!result.equals("{DC*vxEDA}_^")) {
                String[] flag = jsonUtil.Judge(result);
                // Judge's result is read by index: entry 0 is compared with "true", entry 2 is
                // parsed on success, and entry 1 is shown as the message otherwise.
                if (flag[0].equals("true")) {
                    try {
                        String content = new JSONObject(flag[2]).getString("content");
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    } catch (JSONException e) {
                        // A reply without a content field is only logged, leaving the page blank.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WebActivity.this, flag[1], Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(WebActivity.this, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
            }
        }
    }
}
