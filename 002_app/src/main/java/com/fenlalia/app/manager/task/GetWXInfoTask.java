/*
 * Turns a WeChat OAuth code into the user's unionid and nickname with two blocking HTTP requests
 * in a row. The second request needs the access_token and openid returned by the first. The result
 * is a JSONObject with the keys unionId and nickName, or null if any step throws.
 */
package com.fenlalia.app.manager.task;

import android.os.AsyncTask;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.fenlalia.core.config.SdkConfig;

import org.json.JSONObject;

public class GetWXInfoTask extends AsyncTask<Object, Object, JSONObject> {
    private String code;

    public GetWXInfoTask(String code) {
        this.code = code;
    }

    @Override
    protected JSONObject doInBackground(Object[] objects) {
        try {
            String access_token = "";
            String openid = "";
            String unionid = "";
            String nickName = "";

            Response response = OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token")
                    .params("appid", SdkConfig.getWxAppId())
                    .params("secret", "YOUR_WX_APP_SECRET")
                    .params("code", code)
                    .converter(new StringConvert())
                    .params("grant_type", "authorization_code")
                    .adapt().execute();
            // StringConvert makes the body a String, which is then parsed as JSON.
            String body = response.body().toString();
            JSONObject object = new JSONObject(body);
            // Missing keys become "", so an error body from the token endpoint does not throw
            // here. The userinfo request then goes out with empty values, and its missing nickname
            // also comes back as "".
            access_token = object.optString("access_token", "");
            openid = object.optString("openid", "");
            unionid = object.optString("unionid", "");
            response = OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo")
                    .params("access_token", access_token)
                    .params("openid", openid)
                    .converter(new StringConvert())
                    .adapt().execute();
            body = response.body().toString();
            object = new JSONObject(body);
            nickName = object.optString("nickname", "");
            // A new object is built so that only unionId and nickName reach WXAccount; the access
            // token and openid are dropped.
            object = new JSONObject();
            object.put("unionId", unionid);
            object.put("nickName", nickName);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
