/*
 * Sends the editable profile fields of a caller-supplied User and, when the server accepts them,
 * copies them into the globally held user. getReqStr puts mobile, nickname, address and email into
 * the request and appends the same four values, in the same order, as the sign input. The access
 * key and user id for the header come from the GlobalValueManager user, not from mUser. getResult,
 * called once httpResult holds the reply, updates nickname, address and email but not the mobile
 * number.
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

public class SetPersonalInfoTask extends BaseTask {
    private final String TAG = "SetPersonalInfoTask";

    private User mUser;
    private String modify;

    public SetPersonalInfoTask(Context context, User u) {
        super(context);
        mUser = u;
    }

    @Override
    protected String getActionName() {
        return "updateUserInfo.ajax";
    }

    @Override
    protected String getReqStr() {
        JSONObject request = new JSONObject();
        StringBuffer md5Str = new StringBuffer();
        User user = GlobalValueManager.getInstance(mContext).getUser();
        try {
            request.put("usermobile", mUser.getUsermobile());
            request.put("nickname", mUser.getNickname());
            request.put("address", mUser.getAddress());
            request.put("email", mUser.getEmail());
            // Adding "" turns the mobile value into text before it joins the sign input.
            md5Str.append(mUser.getUsermobile() + "");
            md5Str.append(mUser.getNickname());
            md5Str.append(mUser.getAddress());
            md5Str.append(mUser.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String req = MsgUtil.getMsgStr(user.getAccesskey(), user.getUserid(),
                request, md5Str.toString(), mContext);
        Logger.d(TAG, "request:" + req);
        return req;
    }

    public String getResult() {
        Message message = MsgUtil.getMessageFromStr(httpResult);
        // Local state changes only on error code "00", so a rejected update leaves the held user
        // as it was.
        if (message.getMsgbody().getErrorcode().equals("00")) {
            modify = "success";

            User user = GlobalValueManager.getInstance(mContext).getUser();
            user.setAddress(mUser.getAddress());
            user.setEmail(mUser.getEmail());
            user.setNickname(mUser.getNickname());

            // The context is handed to setUser only after the in-memory user object has been
            // modified.
            GlobalValueManager.getInstance(mContext).setUser(mContext);
        } else {
            modify = "修改失败：" + message.getMsgbody().getErrordescription();
        }
        return modify;
    }

}
