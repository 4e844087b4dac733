/*
 * Builds and interprets a login password change. getReqStr proves the old password with a salted
 * hash and sends the new one through AESUtil. A fresh five-character string from getRandomString
 * acts as the salt. The salt, the hash and the ciphertext, joined in that order, form the sign
 * input that MsgUtil.getMsgStr wraps together with the header. getResult must run after httpResult
 * holds the reply text, and on error code "00" it stores the new password through ProfileManager.
 */
package com.teldatra.flowplus.task;

import android.content.Context;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.User;
import com.teldatra.flowplus.manager.GlobalValueManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.util.MsgUtil;
import com.teldatra.flowplus.util.AESUtil;
import com.teldatra.flowplus.util.MD5Util;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordTask extends BaseTask {
    private final String TAG = "SetPasswordTask";

    private String       oldP;
    private String       newP;
    private String       modify;

    public SetPasswordTask(Context context, String o, String n) {
        super(context);
        oldP = o;
        newP = n;
    }

    @Override
    protected String getActionName() {
        return "updatePassWord.ajax";
    }

    @Override
    protected String getReqStr() {
        // A new salt is made for each request, so the sent old-password hash differs on every call
        // even when the password is the same.
        String randomStr = getRandomString(5);
        JSONObject request = new JSONObject();
        StringBuffer md5Str = new StringBuffer();
        User user = GlobalValueManager.getInstance(mContext).getUser();
        String access = user.getAccesskey();
        try {
            request.put("randomstr", randomStr);
            // The old password is hashed once, then hashed again with the salt in front and the
            // access key behind, giving MD5(salt + MD5(old) + accesskey).
            request.put("oldpassword",
                    MD5Util.MD5(randomStr + MD5Util.MD5(oldP) + access));
            request.put("newpassword", AESUtil.encrypt(newP, "YOUR_AES_KEY"));
            // The sign input repeats the request values in field order: salt, salted hash, then
            // encrypted new password; reordering these appends changes the signature.
            md5Str.append(randomStr);
            md5Str.append(MD5Util.MD5(randomStr + MD5Util.MD5(oldP) + access));
            md5Str.append(AESUtil.encrypt(newP, "YOUR_AES_KEY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String req = MsgUtil.getMsgStr(user.getAccesskey(), user.getUserid(),
                request, md5Str.toString(), mContext);
        return req;
    }

    public String getResult() {
        Message message = MsgUtil.getMessageFromStr(httpResult);
        // Only the exact code "00" counts as success; any other code returns the fixed failure
        // prefix followed by the server's description.
        if (message.getMsgbody().getErrorcode().equals("00")) {
            modify = "success";
            ProfileManager.getInstance().setPassword(mContext, newP);
        } else {
            modify = "修改失败：" + message.getMsgbody().getErrordescription();
        }
        return modify;
    }

    public String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        // Each character is drawn independently from 36 symbols, so five characters give 36^5 =
        // 60,466,176 possible strings.
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

}
