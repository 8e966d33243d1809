/*
 * Looks up service points by POSTing a province, city, type and keyword to a remote form, then
 * scraping one table of the returned HTML page into APoint objects. Callers get the shared object
 * from getInstance and call getPoinItems, which stores the query on it and starts a GetPointTask.
 * The task tells the listener OnStart, fills pointList and code in the background, then reports
 * OnReturnExpress(code). Read getPointList only after that callback.
 */
package com.selraren.kuaidi.model;

import android.os.AsyncTask;

import com.selraren.kuaidi.app.KDapp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class PointEntry {

	private static PointEntry instance;

	/**
	 * Created on the first call; every later call returns the same object, so query fields and
	 * results are shared by all callers.
	 */
	public static PointEntry getInstance() {
		if(instance == null)
			instance = new PointEntry();
		return instance ;
	}
	public List<APoint> getPointList() {
		return pointList;
	}

	/**
	 * Null until a fetch succeeds; a failed fetch leaves the previous list in place.
	 */
	List<APoint> pointList;
	GetExpressEventListener handler;
	//提交字段
	int startProvinId, startCityId, iTypeId;
	String keyword;
	public static final int NORMAL = 0, ERROR_INTERNET = 1, ERROR_NORESULT = 2;
	/**
	 * Status of the latest fetch: set on the background thread, then read in onPostExecute.
	 */
	int code;
	/**
	 * The query is kept in fields, not passed to the task, so the task posts whatever values the
	 * fields hold when it runs.
	 */
	public void getPoinItems( int startProvinId, int startCityId, int iTypeId, String keyword, GetExpressEventListener handler){

		this.startProvinId = startProvinId ;
		this.startCityId = startCityId ;
		this.iTypeId = iTypeId ;
		this.keyword = keyword ;
		this.handler = handler;
		GetPointTask t = new GetPointTask();
		t.execute();
	}

	class GetPointTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
			if(handler != null)
			handler.OnReturnExpress(code); 
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if(handler != null)
			handler.OnStart();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getPointItems(); 
			return null;
		}

		private void getPointItems() {
			List<APoint> mList = new ArrayList<APoint>();
			URL url;
			HttpURLConnection httpConn = null;
			// Reset first so an error from an earlier fetch is not reported again.
			code = NORMAL;
			try {
				url = new URL(KDapp.pointUrl);

				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				httpConn.setRequestMethod("POST");

				// Only the keyword is a string; it is URL-encoded in GBK, the site's charset.
				String content = "provinceid=" + startProvinId + "&cityid="
						+ startCityId + "&bclassid=" + iTypeId
						+ "&sclassid=0&gsjb=0&keyword=" + URLEncoder.encode(keyword, "GBK")
						+ "&chaxunsub=%B2%E9%D1%AF";
				OutputStream os = httpConn.getOutputStream();
				os.write(content.getBytes());
				os.flush();
				os.close();

				// The parser reads the response from the same connection the form was written to.
				Parser myParser = new Parser();
				myParser.setConnection(httpConn);
				myParser.setEncoding("GBK");

				// Collects every table element on the page, in document order.
				NodeFilter tableFilter = new NodeClassFilter(TableTag.class);
				OrFilter lastFilter = new OrFilter();
				lastFilter.setPredicates(new NodeFilter[] { tableFilter });
				NodeList nodeList = myParser.parse(lastFilter);
				// The results are taken from the seventh table (index 6); if that node is not a
				// table, the fetch ends with ERROR_NORESULT.
				if (nodeList.elementAt(6) instanceof TableTag) {

					TableTag tag = (TableTag) nodeList.elementAt(6);
					TableRow[] rows = tag.getRows();
					for (int i = 1; i < rows.length; i++) { // skip the title row
						TableRow tr = rows[i];
						TableColumn[] td = tr.getColumns();
						// Rows with a single cell are skipped.
						if (td.length != 1) {// not an empty site
							String thename = td[1].toPlainTextString().trim();
							String yewu = "暂无业务介绍,请电话咨询.";
							try {
								// The description is the text of the last child of the fourth
								// cell; if that lookup throws, the placeholder text stays.
								yewu = td[3].childAt(td[3].getChildCount() - 1).toPlainTextString();
								
							} catch (Exception e) { 
							}
							if(yewu.equals(""))
								yewu="暂无业务介绍,请电话咨询.";
							String phone = td[4].toPlainTextString().trim();
							String rate = td[5].toPlainTextString().trim();

							// Uses cells 1, 3, 4 and 5; cell 0 is not read.
							mList.add(new APoint(thename, yewu, phone, rate));
						}
					}

				} else {
					code = ERROR_NORESULT;
					return ;
				}
			} catch (MalformedURLException e) {
				code = ERROR_INTERNET;
				return;
			} catch (ProtocolException e) {
				code = ERROR_INTERNET;
				return ;
			} catch (IOException e2) {
				code = ERROR_INTERNET;
				return ;
			}
			catch (ParserException e2) {
				code = ERROR_NORESULT;
				return ;
			} finally {
				// Runs on every path, including the early returns.
				httpConn.disconnect();
			}
			// Assigned only after the whole table has been read.
			pointList = mList;
		}

	}

}
