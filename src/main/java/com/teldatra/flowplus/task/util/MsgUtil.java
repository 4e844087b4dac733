/*
 * Wraps request content into the JSON envelope that the tasks send, and unpacks replies into
 * Message objects. getMsgStr builds msgHeader from a timestamp, a token derived from user id,
 * access key and that timestamp, the app version and a fixed company value. It builds msgBody from
 * an MD5 sign over the caller's sign input plus the content. getMessageFromStr reads a reply back
 * into MsgBody and MsgHeader, filling each absent field with an empty string or zero.
 */
package com.teldatra.flowplus.task.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.teldatra.flowplus.entity.Message;
import com.teldatra.flowplus.entity.MsgBody;
import com.teldatra.flowplus.entity.MsgHeader;
import com.teldatra.flowplus.util.Logger;
import com.teldatra.flowplus.util.MD5Util;
import com.teldatra.flowplus.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgUtil {

    private static String TAG = "MsgUtil";

    public static String getMsgStr(String accesskey, long userid, JSONObject msgContent,
            String md5Str, Context mainContext) {
        Date date = new Date();
        // The pattern gives 14 digits for date and time plus milliseconds with at least two
        // digits, so the result is 16 characters below 100 ms and 17 otherwise; the same string is
        // both the header timestamp and the token input.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
        String dStr = format.format(date);
        String token = "";
        if (!TextUtils.isEmpty(accesskey)) {
            // userid is a long, so + joins it as decimal text: userid 42, key k and timestamp t
            // hash the string "42kt".
            token = MD5Util.MD5(userid + accesskey + dStr);
        }
        String version = "";
        try {
            // If the package lookup fails, the version stays empty rather than becoming "V" alone.
            version = "V" + SysUtil.getVersionName(mainContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.d(TAG + "-userid", userid + "");
        JSONObject req = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("timestamp", dStr);
            header.put("token", token);
            header.put("version", version);
            header.put("userid", userid);
            header.put("company", 2);
            JSONObject body = new JSONObject();
            // An empty sign input yields an empty sign instead of the MD5 of an empty string.
            body.put("sign", md5Str.equals("") ? "" : MD5Util.MD5(md5Str));
            body.put("msgContent", msgContent);
            req.put("msgHeader", header);
            req.put("msgBody", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req.toString();
    }

    public static Message getMessageFromStr(String httpResult) {
        Message message = new Message();
        try {
            // Text that is not valid JSON throws here, and the Message is returned with neither
            // body nor header set.
            JSONObject result = new JSONObject(httpResult);
            JSONObject resultHeader = new JSONObject();
            JSONObject resultBody = new JSONObject();
            JSONObject resultBodyContent = new JSONObject();
            // Missing sections fall back to empty objects, so the has() checks below produce
            // defaults instead of throwing.
            if (result.has("msgHeader")) {
                resultHeader = result.getJSONObject("msgHeader");
            }
            if (result.has("msgBody")) {
                resultBody = result.getJSONObject("msgBody");
            }
            if (resultBody.has("msgContent")) {
                resultBodyContent = resultBody.getJSONObject("msgContent");
            }
            MsgBody msgbody = new MsgBody();
            msgbody.setErrorcode(
                    resultBody.has("errorcode") ? resultBody.getString("errorcode") : "");
            msgbody.setResult(resultBody.has("result") ? resultBody.getString("result") : "");
            msgbody.setErrordescription(resultBody.has("errordescription")
                    ? resultBody.getString("errordescription") : "");
            msgbody.setSign(resultBody.has("sign") ? resultBody.getString("sign") : "");
            msgbody.setMsgContent(resultBodyContent);
            message.setMsgbody(msgbody);

            // The body is attached before header parsing starts, so a failure while reading the
            // header still leaves the error code readable; userid defaults to 0 when absent.
            MsgHeader msgHeader = new MsgHeader();
            msgHeader.setTimestamp(
                    resultHeader.has("timestamp") ? resultHeader.getString("timestamp") : "");
            msgHeader.setToken(resultHeader.has("token") ? resultHeader.getString("token") : "");
            msgHeader.setUserid(resultHeader.has("userid") ? resultHeader.getInt("userid") : 0);
            msgHeader.setVersion(
                    resultHeader.has("version") ? resultHeader.getString("version") : "");
            message.setMsgHeader(msgHeader);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

}
