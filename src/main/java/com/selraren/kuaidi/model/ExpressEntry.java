/*
 * Represents one tracked parcel and fetches its tracking history over HTTP. UpdateExpressResult
 * stores the listener behind a SoftReference and starts a GetExpressTask. The task calls OnStart,
 * then queries kuaidi100 for company 10 or 15 and eyoudi for any other company in the background.
 * It fills statusList, lastStatus, date, resultmessage and code, and then passes code to
 * OnReturnExpress. These fields are written from the background thread, so they reflect a finished
 * query only after OnReturnExpress has fired.
 */
package com.selraren.kuaidi.model;

import android.os.AsyncTask;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.util.Utils;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressEntry {

	/**
	 * The company and tracking number are added to this base as &com= and &nu= parameters.
	 */
	public final static String Kuaidi100URL="http://www.kuaidi100.com/api?id=YOUR_KUAIDI100_APP_ID&show=0&muti=1";
	
	/**
	 * Ends in ?, so the code, num and appkey parameters are appended directly after it.
	 */
	public final static String EyoudiURL="http://www.eyoudi.com/chayo/chayo-json.action?";

	private int id;
	private String name;
	private String date;
	/**
	 * Index into KDapp's carrier tables, and also the switch between the two query services.
	 */
	private int company;
	private String num;

	private String lastStatus;
	private boolean isOpen;

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public ExpressEntry(int id, String name, String date, int company,
			String num, String lastStatus) {
		super();
		this.id = id;
		this.name = name;
		this.date = date;
		this.company = company;
		this.num = num;
		this.lastStatus = lastStatus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCompany() {
		return company;
	}

	public void setCompany(int company) {
		this.company = company;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	private List<ExpressStatus> statusList;
	private String resultmessage;

	public String getMessage() {
		return resultmessage;
	}

	public List<ExpressStatus> getStatusList() {
		return statusList;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Soft reference, so the listener can be reclaimed while the task runs. Both callbacks check
	 * get() and are skipped once it is cleared.
	 */
	private SoftReference<GetExpressEventListener> mResultHandler;

	/**
	 * Each call starts a new task. Two overlapping calls share statusList and code, so the later
	 * writer wins.
	 */
	public void UpdateExpressResult(GetExpressEventListener mResultHandler) {
		this.mResultHandler = new SoftReference<GetExpressEventListener>(
				mResultHandler);
		GetExpressTask task = new GetExpressTask();
		task.execute();

	}

	public final static int NORMAL = 0;
	public final static int ERROR_INTERNET = 1;
	public final static int ERROR_NORESULT = 2;
	/**
	 * Result of the last fetch. Each outcome branch of the fetchers assigns it before
	 * onPostExecute reports it.
	 */
	private int code = NORMAL;

	class GetExpressTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// EMS (15) and AAE (10) are queried through kuaidi100, the rest through eyoudi
			if (company == 15||company==10) {
				getKuadi100Express();
			} else {
				getEyoudiExpress();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground, so the listener can read statusList
			// and lastStatus here.
			if (mResultHandler.get() != null) {
				mResultHandler.get().OnReturnExpress(code);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (mResultHandler.get() != null) {
				mResultHandler.get().OnStart();
			}
			super.onPreExecute();
		}

		private void getEyoudiExpress() {
			HttpURLConnection httpConnection = null;
			try {
				// The message and list are reset up front, so a failed query never shows entries
				// from an earlier run. The list object is reused, so a reference from
				// getStatusList also sees the clear.
				resultmessage = null;
				if (statusList == null) {
					statusList = new ArrayList<ExpressStatus>();
				} else {
					statusList.clear();
				}

				// A company outside 0..65 throws here. The catch then reports it as
				// ERROR_INTERNET, like any other exception, including JSON parsing errors or
				// missing keys.
				String companyCode=KDapp.geteyoudiCode()[company];
				URL url = new URL(
						EyoudiURL +"code="+companyCode+"&num="+num+"&appkey="+KDapp.apikey);

				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection
						.setRequestProperty("User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13");

				httpConnection.connect();

				String json = Utils
						.convertStreamToString(httpConnection.getInputStream());

				final JSONObject jsonObj = new JSONObject(json);

				final JSONObject theresult = jsonObj.getJSONObject("result");

				final String message = theresult.getString("expressNumber");

				final String status = theresult.getString("status");

				// An UNKNOWN status sets ERROR_NORESULT with a readable message. An empty
				// trackingItems array gives the same code, but resultmessage stays null.
				if (status.equals("UNKNOWN")) {

					code = ERROR_NORESULT;
					resultmessage = "快递公司 " + "单号" + message + "," + "没有查到相关信息,单号暂未收录或已过期";
					return ;

				}

				JSONArray results = theresult.getJSONArray("trackingItems");
				if (results.length() == 0) {
					code = ERROR_NORESULT;
					return ;
				}
				for (int i = 0; i < results.length(); i++) {
					JSONObject sta = results.getJSONObject(i);
					String time = sta.getString("time");
					String information = sta.getString("information");
					statusList.add(new ExpressStatus(time, information));
				}
				// Uses the last item in the array order as the current state. For example, with 3
				// items, index 2 supplies both lastStatus and date.
				lastStatus = statusList.get(statusList.size() - 1).getContext();
				date = statusList.get(statusList.size() - 1).getTime();
				code = NORMAL;

			} catch (Exception e) {
				code = ERROR_INTERNET;
				return ;
			} finally {

				if (httpConnection != null)
					httpConnection.disconnect();
			}
			
		
		}

		private void getKuadi100Express() {
			HttpURLConnection httpConnection = null;
			try {
				resultmessage = null;
				if (statusList == null) {
					statusList = new ArrayList<ExpressStatus>();
				} else {
					statusList.clear();
				}

				StringBuilder urlSB = null;

				if (company == 15) {

					urlSB = new StringBuilder(Kuaidi100URL);
					urlSB.append("&com=").append("ems").append("&nu=")
							.append(num);

				} else if (company == 10) {
					urlSB = new StringBuilder(Kuaidi100URL);
					urlSB.append("&com=").append("aae").append("&nu=")
							.append(num);
				}

				URL url = new URL(urlSB.toString());

				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("Host", "kuaidi100.com");
				httpConnection
						.setRequestProperty("User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13");

				httpConnection.connect();

				String json = Utils
						.convertStreamToString(httpConnection.getInputStream());

				final JSONObject jsonObj = new JSONObject(json);

				// For kuaidi100, any status other than 1 means no data, and the service's own
				// message is kept for display.
				if (jsonObj.getInt("status") != 1) {
					code = ERROR_NORESULT;
					resultmessage = jsonObj.getString("message");
					return ;
				}

				JSONArray results = jsonObj.getJSONArray("data");
				if (results.length() == 0) {

					code = ERROR_NORESULT;
					return ;

				}
				for (int i = 0; i < results.length(); i++) {
					JSONObject sta = results.getJSONObject(i);
					String time = sta.getString("time");
					String information = sta.getString("context");
					statusList.add(new ExpressStatus(time, information));
				}
				lastStatus = statusList.get(statusList.size() - 1).getContext();

				date = statusList.get(statusList.size() - 1).getTime();

				code = NORMAL;

			} catch (Exception e) {
				code = ERROR_INTERNET;
				return ;

			} finally {

				httpConnection.disconnect();

			}
			
		
		}

	}

	/**
	 * Leaves out lastStatus, isOpen and the query results.
	 */
	@Override
	public String toString() {
		return "Express [id=" + id + ", name=" + name + ", date=" + date
				+ ", company=" + company + ", num=" + num + "]";
	}

}
