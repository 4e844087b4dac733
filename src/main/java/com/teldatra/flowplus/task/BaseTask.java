/*
 * Runs one request to the app server on a background thread and reports the outcome on the UI
 * thread. Subclasses supply an action name and a request string. doInBackground posts the string
 * to the base address plus that action, keeps the raw reply in httpResult and checks it for a lost
 * login. onPreExecute can show a progress dialog. onPostExecute calls the Callback, sends the user
 * to the login screen on NotLoginException, then closes the dialog. Set the dialog options and the
 * callback before execute, because onPreExecute and onPostExecute read them.
 */
package com.teldatra.flowplus.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldatra.flowplus.dialog.CustomeProgressDialog;
import com.teldatra.flowplus.exception.NotLoginException;
import com.teldatra.flowplus.manager.ActivityManager;
import com.teldatra.flowplus.ui.activity.LoginActivity;
import com.teldatra.flowplus.util.HttpClientUtil;
import com.teldatra.flowplus.util.InternetConnDetector;
import com.teldatra.flowplus.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BaseTask
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Integer> {
	protected Context mContext;
	/**
	 * doInBackground appends the action name with no separator, so this base address ends in a
	 * slash.
	 */
	private static String URL = "http://server.example/fmp-app/appInterface/";
	private CustomeProgressDialog mProgressDialog;
	private Callback mCallback;
	/**
	 * Written by doInBackground whenever it returns STATUS_FAIL; onPostExecute reads it to choose
	 * the failure handling.
	 */
	private Exception mCurrentException;
	private boolean isShowProgressDialog;
	private String message = "";
	private final static int STATUS_SUCCESS = 1;
	private final static int STATUS_FAIL = 0;

	private boolean isCancleOutSide;

	/**
	 * Raw server reply, set on the background thread and parsed by each subclass's getResult. It
	 * only holds the reply once onPostExecute has run, for example inside a Callback.
	 */
	public String httpResult = "";

	private final static String TAG = "TASK";

	public BaseTask(Context context) {
		mContext = context;
		isShowProgressDialog = false;
	}

	/**
	 * When isShow is true, msg must not be null, because onPreExecute calls trim on it. Blank text
	 * is replaced by the default loading label.
	 */
	public void setShowProgressDialog(boolean isShow, String msg) {
		this.isShowProgressDialog = isShow;
		this.message = msg;
	}

	public void setShowProgressDialog(boolean isShow) {
		setShowProgressDialog(isShow, "");
	}

	public void setCancleOutSide(boolean b) {
		this.isCancleOutSide = b;
	}

	/**
	 * Cancelling the dialog cancels the task with interruption. AsyncTask then calls onCancelled
	 * instead of onPostExecute, so neither Callback method runs.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			BaseTask.this.cancel(true);

		}
	};

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * Called on the UI thread from onPostExecute. For a finished task exactly one method runs, and
	 * it receives the task so the listener can call its getResult.
	 */
	public interface Callback {
		public void onSuccess(BaseTask task);

		public void onFail(BaseTask task, Exception e);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A return of 0 only shows a warning toast; the request still runs, and any failure is
		// reported later.
		if (InternetConnDetector.getInstance(mContext).isConnectingToInternet() == 0) {
			Toast.makeText(mContext, "当前没有网络连接~", Toast.LENGTH_LONG).show();
		}

		if (isShowProgressDialog) {
			if (TextUtils.isEmpty(message.trim())) {
				message = "加载中...";
			}
			mProgressDialog = new CustomeProgressDialog(mContext);
			mProgressDialog.setMessage(message);
			mProgressDialog.setOnCancelListener(mOnCancelListener);
			mProgressDialog.setCanceledOnTouch(isCancleOutSide);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// The Integer is unboxed here. Any value other than STATUS_SUCCESS takes the failure path.
		if (result == STATUS_SUCCESS) {
			notifySuccess();
		} else {
			// The listener is told first, so onFail still runs even when the session has ended and
			// the app moves to the login screen.
			notifyFail(mCurrentException);
			reLogin(mCurrentException);

			// SocketTimeoutException is a subclass of InterruptedIOException, so a timed-out
			// request also shows the no-connection toast.
			if (mCurrentException instanceof InterruptedIOException)
				Toast.makeText(mContext, "当前没有网络连接~", Toast.LENGTH_LONG).show();
		}

		// The dialog closes only after the callbacks have run. The catch stops an error while
		// closing it from escaping onPostExecute.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acts only on NotLoginException. It starts LoginActivity with a "token" extra set to true,
	 * then calls finishAllActivity and logout on ActivityManager.
	 */
	private void reLogin(Exception e) {
		if(e instanceof NotLoginException){
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("token", true);
			mContext.startActivity(intent);
			ActivityManager.getInstance().finishAllActivity();
			ActivityManager.getInstance().logout(mContext);
		}
		
	}

	/**
	 * These defaults give an empty action and an empty body, so each subclass overrides both.
	 */
	protected String getActionName() {
		return "";
	}

	protected String getReqStr() {
		return "";

	}

	@Override
	protected Integer doInBackground(Void... params) {
		String actionName = getActionName();
		String postData = getReqStr();
		// -1 is only a starting value. Every path that completes or is caught below assigns
		// STATUS_SUCCESS or STATUS_FAIL. Unchecked exceptions are not caught.
		Integer resultForBG = -1;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append(URL).append(actionName);
			Logger.d(TAG, sb.toString());
			httpResult = HttpClientUtil.sendData(postData, sb.toString());

			Logger.d(TAG, "httpResult:" + httpResult);
			// An empty or whitespace-only reply counts as a failure and is recorded as a new
			// HttpException.
			if (TextUtils.isEmpty(httpResult.trim())) {
				mCurrentException = new HttpException();
				resultForBG = STATUS_FAIL;
			} else {
				// checkToken either returns STATUS_SUCCESS or throws, so a completed HTTP call can
				// still fail here with NotLoginException or JSONException.
				resultForBG = checkToken(httpResult);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mCurrentException = e;
			resultForBG = STATUS_FAIL;
		} catch (ParseException e) {
			mCurrentException = e;
			e.printStackTrace();
			resultForBG = STATUS_FAIL;
		} catch (HttpException e) {
			mCurrentException = e;
			e.printStackTrace();
			resultForBG = STATUS_FAIL;
		} catch (IOException e) {
			mCurrentException = e;
			e.printStackTrace();
			resultForBG = STATUS_FAIL;
		} catch (NotLoginException e) {
			mCurrentException = e;
			e.printStackTrace();
			resultForBG = STATUS_FAIL;
		} catch (JSONException e) {
			mCurrentException = e;
			e.printStackTrace();
			resultForBG = STATUS_FAIL;
		}

		return resultForBG;
	}

	/**
	 * For all other tasks the reply must be JSON with a msgBody object that holds an errorcode
	 * string. Code "01" throws NotLoginException; any other code passes. Business errors are
	 * therefore left for getResult to judge. A missing key raises JSONException, which is rethrown
	 * so doInBackground records it.
	 */
	private Integer checkToken(String result) throws NotLoginException, JSONException {

		// Login, check-number and password-recovery requests carry no token to verify
		if (this instanceof LoginTask || this instanceof GetCheckNoTask || this instanceof ForgetPswTask) {
			return STATUS_SUCCESS;
		} else {

			try {
				JSONObject obj = new JSONObject(result);
				JSONObject msgbody = obj.getJSONObject("msgBody");

				if (msgbody.getString("errorcode").equals("01")){
					throw new NotLoginException();
				}else
					return STATUS_SUCCESS;
			} catch (JSONException e) {
				throw e;
			}
		}
	}

	private void notifySuccess() {
		if (mCallback != null) {
			mCallback.onSuccess(this);
		}
	}

	private void notifyFail(Exception e) {
		if (mCallback != null) {
			mCallback.onFail(this, e);
		}
	}

}
