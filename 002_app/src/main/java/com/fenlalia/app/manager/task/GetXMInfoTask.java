/*
 * Background task that completes a Xiaomi login. It blocks on the OAuth future for the
 * authorization code, exchanges the code at the token endpoint, then fetches the user profile with
 * the access token. On success it returns a JSONObject with the camelCase keys that XMAccount
 * reads. It returns null on any error result, non-success HTTP response, empty body, error field,
 * non-zero profile code or exception. Because this is a raw AsyncTask, the result is typed Object,
 * and XMAccount checks instanceof before using it.
 */
package com.fenlalia.app.manager.task;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;

import com.lzy.okgo.OkGo;
import com.fenlalia.core.config.SdkConfig;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class GetXMInfoTask extends AsyncTask {
    private XiaomiOAuthFuture<XiaomiOAuthResults> future;
    private Context context;

    public GetXMInfoTask(XiaomiOAuthFuture<XiaomiOAuthResults> future, Context context) {
        this.future = future;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // getResult blocks this worker thread until the user finishes or leaves the authorize
            // screen. A cancel surfaces as OperationCanceledException, which is caught below.
            XiaomiOAuthResults results = future.getResult();
            if (results.hasError()) {
                return null;
            }
            String code = results.getCode();
            // Synchronous OkGo call that returns the raw okhttp3 Response.
            Response response = OkGo.<String>get("https://account.xiaomi.com/oauth2/token")
                    .params("client_id", SdkConfig.getXmAppId())
                    .params("redirect_uri", SdkConfig.getXmRedirectUri())
                    .params("client_secret", SdkConfig.getXmSecret())
                    .params("grant_type", "authorization_code")
                    .params("code", code)
                    .execute();
            if (!response.isSuccessful()) {
                // The response is closed on failure to release the connection.
                response.close();
                return null;
            }
            if (response.body() == null) {
                return null;
            }
            // The &&&START&&& marker is removed from the body so the rest parses as JSON.
            String result = response.body().string().replace("&&&START&&&", "");
            if (result == null) {
                return null;
            }
            JSONObject object = new JSONObject(result);
            String access_token = object.optString("access_token");
            long expires_in = object.optLong("expires_in", 0);
            String refresh_token = object.optString("refresh_token");
            String mac_key = object.optString("mac_key");
            String mac_algorithm = object.optString("mac_algorithm");
            // -999 marks "no error key". Any error value that is present, even 0, is treated as a
            // failure.
            int error = object.optInt("error", -999);
            if (error != -999) {
                return null;
            }
            response = OkGo.<String>get("https://open.account.xiaomi.com/user/profile")
                    .params("clientId", SdkConfig.getXmAppId())
                    .params("token", access_token)
                    .execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            if (response.body() == null) {
                return null;
            }
            result = response.body().string();
            if (result == null) {
                return null;
            }
            object = new JSONObject(result);
            // The profile call counts as successful only when code is 0; a missing code becomes -1
            // and fails.
            int codeNum = object.optInt("code", -1);
            if (codeNum != 0) {
                return null;
            }
            // If data is absent, optJSONObject gives null, and the next line throws. The generic
            // catch then returns null.
            object = object.optJSONObject("data");
            String userId = object.optString("userId", "");
            // The profile's unionId is stored as openId, which is the value XMAccount.getUserID
            // returns.
            String openId = object.optString("unionId");
            String nickName = object.optString("miliaoNick");


            object = new JSONObject();
            object.put("accessToken", access_token);
            object.put("openId", openId);
            object.put("userId", userId);
            object.put("expiresIn", expires_in);
            object.put("macKey", mac_key);
            object.put("macAlgorithm", mac_algorithm);
            object.put("nickName", nickName);
            // The refresh token keeps its snake_case key because XMAccount.getRefreshToken reads
            // it under that name.
            object.put("refresh_token", refresh_token);
            return object;
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMAuthericationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
