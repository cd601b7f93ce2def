/*
 * Uploads a cook-start record. The arguments and the phone's brand and model are packed into a
 * JSON object, prefixed with "data=", AES-encrypted with a key derived from a fresh nonce and the
 * app key, and posted as a form field. One nonce feeds both the request signature and the key
 * derivation, so it is generated once and sent in the headers next to the ciphertext. The method
 * returns at once; the reply is not read, and JSON or encoding errors only print a stack trace.
 */
package tokit.net.api;

import android.os.Build;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import tokit.net.util.CryptUtil;
import tokit.net.util.EncodeUtil;

public class PostDataService {
    /**
     * Default host, used only when the system property read below is unset.
     */
    private static final String BASE_URL = "https://api.cooker.example";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String API_NAME = "YOUR_API_NAME";
    private static final String API_UA = "cookerapp";

    public static void pushStartCookData(String dType, String model, String did, String tid, int duration, String recipeid, boolean bschedule) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dType", dType);
            jsonObject.put("appSystem", "1");
            jsonObject.put("appType", "3");
            jsonObject.put("model", model);
            jsonObject.put("did", did);
            jsonObject.put("tid", tid);
            jsonObject.put("duration", duration);
            jsonObject.put("recipeid", recipeid);
            // The boolean is sent as the string "1" or "0" rather than as a JSON boolean.
            jsonObject.put("bschedule", bschedule ? "1" : "0");
            String phoneBrand = Build.BRAND + " " + Build.MODEL;
            jsonObject.put("phoneBrand", phoneBrand);

            // The "data=" prefix becomes part of the plaintext that is encrypted, separate from
            // the outer form field that is also named data.
            String data = "data=" + jsonObject.toString();
            Log.d("PostDataService", data);

            // The system property, when set, replaces the host. The path is appended to whichever
            // host is chosen, and this full URL is also the one the signature covers.
            final String URL = System.getProperty("fenlalia.cookdata.host", BASE_URL) + "/api/cookerdc/upload/realuid";
            HttpHeaders httpHeaders = new HttpHeaders();
            // The nonce must exist before both the signature and the session key, since each is
            // derived from it.
            String nonce = CryptUtil.generateNonce2();
            String sign = CryptUtil.generateSignature2(nonce, "POST", URL, APP_KEY, APP_ID);
            httpHeaders.put("nonce", nonce);
            httpHeaders.put("signature", sign);
            httpHeaders.put("User-Agent", API_UA);
            httpHeaders.put("apiname", API_NAME);
            // AES key
            byte[] sessionSecurity = EncodeUtil.getSessionSecurity2(nonce, APP_KEY);
            String encodeData = CryptUtil.encryptAES2(data, sessionSecurity);
            // OkGo sends the request asynchronously, and the empty onSuccess discards whatever the
            // server returns.
            OkGo.<String>post(URL)
                    .headers(httpHeaders)
                    .params("data", encodeData)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
        } catch (JSONException e) {
            // Either caught failure is raised before the request is built, so nothing is sent and
            // the caller gets no signal.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
