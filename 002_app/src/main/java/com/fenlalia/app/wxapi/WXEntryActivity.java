package com.fenlalia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.accont.WXAccount;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat returns to (it looks for <package>.wxapi.WXEntryActivity). It shows nothing:
 * it hands the WeChat answer to the app and closes.
 * <p>
 * A sign-in answer (SendAuth.Resp) goes to WXAccount.onActivityResult: RESULT_OK with the
 * authorization "code" when the user agreed, RESULT_CANCELED otherwise. Share answers need no
 * further work.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WXAccount wxAccount = TokitUserManager.getInstance().getWxAccount();
        IWXAPI api = wxAccount == null ? null : wxAccount.getWxApi();
        boolean handled = false;
        try {
            handled = api != null && api.handleIntent(intent, this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            WXAccount wxAccount = TokitUserManager.getInstance().getWxAccount();
            if (wxAccount != null) {
                Intent data = new Intent();
                int resultCode = RESULT_CANCELED;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    resultCode = RESULT_OK;
                    data.putExtra("code", resp.code);
                }
                wxAccount.onActivityResult(0, resultCode, data);
            }
        }
        finish();
    }
}
