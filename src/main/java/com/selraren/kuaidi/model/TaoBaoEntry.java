/*
 * Logs in to the Taobao mobile site on a background thread, scrapes the signed-in user's
 * bought-item list, and keeps the results in one shared instance. Login posts the credentials. If
 * the reply asks for a captcha, codeimg and sessionID are stored and the listener gets CODE, and
 * the four-argument Login then resends with the typed checkcode. A successful login leaves sid and
 * Cookie set, and GetExpress needs both to request the list and fill mTaobaoExpress, which
 * GetDatail then indexes. Every task reports through the shared handler: OnStart before the work
 * and OnReturnExpress with the shared code after it.
 */
package com.selraren.kuaidi.model;

import android.os.AsyncTask;

import com.selraren.kuaidi.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;

public class TaoBaoEntry {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static TaoBaoEntry instance;

	/**
	 * Result codes passed to OnReturnExpress by the login and list tasks; CODE means the reply
	 * asked for a captcha.
	 */
	public final static int NORMAL = 0;
	public final static int FAIL = 1;
	public final static int CODE = 3;

	/**
	 * These share values with the codes above: ERROR_NET equals FAIL and ERROR_NULL equals ERROR,
	 * so a listener cannot tell them apart by value.
	 */
	public final static int ERROR_NULL = 2;//无数据
	public final static int ERROR_NET = 1;//网络错误
	public final static int SUECCSS = 0;
	public final static int ERROR = 2;
	private String sessionID;

	/**
	 * Last result, written by whichever task ran most recently and read in that task's
	 * onPostExecute.
	 */
	private int code;
	private String id;
	private String password;
	private String Cookie;
	private boolean logined = false;
	public final static String loginUrl = "https://wap.taobao.com/login/login.htm?_input_charset=utf-8";
	/**
	 * Both list URLs end in pageSize=, so GetExpress appends the page count straight after it;
	 * they differ only in boughtItemDateType, 0 or 1.
	 */
	public final static String tbexpressUrl = "http://wap.taobao.com/trade/bought_item_lists.htm?status_id=4&wapSpic=1&boughtItemDateType=0&pageSize=";
	public static String tboldexpressUrl = "http://wap.taobao.com/trade/bought_item_lists.htm?status_id=4&wapSpic=1&boughtItemDateType=1&pageSize=";
	/**
	 * Session token scraped from the login reply and appended as &sid= to every list request;
	 * stays null until a login gets past the captcha check.
	 */
	private String sid;

	private String checkcode;

	private GetExpressEventListener handler;

	private String codeimg;

	public static TaoBaoEntry getInstance() {
		if (instance == null)
			instance = new TaoBaoEntry();
		return instance;
	}

	public String getCookie() {
		return Cookie;
	}

	public void setCookie(String cookie) {
		Cookie = cookie;
	}

	public boolean isLogined() {
		return logined;
	}

	public String getCodeimg() {
		return codeimg;
	}

	private List<TaobaoExpress> mTaobaoExpress;

	/**
	 * Never returns null: recreates an empty list if a failed fetch left the field null.
	 */
	public List<TaobaoExpress> getmTaobaoExpress() {
		if (mTaobaoExpress == null)
			mTaobaoExpress = new ArrayList<TaobaoExpress>();
		return mTaobaoExpress;
	}

	public void setHandler(GetExpressEventListener handler) {
		this.handler = handler;
	}

	/**
	 * Stores the credentials and listener in shared fields that the task reads, then starts it;
	 * the result arrives only through the listener.
	 */
	public void Login(String id, String password, GetExpressEventListener handler) {
		this.id = id;
		this.password = password;
		this.handler = handler;
		LoginTaoBaoTask task = new LoginTaoBaoTask();
		task.execute();
	}

	/**
	 * Use after a first login returned CODE: the task sends checkcode together with the sessionID
	 * captured by that login.
	 */
	public void Login(String id, String password, String checkcode, GetExpressEventListener handler) {
		this.id = id;
		this.password = password;
		this.checkcode = checkcode;
		this.handler = handler;
		LoginTaoBaoTaskWithCode task = new LoginTaoBaoTaskWithCode();
		task.execute();
	}

	public void GetExpress(GetExpressEventListener handler, String www, int pagecount) {
		this.handler = handler;
		GetTaoBaoExpressTask task = new GetTaoBaoExpressTask();
		// For example, with tbexpressUrl and pagecount 20 the task requests the URL ending
		// pageSize=20, and get then appends &sid= and the stored sid.
		task.execute(www + pagecount);
	}

	public void GetDatail(GetExpressEventListener handler, int position) {
		// Starts the item's own detail task with the login Cookie; position indexes the list
		// filled by the last GetExpress.
		mTaobaoExpress.get(position).getDetail(handler, Cookie);
	}

