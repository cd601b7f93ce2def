/*
 * Queues video uploads in a local database table and runs at most one at a time. uploadFile gives
 * a file a storage key and stores its row in state 0, then starts it only if no row is currently
 * uploading. A started upload is marked state 1, fetches an upload token, sends the file with the
 * Qiniu UploadManager, and registers the resulting video and cover URLs as a work on the server;
 * any failure marks the row state 2. After a successful registration the row is marked 3, the
 * local files and row are deleted, and the next waiting row whose file still exists is started.
 * Progress and outcomes go both to the DAO and to a single optional listener.
 */
package com.fenlalia.app.manager;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.UploadFileInfo;
import com.fenlalia.app.db.SearchHistoryDao;
import com.fenlalia.app.db.TokitDatabase;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadFileManager {
    private UploadFileListener uploadFileListener;
    /**
     * Created on the first getInstance call.
     */
    private static UploadFileManager uploadFileManager;
    /**
     * Both fields read the application's static context when the instance is built, so that
     * context must already be set before the first getInstance call.
     */
    private Context context = BuglyTinkerApplicarion.context;
    private SearchHistoryDao searchHistoryDao = TokitDatabase.getDefault(BuglyTinkerApplicarion.context).searchHistoryDao();

    private UploadFileManager() {

    }

    public static UploadFileManager getInstance() {
        if (uploadFileManager == null) {
            uploadFileManager = new UploadFileManager();
        }
        return uploadFileManager;
    }

    /**
     * 上传文件到服务器
     */
    public void uploadFile(final UploadFileInfo uploadFileInfo) {
        File file = new File(uploadFileInfo.localUrl);
        if (!file.exists()) {
            ToastUtils.showToast(context, context.getString(R.string.please_select_opus));
            return;
        }
        String dateDir = Utils.dateToString("yyyyMMdd", new Date(System.currentTimeMillis()));
        // Keys take the form video/<yyyyMMdd>/<current millis>.mp4 and serve as the row's identity
        // in every later DAO update and delete.
        String key = "video" + File.separator + dateDir + File.separator + System.currentTimeMillis() + ".mp4";
        uploadFileInfo.uploadKey = key;
        // State 0 is set before the insert so the row is stored as waiting.
        uploadFileInfo.state = 0;
        if (uploadFileListener != null) {
            uploadFileListener.onWaitUpload(uploadFileInfo);
        }
        // Inserting before starting means that, if another upload is running, this row stays
        // queued until a later successful upload picks it up.
        searchHistoryDao.insertFile(uploadFileInfo);
        startUploadFile(uploadFileInfo);
    }

    /**
     * 重新上传文件
     */
    public void retransFile(final UploadFileInfo uploadFileInfo) {
        File file = new File(uploadFileInfo.localUrl);
        if (!file.exists()) {
            ToastUtils.showToast(context, context.getString(R.string.please_select_opus));
            return;
        }
        // A retry keeps the existing uploadKey and resets the stored percent to 0 and the state to
        // 0 in one DAO call.
        uploadFileInfo.state = 0;
        searchHistoryDao.updatePercent(0.0, 0, uploadFileInfo.uploadKey);
        if (uploadFileListener != null) {
            uploadFileListener.onWaitUpload(uploadFileInfo);
        }
        startUploadFile(uploadFileInfo);
    }

    private void startUploadFile(final UploadFileInfo uploadFileInfo) {
        // Starts right away only when nothing is uploading; otherwise the row just waits in the
        // table.
        List<UploadFileInfo> uploadingList = searchHistoryDao.getUploading();
        if (uploadingList.size() < 1) {
            getToken(uploadFileInfo);
        }
    }

    /**
     * Takes the first waiting row whose file still exists, if any. Only the success path of addOpus calls this. A failure
     * leaves the remaining rows waiting until another upload or retry is started.
     */
    private void startUploadFile() {
        List<UploadFileInfo> uploadingList = searchHistoryDao.getUploading();
        if (uploadingList.size() < 1) {
            List<UploadFileInfo> list = searchHistoryDao.getUpload();
            for (UploadFileInfo info : list) {
                if (new File(info.localUrl).exists()) {
                    getToken(info);
                    break;
                }
            }
        }
    }


    /**
     * 获取上传授权
     */
    private void getToken(final UploadFileInfo uploadFileInfo) {
        // Checked again because the file may have been removed while the row waited; returning
        // here leaves the stored state unchanged.
        File file = new File(uploadFileInfo.localUrl);
        if (!file.exists()) {
            ToastUtils.showToast(context, context.getString(R.string.please_select_opus));
            return;
        }
        // The row is marked 1 before the token request, so a start attempt made during the request
        // already sees an upload in progress.
        searchHistoryDao.updateState(1, uploadFileInfo.uploadKey);
        NetWorkManager.getInstance().getToken(new HttpCallback<String>() {
            @Override
            public void onSuccess(String token) {
                uploadVideo(uploadFileInfo, token);
            }

            @Override
            public void onFailure(int code, String msg) {
                searchHistoryDao.updateState(2, uploadFileInfo.uploadKey);
                if (uploadFileListener != null) {
                    uploadFileListener.onFail(uploadFileInfo);
                }
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadVideo(final UploadFileInfo uploadFileInfo, String token) {
        // A new UploadManager is built for each upload, and the completion and progress handlers
        // capture this one row.
        UploadManager uploadManager = new UploadManager();
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    // The public video URL is the configured host followed by the storage key; the
                    // cover URL adds Qiniu's vframe query, which asks for a JPEG of the frame at
                    // offset 0.
                    String videoUrl = AppConfig.getImageHost() + key;
                    uploadFileInfo.videoUrl = videoUrl;
                    uploadFileInfo.coverImg = videoUrl + "?vframe/jpg/offset/0";
                    searchHistoryDao.updatePath(uploadFileInfo.coverImg, uploadFileInfo.videoUrl, key);
                    addOpus(uploadFileInfo);
                } else {
                    searchHistoryDao.updateState(2, uploadFileInfo.uploadKey);
                    if (uploadFileListener != null) {
                        uploadFileListener.onFail(uploadFileInfo);
                    }
                }
            }
        };


        // The progress handler is the fourth argument; each tick stores the percent with state 1
        // under the key that the SDK reports.
        UploadOptions uploadOptions = new UploadOptions(null, null,
                false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtil.d("this is percent ::  " + percent);
                searchHistoryDao.updatePercent(percent, 1, key);
                if (uploadFileListener != null) {
                    uploadFileListener.onPercent(uploadFileInfo, percent);
                }
            }
        }, null);
        uploadManager.put(uploadFileInfo.localUrl, uploadFileInfo.uploadKey, token, upCompletionHandler, uploadOptions);
    }

    /**
     * 添加作品,主要添加到服务器
     */
    private void addOpus(final UploadFileInfo uploadFileInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("description", uploadFileInfo.description);
        params.put("coverImg", uploadFileInfo.coverImg);
        params.put("videoUrl", uploadFileInfo.videoUrl);
        params.put("activityId", uploadFileInfo.activityId);
        params.put("coverWidth", uploadFileInfo.coverWidth);
        params.put("coverHeight", uploadFileInfo.coverHeight);
        // A negative historyId means no history entry, and the field is then left out of the
        // request.
        if (uploadFileInfo.historyId >= 0) {
            params.put("historyId", uploadFileInfo.historyId);
        }
        RecipeManager.getInstance().addOpus(params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // State 3 is written first, but deleteLocalPic then removes the row itself.
                searchHistoryDao.updateState(3, uploadFileInfo.uploadKey);
                deleteLocalPic(uploadFileInfo);
                if (uploadFileListener != null) {
                    uploadFileListener.onSuccess(uploadFileInfo);
                }
                // Only this success path moves the queue on; failures leave later rows waiting
                // until another upload or retry is started.
                startUploadFile();
            }

            @Override
            public void onFailure(int code, String msg) {
                searchHistoryDao.updateState(2, uploadFileInfo.uploadKey);
                if (uploadFileListener != null) {
                    uploadFileListener.onFail(uploadFileInfo);
                }
            }
        });
    }

    /**
     * 删除本地的封面和视频文件，并移除上传记录
     */
    private void deleteLocalPic(UploadFileInfo uploadFileInfo) {
        // Both local paths must be non-null, since new File(null) throws a NullPointerException; a
        // missing file is skipped, not treated as an error.
        File coverFile = new File(uploadFileInfo.localPicUrl);
        if (coverFile.exists()) {
            coverFile.delete();
        }

        File localFile = new File(uploadFileInfo.localUrl);
        if (localFile.exists()) {
            localFile.delete();
        }
        searchHistoryDao.deleteFileByKey(uploadFileInfo.uploadKey);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and null stops all callbacks.
     */
    public void setUploadFileListener(UploadFileListener uploadFileListener) {
        this.uploadFileListener = uploadFileListener;
    }

    public interface UploadFileListener {
        void onSuccess(UploadFileInfo fileInfo);

        void onPercent(UploadFileInfo fileInfo, double percent);

        void onFail(UploadFileInfo fileInfo);

        void onWaitUpload(UploadFileInfo fileInfo);
    }
}
