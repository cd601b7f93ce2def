package com.fenlalia.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.core.config.SdkConfig;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

/**
 * Shares a picture (a rendered card or screen part) to WeChat, Weibo or QQ. The link shares with
 * a title and URL are SharePopup's.
 */
public class ShareManager {

    /**
     * The request code QQ answers with; the host activity hands that result to
     * {@link #onActivityResult}.
     */
    public static final int REQUEST_QQ_SHARE = 10103;

    /**
     * WeChat wants a thumbnail under 32 KB.
     */
    private static final int THUMB_SIZE = 120;

    private static ShareManager instance;

    private IWXAPI wxApi;

    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            ToastUtils.showToast(BuglyTinkerApplicarion.context, R.string.share_success);
        }

        @Override
        public void onError(UiError error) {
            ToastUtils.showToast(BuglyTinkerApplicarion.context, R.string.share_error);
        }

        @Override
        public void onCancel() {
        }
    };

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Hands QQ's answer to the share listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * Shares the picture to WeChat. The app's scene numbers are 1 for a chat and 0 for Moments.
     */
    public void sendWX(Bitmap bitmap, int scene) {
        if (bitmap == null) {
            return;
        }
        IWXAPI api = getWxApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(BuglyTinkerApplicarion.context, "您还没有安装微信");
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = thumbData(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Shares the picture to Weibo.
     */
    public void sendWeibo(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        WbShareHandler shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        WeiboMultiMessage message = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        message.imageObject = imageObject;
        shareHandler.shareMessage(message, false);
    }

    /**
     * Shares the picture file at imagePath to QQ (QQ takes a local file, not a bitmap).
     */
    public void shareImgToQQ(Activity activity, String imagePath) {
        if (imagePath == null) {
            return;
        }
        Tencent tencent = Tencent.createInstance(SdkConfig.getQqAppId(), activity.getApplicationContext());
        Bundle params = new Bundle();
        // QQShare.SHARE_TO_QQ_TYPE_IMAGE
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", activity.getString(R.string.app_name));
        tencent.shareToQQ(activity, params, qqListener);
    }

    /**
     * Draws a view that is laid out but not shown (a card made only for sharing) at its measured
     * size.
     */
    public Bitmap toBitmap(View view) {
        return Utils.savePic(view);
    }

    /**
     * Draws a view of the screen as it is, at width x height, on white. Null while the view has no
     * size yet.
     */
    public Bitmap toBitmap(View view, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private IWXAPI getWxApi() {
        if (wxApi == null) {
            Context context = BuglyTinkerApplicarion.context;
            wxApi = WXAPIFactory.createWXAPI(context, SdkConfig.getWxAppId(), false);
            wxApi.registerApp(SdkConfig.getWxAppId());
        }
        return wxApi;
    }

    /**
     * A JPEG thumbnail no larger than THUMB_SIZE on its longer side.
     */
    private static byte[] thumbData(Bitmap bitmap) {
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return output.toByteArray();
    }
}
