// Stand-in for the Umeng push SDK: keeps the device's push tags locally and reports success.
package com.umeng.message.tag;

import android.util.Log;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void addTags(TCallBack callBack, String... add) {
        tags.addAll(Arrays.asList(add));
        Log.d("TagManager", "tags " + tags);
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result());
    }

    public void deleteTags(TCallBack callBack, String... remove) {
        tags.removeAll(Arrays.asList(remove));
        Log.d("TagManager", "tags " + tags);
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result());
    }
}
