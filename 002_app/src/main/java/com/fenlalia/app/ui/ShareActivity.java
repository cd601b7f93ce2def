/*
 * Shows a share sheet as an activity for one item, identified by an int id and described by a
 * title and text from the launching Intent. It sends that item to WeChat chat or timeline, Weibo
 * or QQ, or hands a download or delete choice back to the caller as an activity result. onCreate
 * reads the extras and picks a URL template with a %d slot, and every share path formats that
 * template with the id, so url and id are in place before any button fires. One touch listener
 * dispatches all button taps by view id, and the QQ listener and the WbShareCallback methods pass
 * share outcomes to onItemClickListener when one is set.
 */
package com.fenlalia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.app.widget.popupwindow.SharePopup;
import com.fenlalia.core.config.SdkConfig;
import com.fenlalia.core.widget.ToastUtils;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends BaseActivity implements WbShareCallback {

    /**
     * Edge length in pixels of the square WeChat thumbnail; a 400x300 bitmap is scaled to 150x150,
     * so its aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;
    private LinearLayout ll_send_wechat;
    private LinearLayout ll_send_parent;
    private ImageView iv_close;
    private LinearLayout ll_send_weibo;
    private LinearLayout ll_send_qq;
    private LinearLayout ll_send_del;
    private LinearLayout ll_send_down;
    private SharePopup.ShareInfo shareInfo;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Holds this activity; set in onCreate and used as the Context for SDK calls, resources and
     * toasts.
     */
    private Activity context;
    /**
     * Optional image: when non-null, Weibo attaches it and WeChat builds a thumbnail from it.
     */
    private Bitmap bitmap;
    private String describe;
    /**
     * URL template with a %d slot; every share path uses String.format(url, id) rather than the
     * raw value.
     */
    private String url;
    private WbShareHandler shareHandler;
    private String title;
    private OnItemClickListener onItemClickListener;
    /**
     * Defaults to -1 when the Intent has no id extra, and that value is then formatted into the
     * share link as is.
     */
    private int id;
    /**
     * Each template takes an item id; for example, id 42 turns the trailing %d into 42.
     */
    public static final String RECIPE_URL = "https://img.share-site.example/app/html/share/recipe.html?id=%d";
    public static final String OPUS_URL = "https://img.share-site.example/app/html/share/opus.html?id=%d";
    public static final String SPECIAL_TOPIC_URL = "http://img.share-site.example/app/html/share/specialTopic.html?id=%d";
    public static final String ACTION_URL = "https://img.share-site.example/app/html/share/activity.html?id=%d";
    public static final String KOL_OPUS_URL = "https://img.share-site.example/app/html/share/personopus.html?id=%d";
    public static final String KOL_PERSON_URL = "https://img.share-site.example/app/html/share/person.html?id=%d";
    private RelativeLayout iv_bg;
    private View v_line;
    private View ll_down;
    /**
     * 0 selects the recipe template; 1 reveals the download row and takes the template from the
     * url extra instead.
     */
    private int sharpType = 0;
    private int sharpDataType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation before the layout is shown; finish plays the matching exit
        // animation.
        overridePendingTransition(R.anim.comment_left_in, R.anim.comment_left_out);
        setContentView(R.layout.popup_share_activity);
        context = this;
        ll_send_wechat = ((LinearLayout) findViewById(R.id.ll_send_wechat));
        ll_send_parent = ((LinearLayout) findViewById(R.id.ll_send_parent));
        ll_send_weibo = ((LinearLayout) findViewById(R.id.ll_send_weibo));
        ll_send_qq = ((LinearLayout) findViewById(R.id.ll_send_qq));
        ll_send_down = ((LinearLayout) findViewById(R.id.ll_send_down));
        ll_send_del = ((LinearLayout) findViewById(R.id.ll_send_del));
        iv_close = ((ImageView) findViewById(R.id.iv_close));
        iv_bg = ((RelativeLayout) findViewById(R.id.iv_bg));
        v_line = (findViewById(R.id.v_line));
        ll_down = findViewById(R.id.ll_down);

        // All seven controls share one listener that switches on the view id, so a new button
        // needs both a registration here and a case in onClick.
        iv_close.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_parent.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_wechat.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_weibo.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_qq.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_down.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_del.setOnTouchListener(onTouchAlphaClickListener);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, SdkConfig.getWxAppId(), false);
        // 将应用的appId注册到微信
        api.registerApp(SdkConfig.getWxAppId());

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        describe = intent.getStringExtra("describe");
        // A missing id extra yields -1 here rather than failing.
        id = intent.getIntExtra("id", -1);
        sharpType = intent.getIntExtra("sharpType", 0);
        if (sharpType == 0) {
            url = RECIPE_URL;
        } else if (sharpType == 1) {
            v_line.setVisibility(View.VISIBLE);
            ll_down.setVisibility(View.VISIBLE);
            // The caller's url is still run through String.format; if it contains no %d it comes
            // back unchanged and the id argument is ignored.
            url = intent.getStringExtra("url");
        }

        // Because the field is reset here, only a setBitmap call made after onCreate leaves an
        // image in place.
        bitmap = null;

        // Tapping outside the sheet closes it: raw touch coordinates and getGlobalVisibleRect are
        // both in screen space, so a child spanning y 1200 to 1920 and a touch at y 500 triggers
        // onBackPressed. Returning false lets the event continue to other handlers. iv_bg needs at
        // least one child for getChildAt(0).
        iv_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int i = (int) event.getRawX();
                int j = (int) event.getRawY();
                Rect rect = new Rect();
                // 获取矩形的四个点，保存在Rect里面
                iv_bg.getChildAt(0).getGlobalVisibleRect(rect);
                // 判断触摸的点是否在矩形内
                if (!rect.contains(i, j)) {
                    onBackPressed();
                }
                return false;
            }
        });
        LogUtil.e("onCreate");
    }

    public void setShareInfo(SharePopup.ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Stores the image used by sendMessage and sendWX; it must be called after onCreate, which
     * clears the field.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Receives QQ outcomes through onActivityResult; only onComplete counts as success, while
     * onError also shows a toast.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (onItemClickListener != null) {
                onItemClickListener.onSuccess(true);
            }
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showToast(context, R.string.share_error);
            if (onItemClickListener != null) {
                onItemClickListener.onSuccess(false);
            }
        }

        @Override
        public void onCancel() {
            if (onItemClickListener != null) {
                onItemClickListener.onSuccess(false);
            }
        }
    };

    /**
     * Creates a new Tencent instance on each call and builds the share bundle with the formatted
     * targetUrl and the app name string.
     */
    public void qqShare() {
        Tencent mTencent = Tencent.createInstance(SdkConfig.getQqAppId(), context.getApplicationContext());
        final Bundle params = new Bundle();
        // 分享类型
        params.putInt("req_type", 1);
        // 分享的标题
        params.putString("title", title);
        // 分享的消息摘要
        params.putString("summary", describe);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", String.format(url, id));
        params.putString("appName", getString(R.string.app_tokit));
        mTencent.shareToQQ(context, params, iUiListener);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy");
    }

    /**
     * Hands every activity result to the QQ SDK so that iUiListener receives the share outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    onBackPressed();
                    break;
                // WXSceneSession sends to a chat; the sheet closes right after the request is
                // sent, without waiting for a reply.
                case R.id.ll_send_wechat:
                    sendWX(SendMessageToWX.Req.WXSceneSession);
                    onBackPressed();
                    break;
                // WXSceneTimeline posts to the timeline and then closes the sheet the same way.
                case R.id.ll_send_parent:
                    sendWX(SendMessageToWX.Req.WXSceneTimeline);
                    onBackPressed();
                    break;
                // Unlike the WeChat and QQ cases, this branch does not call onBackPressed after
                // sending.
                case R.id.ll_send_weibo:
                    sendMessage();
                    break;
                case R.id.ll_send_qq:
                    qqShare();
                    onBackPressed();
                    break;
                // Download and delete do no work here: they return RESULT_OK with TAG, url and id
                // so the caller acts, and url is the unformatted template.
                case R.id.ll_send_down:
                    Intent intent = new Intent();
                    intent.putExtra("TAG", "down");
                    intent.putExtra("url", ShareActivity.this.url);
                    intent.putExtra("id", ShareActivity.this.id);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ll_send_del:
                    Intent intent1 = new Intent();
                    intent1.putExtra("TAG", "del");
                    intent1.putExtra("url", ShareActivity.this.url);
                    intent1.putExtra("id", ShareActivity.this.id);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
            }
        }
    };

    /**
     * Builds a Weibo message from the text object plus the bitmap if one is set; a new handler is
     * created and registered on every call.
     */
    private void sendMessage() {
        shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        if (bitmap != null) {
            weiboMessage.imageObject = getImageObj();
        }
        shareHandler.shareMessage(weiboMessage, false);
    }


    /**
     * Any new Intent delivered to this instance closes the sheet instead of reloading its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onBackPressed();
    }

    /**
     * With describe "Tasty" and id 42, the text is "Tasty", two spaces, then the formatted link
     * ending in 42.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text =
                describe + "  " + String.format(url, id);
        textObject.title = title;
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 发送微信分享请求
     *
     * @param way 分享途径
     */
    private void sendWX(int way) {
        //用一个WXWebpageObject对象初始化一个WXMediaMessage对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填写网页的url
        webpage.webpageUrl = String.format(url, id);
        // The webpage object carries the link, and the message adds the title, description and
        // thumbnail around it.
        WXMediaMessage msg = new WXMediaMessage(webpage);

        //填写网页标题、描述、位图
        msg.title = title;
        msg.description = describe;
        // The scaled copy is compressed and recycled inside bmpToByteArray, so the original bitmap
        // stays usable for later shares.
        if (bitmap != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
        }
        Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumbBmp);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so that replies can be matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // way is one of the SendMessageToWX.Req scene constants passed in by onClick.
        req.scene = way;
        api.sendReq(req);
    }

    /**
     * 将Bitmap压缩为PNG格式的byte[]
     *
     * @param bmp         要转换的位图
     * @param needRecycle 转换后是否回收位图
     * @return PNG数据
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // For PNG the quality value 100 has no effect because the format is lossless. Recycling
        // happens only after compress has filled the stream, so the returned bytes stay valid, but
        // callers must not use bmp again when needRecycle is true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, and the result array was already copied
        // out before this point.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A type "img" at time 1000 gives "img1000"; a null type gives just "1000".
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Weibo success maps to onSuccess(true), and cancel or failure maps to onSuccess(false),
     * matching the QQ listener.
     */
    @Override
    public void onWbShareSuccess() {
        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(true);
        }
    }

    @Override
    public void onWbShareCancel() {
        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(false);
        }
    }

    @Override
    public void onWbShareFail() {
        // Only failure shows the share error toast; cancel reports false silently.
        ToastUtils.showToast(context, R.string.share_error);
        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(false);
        }
    }

    /**
     * Every close, including the download and delete results, plays the slide-out exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.comment_right_out);
    }

    /**
     * Parcelable carrier for share fields; writeToParcel and the Parcel constructor must keep the
     * same order (title, describe, id, type, url, bgUrl), or every later field is read back
     * shifted.
     */
    public static class ShareInfo implements Parcelable {

        public String title;        //标题
        public String describe;     //描述
        public int id;
        public int type;
        public String url;
        public String bgUrl;

        protected ShareInfo(Parcel in) {
            title = in.readString();
            describe = in.readString();
            id = in.readInt();
            type = in.readInt();
            url = in.readString();
            bgUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(describe);
            dest.writeInt(id);
            dest.writeInt(type);
            dest.writeString(url);
            dest.writeString(bgUrl);
        }

        /**
         * Required by the Parcelable contract to rebuild instances from a Parcel; newArray only
         * allocates an empty array of the requested size.
         */
        public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
            @Override
            public ShareInfo createFromParcel(Parcel in) {
                return new ShareInfo(in);
            }

            @Override
            public ShareInfo[] newArray(int size) {
                return new ShareInfo[size];
            }
        };
    }
}