	class LoginTaoBaoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			logined = false;
			// Cookie is overwritten with the result, so a captcha request or a failure leaves it
			// null.
			Cookie = Login(id, password);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (handler != null)
				handler.OnReturnExpress(code);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (handler != null)
				handler.OnStart();
			super.onPreExecute();
		}

		private String Login(String name, String password) {
			code = NORMAL;
			URL url;
			try {
				url = new URL(loginUrl);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoOutput(true);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.8) Gecko/20100722 Firefox/3.6.8");
				httpConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpConnection.setRequestProperty("Keep-Alive", "115");
				httpConnection.setRequestProperty("connection", "Keep-Alive");
				httpConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
				StringBuilder postStr = new StringBuilder();
				// Only the name and password are URL-encoded; the rest of the body is fixed text.
				postStr.append("TPL_username=" + URLEncoder.encode(name, "utf-8"));
				postStr.append("&TPL_password=" + URLEncoder.encode(password, "utf-8"));
				postStr.append("&action=LoginAction&event_submit_do_login=1&TPL_redirect_url=&ssottid=&sid=");
				// The body is encoded with the platform default charset, which on Android is
				// UTF-8.
				httpConnection.getOutputStream().write(postStr.toString().getBytes());
				httpConnection.getOutputStream().flush();
				httpConnection.getOutputStream().close();
				InputStream in = httpConnection.getInputStream();
				String page = Utils.convertStreamToString(in);
				// A captcha image in the reply means the server wants a checkcode: its src is kept
				// for display, and the sessionID query value inside it is needed by the retry.
				Pattern pattern = Pattern.compile("验证码\"\\ssrc=\"([^\"]+)\"");
				Matcher matcher = pattern.matcher(page);

				if (matcher.find()) {
					MatchResult mResult = matcher.toMatchResult();
					codeimg = mResult.group(1);
					pattern = Pattern.compile("sessionID=([^&]+)&");
					matcher = pattern.matcher(codeimg);
					if (matcher.find()) {
						mResult = matcher.toMatchResult();
						sessionID = mResult.group(1);
					}
					// Returning null here clears Cookie and leaves logined false.
					code = CODE;
					return null;
				}

				// Takes the first sid= value up to a quote; if none is found, sid keeps its
				// earlier value.
				pattern = Pattern.compile("sid=([^\"]+)\"");
				matcher = pattern.matcher(page);

				if (matcher.find()) {
					MatchResult mResult = matcher.toMatchResult();
					sid = mResult.group(1);
				}
				// One Set-Cookie value is kept and later sent back as the Cookie header of list
				// requests.
				String cookie = httpConnection.getHeaderField("Set-Cookie");
				// Any reply without the mismatch text counts as a successful login.
				if (page.contains("密码不匹配")) {
					logined = false;
					code = FAIL;
					return null;
				}
				logined = true;
				return cookie;

			} catch (MalformedURLException e) {
				logined = false;
				code = ERROR_NULL;
			} catch (ProtocolException e) {
				logined = false;
				code = ERROR_NULL;
			} catch (IOException e) {
				logined = false;
				code = ERROR_NULL;
			} catch (Exception e) {
				logined = false;
				code = FAIL;
			}
			return null;

		}

	}

	class LoginTaoBaoTaskWithCode extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			logined = false;
			Cookie = Login(id, password);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (handler != null)
				handler.OnReturnExpress(code);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (handler != null)
				handler.OnStart();
			super.onPreExecute();
		}

		private String Login(String name, String password) {
			code = NORMAL;
			URL url;
			try {
				url = new URL(loginUrl);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoOutput(true);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.8) Gecko/20100722 Firefox/3.6.8");
				httpConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpConnection.setRequestProperty("Keep-Alive", "115");
				httpConnection.setRequestProperty("connection", "Keep-Alive");
				httpConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
				StringBuilder postStr = new StringBuilder();
				postStr.append("TPL_username=" + URLEncoder.encode(name, "utf-8"));
				postStr.append("&TPL_password=" + URLEncoder.encode(password, "utf-8"));
				// checkcode and sessionID are appended without URL encoding, unlike name and
				// password.
				postStr.append("&TPL_checkcode=" + checkcode);
				postStr.append("&wapCheckId=" + sessionID);
				postStr.append("&need_check_code=yes");
				// Unlike the first login, this request also sends a redirect URL pointing at the
				// bought-item list.
				postStr.append("&action=LoginAction&event_submit_do_login=1&TPL_redirect_url=http%3A%2F%2Fwap.taobao.com%2Ftrade%2Fbought_item_lists.htm%3FpageSize%3D100%26status_id%3D4%26boughtItemDateType%3D0%26wapSpic%3D1%26sid%3DSID_PLACEHOLDER&ssottid=&sid=SID_PLACEHOLDER");
				httpConnection.getOutputStream().write(postStr.toString().getBytes());
				httpConnection.getOutputStream().flush();
				httpConnection.getOutputStream().close();
				InputStream in = httpConnection.getInputStream();
				String page = Utils.convertStreamToString(in);
				// A captcha in this reply stores a new image and sessionID, so another retry uses
				// the fresh pair.
				Pattern pattern = Pattern.compile("验证码\"\\ssrc=\"([^\"]+)\"");
				Matcher matcher = pattern.matcher(page);

				if (matcher.find()) {
					MatchResult mResult = matcher.toMatchResult();
					codeimg = mResult.group(1);
					pattern = Pattern.compile("sessionID=([^&]+)&");
					matcher = pattern.matcher(codeimg);
					if (matcher.find()) {
						mResult = matcher.toMatchResult();
						sessionID = mResult.group(1);
					}
					code = CODE;
					return null;
				}

				pattern = Pattern.compile("sid=([^\"]+)\"");
				matcher = pattern.matcher(page);

				if (matcher.find()) {
					MatchResult mResult = matcher.toMatchResult();
					sid = mResult.group(1);
				}
				String cookie = httpConnection.getHeaderField("Set-Cookie");
				if (page.contains("密码不匹配")) {
					logined = false;
					code = FAIL;
					return null;
				}
				logined = true;
				return cookie;

			} catch (MalformedURLException e) {
				logined = false;
				code = ERROR_NULL;
			} catch (ProtocolException e) {
				logined = false;
				code = ERROR_NULL;
			} catch (IOException e) {
				logined = false;
				code = ERROR_NULL;
			} catch (Exception e) {
				logined = false;
				code = FAIL;
			}
			return null;

		}

	}

	class GetTaoBaoExpressTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// The returned list replaces the shared one, which becomes null on any failure.
			mTaobaoExpress = get(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (handler != null)
				handler.OnReturnExpress(code);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (handler != null)
				handler.OnStart();
			super.onPreExecute();
		}

		private List<TaobaoExpress> get(String www) {
			code = NORMAL;
			URL url;

			List<TaobaoExpress> taobaos = new ArrayList<TaobaoExpress>();
			try {
				// Sends the sid and Cookie stored by login, so a login must have completed first.
				url = new URL(www + "&sid=" + sid);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("Cookie", Cookie);
				Parser parser = new Parser();
				parser.setConnection(httpConnection);

				// Only the first div whose class attribute is detail list is read; each of its
				// child nodes is treated as one bought item.
				NodeFilter filter = new AndFilter(new TagNameFilter("div"), new HasAttributeFilter("class", "detail list"));

				NodeList nodes = parser.parse(filter);

				if (nodes.size() > 0) {
					for (int i = 0; i < nodes.elementAt(0).getChildren().size(); i++) {
						String str = nodes.elementAt(0).getChildren().elementAt(i).toHtml();
						boolean isHasDetail = false;
						// Capture groups: 1 image src, 3 title, 5 price, 7 seller, 9 status. The
						// longer pattern, used when the row contains the logistics link text, adds
						// group 11, that link's href.
						String rex = "src=\"([^\"]+)\"\\s(.*?)<br\\s/>\\s([^<]+)<(.*?)oran\">([^<]+)<(.*?)oran\">([^<]+)<(.*?)<br\\s/>\\s([^<]+)<";
						if (str.contains("查看物流信息")) {
							isHasDetail = true;
							rex = "src=\"([^\"]+)\"\\s(.*?)<br\\s/>\\s([^<]+)<(.*?)oran\">([^<]+)<(.*?)oran\">([^<]+)<(.*?)<br\\s/>\\s([^<]+)<(.*?)</a>\\s<br\\s/>\\s<a\\shref=\"([^\"]+)\"";
						}
						Pattern pattern = Pattern.compile(rex);
						Matcher matcher = pattern.matcher(str);

						// Child nodes that match neither pattern are skipped without error.
						if (matcher.find()) {
							MatchResult mr = matcher.toMatchResult();
							TaobaoExpress item;
							if (isHasDetail)
								item = new TaobaoExpress(mr.group(3), mr.group(5), mr.group(7), mr.group(9), mr.group(1), mr.group(11), isHasDetail);
							else
								item = new TaobaoExpress(mr.group(3), mr.group(5), mr.group(7), mr.group(9), mr.group(1), "", isHasDetail);
							taobaos.add(item);
						}

					}
					return taobaos;
				} else {
					// The page loaded but had no list container: reported as ERROR_NULL, and the
					// shared list becomes null.
					code = ERROR_NULL;
					return null;
				}

			} catch (MalformedURLException e) {
				// Only this catch also clears logined.
				logined = false;
				code = ERROR_NULL;
			} catch (ProtocolException e) {
				code = FAIL;
			} catch (IOException e) {
				code = FAIL;
			} catch (Exception e) {
				code = ERROR_NULL;
			}

			return null;

		}

	}

}
