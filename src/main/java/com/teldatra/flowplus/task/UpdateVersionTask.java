/*
 * Asks the server whether a newer app version exists and exposes the answer through getters.
 * getReqStr sends the given version string, which is also the whole sign input. getResult parses
 * httpResult and fills hasNew, isForce and url, which getUrl, getHasNew and getForce return
 * afterwards. Before getResult runs, or after an error reply, the getters return the defaults
 * false, false and an empty string.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionTask extends BaseTask {
    private final String TAG = "UpdateVersionTask";

    private String       version;
    private String       url         = "";
    /**
     * These defaults stay in place unless a successful reply overwrites them.
     */
    private boolean      hasNew      = false;
    private boolean      isForce     = false;
    private String       result      = "";

    public UpdateVersionTask(Context context, String ver) {
        super(context);
        version = ver;
    }

    @Override
    protected String getActionName() {
        return "versionUpdate.ajax";
    }

    @Override
    protected String getReqStr() {
        JSONObject request = new JSONObject();
        StringBuffer md5Str = new StringBuffer();
        try {
            request.put("version", version);
            md5Str.append(version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        User user = GlobalValueManager.getInstance(mContext).getUser();
        String req = MsgUtil.getMsgStr(user.getAccesskey(), user.getUserid(),
                request, md5Str.toString(), mContext);
        Logger.d(TAG, "request:" + req);
        return req;
    }

    public String getResult() {
        Message message = MsgUtil.getMessageFromStr(httpResult);
        if (message.getMsgbody().getErrorcode().equals("00")) {
            result = "success";
            JSONObject resultObject = message.getMsgbody().getMsgContent();
            try {
                // hasnew is required: if it is missing, getBoolean throws and the catch swallows
                // it, so isForce and url keep their earlier values while the result still reads
                // success.
                hasNew = resultObject.getBoolean("hasnew");
                // isforce and url are optional and fall back to false and an empty string.
                isForce = resultObject.has("isforce") ? resultObject.getBoolean("isforce") : false;
                url = resultObject.has("url") ? resultObject.getString("url") : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the bare server description is returned, with no prefix added.
            result = message.getMsgbody().getErrordescription();
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    public boolean getHasNew() {
        return hasNew;
    }

    public boolean getForce() {
        return isForce;
    }

}
