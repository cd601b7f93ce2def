/*
 * Shares one piece of content to WeChat chat, WeChat Moments, Weibo or QQ, each message built from
 * the same ShareInfo and optional bitmap. A tap logs an analytics event, builds the platform's
 * message, hands it to that SDK and closes the popup. QQ results arrive through iUiListener once
 * the host activity forwards onActivityResult; Weibo results arrive through the WbShareCallback
 * methods once it forwards onNewIntent. Both paths report true or false to the optional
 * OnItemClickListener. setShareInfo must be called before any share button is tapped.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.config.SdkConfig;
import com.fenlalia.core.widget.ToastUtils;

import java.io.ByteArrayOutputStream;

public class SharePopup extends BasePopupWindow implements WbShareCallback, PopupWindow.OnDismissListener {

    private Activity context;
    private IWXAPI api;

    private LinearLayout ll_send_wechat;
    private LinearLayout ll_send_parent;
    private LinearLayout ll_send_weibo;
    private LinearLayout ll_send_qq;
    private ImageView iv_close;
    private OnItemClickListener onItemClickListener;
    private ShareInfo shareInfo;
    /**
     * Used for the Weibo image and the WeChat thumbnail; scaleBitmap recycles it during a Weibo
     * share, and onDismiss recycles it too.
     */
    private Bitmap bitmap;

    /**
     * Each template takes a content id through its %d when used as ShareInfo.url; for example, id
     * 42 gives a link ending in id=42.
     */
    public static final String ACTION_URL = "https://img.share.example/tokit/html/share/activity.html?id=%d";
    public static final String KOL_PERSON_URL = "https://img.share.example/tokit/html/share/person.html?id=%d";
    public static final String KOL_OPUS_URL = "https://img.share.example/tokit/html/share/personopus.html?id=%d";
    public static final String OPUS_URL = "https://img.share.example/tokit/html/share/opus.html?id=%d";
    public static final String SPECIAL_TOPIC_URL = "https://img.share.example/tokit/html/share/specialTopic.html?id=%d";

    public SharePopup(Activity context, final Bitmap bitmap) {
        super(context, R.layout.popup_share);
        this.context = context;
        this.bitmap = bitmap;
        ll_send_wechat = view.findViewById(R.id.ll_send_wechat);
        ll_send_parent = view.findViewById(R.id.ll_send_parent);
        ll_send_weibo = view.findViewById(R.id.ll_send_weibo);
        ll_send_qq = view.findViewById(R.id.ll_send_qq);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_parent.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_wechat.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_weibo.setOnTouchListener(onTouchAlphaClickListener);
        ll_send_qq.setOnTouchListener(onTouchAlphaClickListener);
        // Created and registered once per popup with the configured app id, so it is ready before
        // any sendWX call.
        api = WXAPIFactory.createWXAPI(context, SdkConfig.getWxAppId(), false);
        api.registerApp(SdkConfig.getWxAppId());
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The close icon has no case but still reaches dismiss, as every tap does; the popup closes
     * while the chosen SDK is still working, and results come later through the callbacks.
     */
    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_send_wechat:
                    TokitManager.getPiwikManager().event("分享框","分享","分享框-分享-微信","");
                    sendWX(SendMessageToWX.Req.WXSceneSession);
                    break;
                case R.id.ll_send_parent:
                    TokitManager.getPiwikManager().event("分享框","分享","分享框-分享-朋友圈","");
                    sendWX(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                case R.id.ll_send_weibo:
                    TokitManager.getPiwikManager().event("分享框","分享","分享框-分享-微博","");
                    sendMessage();
                    break;
                case R.id.ll_send_qq:
                    TokitManager.getPiwikManager().event("分享框","分享","分享框-分享-QQ","");
                    qqShare();
                    break;
            }
            dismiss();
        }
    };

    /**
     * The link is shareInfo.url formatted with shareInfo.id, and the preview image is bgUrl rather
     * than the bitmap.
     */
    public void qqShare() {
        Tencent mTencent = Tencent.createInstance(SdkConfig.getQqAppId() , context.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareInfo.title);
        params.putString("summary", shareInfo.describe);
        params.putString("targetUrl", String.format(shareInfo.url,shareInfo.id));
        params.putString("imageUrl", shareInfo.bgUrl);
        params.putString("appName", "Tokit");
        mTencent.shareToQQ(context, params, iUiListener);
    }

    /**
     * Success and error each show a toast and report true or false; cancel reports false silently,
     * so the listener sees cancel and error alike.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtils.showToast(context,R.string.share_success);
            if (onItemClickListener != null) {
                onItemClickListener.onSuccess(true);
            }
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showToast(context,R.string.share_error);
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


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * A recycled bitmap can no longer be drawn, so a later share needs a fresh one through
     * setBitmap.
     */
    @Override
    public void onDismiss() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * The host activity must call this from its own onActivityResult so the Tencent SDK can route
     * the QQ result to iUiListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    //微博
    private WbShareHandler shareHandler;
    // 分享图片的大小
    private static final int THUMB_SIZE = 150;

    /**
     * Each Weibo share makes and registers a new handler and keeps it in shareHandler for
     * onNewIntent; the text is always sent, the image only when a bitmap exists.
     */
    private void sendMessage() {
        shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        if (null != bitmap) {
            weiboMessage.imageObject = getImageObj();
        }
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Valid only after sendMessage has run, since shareHandler is assigned there; the result is
     * routed to onWbShareSuccess, onWbShareCancel or onWbShareFail.
     */
    public void onNewIntent(Intent intent) {
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * The Weibo text is the description, two spaces, then the formatted link; describe "Tasty"
     * with OPUS_URL and id 7 gives "Tasty  " followed by the opus link ending id=7.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = shareInfo.describe + "  " + String.format(shareInfo.url, shareInfo.id);
        textObject.title = shareInfo.title;
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap thumbBmp = scaleBitmap(bitmap, THUMB_SIZE, THUMB_SIZE);
        imageObject.setImageObject(thumbBmp);
        return imageObject;
    }

    /**
     * Scales by the larger of the two ratios, so both sides reach at least the target and the
     * aspect ratio is kept. For example, 300 by 600 to 150 by 150 gives ratios 0.5 and 0.25, so
     * the factor is 0.5 and the result is 150 by 300. The source is recycled after the copy is
     * made.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resizedBitmap = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        float scaleFactor = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        matrix.postScale(scaleFactor, scaleFactor);
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    //微信
    private void sendWX(int scene) {
        // The bitmap is stretched to exactly 150 by 150, PNG-encoded into thumbData and the scaled
        // copy recycled; setThumbImage is then given the launcher icon. The transaction is the
        // current millisecond time, and scene selects chat or Moments.
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = String.format(shareInfo.url,shareInfo.id);
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareInfo.title;
        msg.description = shareInfo.describe;
        if (bitmap != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);
        }

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher );
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /*
     * 图片生成byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Recycling before toByteArray is fine because the bytes are already in the stream; with
        // needRecycle true the caller must not use bmp afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current millisecond time to type, or returns the time alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Mirrors iUiListener, except that the listener is told before the toast appears.
     */
    @Override
    public void onWbShareSuccess() {
        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(true);
        }
        ToastUtils.showToast(context,R.string.share_success);
    }

    @Override
    public void onWbShareCancel() {
        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(false);
        }
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showToast(context,R.string.share_error);
        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(false);
        }
    }

    /**
     * Filled by the caller; url must contain one %d, which is filled from id, and bgUrl is read
     * only as the QQ preview image.
     */
    public static class ShareInfo {
        public String bgUrl;
        public String describe;
        public String title;
        public String url;
        public int id;
        public int type;
    }
}
