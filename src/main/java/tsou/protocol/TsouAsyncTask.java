/*
 * Runs one GET of a TaskData's relative url on an AsyncTask thread, parses the JSON with Gson into
 * mDataType, and hands the same TaskData back on the main thread. The caller's object is written
 * in place, so two concurrent runs sharing one TaskData overwrite each other's results.
 */
package tsou.protocol;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 后台请求 mUrl，按 mDataType 解析，在主线程回调
 */
public class TsouAsyncTask {
	private static final String TAG = "TsouAsyncTask";

	private Context mContext;

	public TsouAsyncTask(Context context) {
		mContext = context;
	}

	public void start(final TaskData taskData, final OnPostExecuteListener listener) {
		new AsyncTask<Void, Void, TaskData>() {
			@Override
			protected TaskData doInBackground(Void... params) {
				// Cleared first so a reused TaskData cannot report the previous run's result.
				taskData.mResultData = null;
				try {
					String json = Protocol.getInstance(mContext).getJsonData(taskData.mUrl);
					if (json != null) {
						taskData.mResultData = new Gson().fromJson(json, taskData.mDataType);
					}
				} catch (HttpHostConnectException e) {
					Log.v(TAG, "connect refused: " + taskData.mUrl);
				} catch (ConnectTimeoutException e) {
					Log.v(TAG, "connect timeout: " + taskData.mUrl);
				} catch (JsonParseException e) {
					Log.v(TAG, "bad json: " + taskData.mUrl);
				}
				// Code 1 means parsed data exists; refusal, timeout, a non-200 reply, bad JSON or
				// a JSON null all give 0.
				taskData.mResultCode = (taskData.mResultData != null) ? 1 : 0;
				return taskData;
			}

			@Override
			protected void onPostExecute(TaskData result) {
				if (listener != null) {
					listener.onPostExecute(result);
				}
			}
		}.execute();
	}

	public interface OnPostExecuteListener {
		public void onPostExecute(TaskData taskData);
	}
}
