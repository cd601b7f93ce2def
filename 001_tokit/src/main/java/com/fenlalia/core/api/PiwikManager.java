/*
 * Records screen, event, search and user-id calls by forwarding them to an attached
 * `IPiwikManager`. While no manager is attached, each call is instead stored as a JSON object
 * tagged with a "type" field. When a manager is attached, the whole queue is sent at once through
 * `binderComplete` as JSON array text and then cleared. The queue array also serves as the lock
 * for both appending and flushing.
 */
package com.fenlalia.core.api;

import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PiwikManager {

    private IPiwikManager iPiwikManager;
    /**
     * Queue of calls made while detached, in call order; every read and write of it happens inside
     * `synchronized (caches)`.
     */
    private JSONArray caches =new JSONArray();

    public void attachManager(IPiwikManager iPiwikManager) {
        this.iPiwikManager = iPiwikManager;

        // Only a non-null manager triggers a flush.
        if(iPiwikManager!=null){
            try {
                synchronized (caches) {
                    // The length is captured before sending, and the lock blocks appends in the
                    // meantime. For example, three queued calls go out as one three-element array,
                    // then `remove(0)` runs three times, leaving the array empty.
                    int cachelength = caches.length();
                    // If this throws, the removal loop is skipped and the queue is kept for the
                    // next attach.
                    iPiwikManager.binderComplete(caches.toString());
                    for(int i=0;i<cachelength;i++){
                        caches.remove(0);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void unAttachManager() {

        this.iPiwikManager = null;
    }


    /**
     * When attached, a failed remote call is printed but not queued, so it is lost. When detached,
     * the call is queued with keys "screen", "title", "data" and type "screen". A null argument
     * leaves its key out, because `JSONObject.put` with null removes the key.
     */
    public void screen(String screen, String title, String data) {
        if(iPiwikManager!=null) {
            try {
                iPiwikManager.screen(screen, title, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("screen",screen);
                json.put("title",title);
                json.put("data",data);
                json.put("type","screen");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Appends take the same lock as the flush, so they cannot interleave with it.
            synchronized (caches) {
                caches.put(json);
            }
        }
    }

    /**
     * Detached events are queued with keys "category", "action", "name", "data" and type "event".
     */
    public void event(String category, String action, String name, String data) {
        if(iPiwikManager!=null) {
            try {
                iPiwikManager.event(category, action, name, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("category",category);
                json.put("action",action);
                json.put("name",name);
                json.put("data",data);
                json.put("type","event");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            synchronized (caches) {
                caches.put(json);
            }

        }

    }

    /**
     * The queued key is spelled "keyworld", matching the parameter name; whatever reads the queue
     * must use that spelling.
     */
    public void search(String keyworld, String category) {
        if(iPiwikManager!=null) {
            try {
                iPiwikManager.search(keyworld, category);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            JSONObject json = new JSONObject();
            try {
                json.put("category",category);
                json.put("keyworld",keyworld);
                json.put("type","search");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            synchronized (caches) {
                caches.put(json);
            }
        }
    }

    /**
     * Detached calls queue the id under "userId" with type "setUserId".
     */
    public void setUserId(String userId) {
        if(iPiwikManager!=null) {
            try {
                iPiwikManager.setUserId(userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else{
            JSONObject json = new JSONObject();
            try {
                json.put("userId",userId);
                json.put("type","setUserId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            synchronized (caches) {
                caches.put(json);
            }
        }

    }
}
