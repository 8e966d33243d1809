/*
 * Looks up shipping prices between an origin city and a destination city for a given weight by
 * POSTing to a price form, then scraping table rows of the returned HTML page into PriceItem
 * objects. GetPriceItem stores the inputs on the shared instance and starts a GetPriceTask. The
 * task calls the listener's OnStart, fills priceItems and code in the background, then reports
 * OnReturnExpress(code). Results are read through getPriceItems. The setters change the same
 * fields the task reads when it runs.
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class PriceEntry {


	private static PriceEntry instance;
	/**
	 * May be null; both callbacks check it before use.
	 */
	private GetExpressEventListener handler;
	//页面输入字段
	private int startProvinId, startCityId,
	 targetProvinId, targetCityId,
				weight;

	// 返回结果
	private List<PriceItem> priceItems;
	public static PriceEntry getInstance() {
		if(instance == null)
			instance = new PriceEntry();
		return instance;
	}
	
	public int getStartProvinId() {
		return startProvinId;
	}


	public void setStartProvinId(int startProvinId) {
		this.startProvinId = startProvinId;
	}
	
	

	public int getStartCityId() {
		return startCityId;
	}


	public void setStartCityId(int startCityId) {
		this.startCityId = startCityId;
	}


	public int getTargetProvinId() {
		return targetProvinId;
	}


	public void setTargetProvinId(int targetProvinId) {
		this.targetProvinId = targetProvinId;
	}


	public int getTargetCityId() {
		return targetCityId;
	}


	public void setTargetCityId(int targetCityId) {
		this.targetCityId = targetCityId;
	}


	public int getWeight() {
		return weight;
	}


	public void setWeight(int weight) {
		this.weight = weight;
	}


	/**
	 * Never returns null: before any successful fetch it creates and keeps an empty list.
	 */
	public List<PriceItem> getPriceItems() {
		if(priceItems == null)
			priceItems = new ArrayList<PriceItem>();
		return priceItems;
	}


	public void setPriceItems(List<PriceItem> priceItems) {
		this.priceItems = priceItems;
	}


	
	/**
	 * Status of the latest fetch: written in the background, then delivered by onPostExecute.
	 */
	private int code;
	public static final int NORMAL = 0, ERROR_INTERNET = 1, ERROR_NORESULT = 2;

	/**
	 * Arguments are, in order: origin province, origin city, destination province, destination
	 * city, weight.
	 */
	public void GetPriceItem( GetExpressEventListener handler, int provinid, int cityid, int provinid2, int cityid2,
			int zhongliang ){
		this.handler = handler ;
		this.startProvinId = provinid;
		this.startCityId = cityid;
		this.targetProvinId = provinid2;
		this.targetCityId = cityid2;
		this.weight = zhongliang;
		
		// 发送后台task
		GetPriceTask task = new GetPriceTask();
		task.execute();
	}

	class  GetPriceTask extends AsyncTask<Object, Void, Void>{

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
		protected Void doInBackground(Object... params) {
			getPriceItems();
			return null;
		}

		private void getPriceItems() {
			
			List<PriceItem> mList = new ArrayList<PriceItem>();
			// Reset so an earlier error is not reported for this fetch.
			code = NORMAL ;
			URL url;
			HttpURLConnection httpConn = null;
			try {
				url = new URL(KDapp.priceUrl);

				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				httpConn.setRequestMethod("POST");

				// Every field is an int, so only the fixed submit value needs encoding, and it is
				// already percent-encoded.
				String content = "provinceid1=" + startProvinId + "&cityid1="
						+ startCityId + "&provinceid2="
						+ targetProvinId + "&cityid2="
						+ targetCityId + "&zhongliang=" + weight
						+ "&jiagesub=%B2%E9%D1%AF%BC%DB%B8%F1";

				OutputStream os = httpConn.getOutputStream();
				os.write(content.getBytes());
				os.flush();
				os.close();

				Parser myParser = new Parser();
				myParser.setConnection(httpConn);
				myParser.setEncoding("GBK");
				NodeFilter tableFilter = new NodeClassFilter(TableTag.class);
				OrFilter lastFilter = new OrFilter();
				lastFilter.setPredicates(new NodeFilter[] { tableFilter });
				NodeList nodeList = myParser.parse(lastFilter);

				// The page counts as having results when the first matched node is a table; the
				// price rows are then read from the fifth table (index 4).
				if (nodeList.elementAt(0) instanceof TableTag) {
					TableTag tag = (TableTag) nodeList.elementAt(4);
					TableRow[] rows = tag.getRows();
					// Captures the href value of an anchor tag written as "<a", whitespace, then
					// href.
					final String rex = "<a\\shref=\"([^\"]+)\"";
					// The first three rows are skipped.
					for (int i = 3; i < rows.length; i++) {
						// Reset for each row, so a row without a link gets null.
						String link = null;
						TableRow tr = rows[i];
						TableColumn[] td = tr.getColumns();
						if (td.length != 1) {// not an empty site
							// Only the first link in the first cell is used.
							Pattern pattern = Pattern.compile(rex);
							Matcher matcher = pattern
									.matcher(td[0].getChildrenHTML());
							if (matcher.find()) {
								MatchResult mr = matcher.toMatchResult();
								// The captured href is appended to the base; for example,
								// "a/1.html" becomes URL_EXDAK + "a/1.html".
								link = URL_EXDAK + mr.group(1) ;

							}

							String coname = td[0].toPlainTextString().trim();
							final String postage = "邮费:"
									+ td[5].toPlainTextString().trim();	
							// The price is the sixth cell's text before the first "/". For
							// example, "12/2" gives "12"; text with no slash is kept whole.
							final String price = td[5].toPlainTextString()
									.trim().split("/")[0];
							String timeStamp = "截至收件: 当天"
									+ td[7].toPlainTextString().trim();
							// Each "D" in the ninth cell is replaced by a day character before the
							// fixed label and suffix are added.
							String timeReach = "寄达时限：第"
									+ td[8].toPlainTextString().trim()
											.replace("D", "日") + "时前";
						
							mList.add( new PriceItem(coname, price, timeStamp, timeReach, link));
						}
	
					}
				} else {
					code = ERROR_NORESULT ;
					return;
				}
			} catch (MalformedURLException e) {
				code = ERROR_INTERNET ;
				return ;
			} catch (ProtocolException e) {
				code = ERROR_INTERNET ;
				return;
			} catch (IOException e2) {
				code = ERROR_INTERNET ;
				return;
			} catch (ParserException e) {
				code = ERROR_NORESULT ;
				return;
			} catch (Exception e) {
				code = ERROR_NORESULT ;
				return;
			}finally {
				httpConn.disconnect();
			}
			
			// Replaced only when every row has been read without an exception.
			priceItems = mList ;
			
		}
		
		/**
		 * Base prefixed to each relative href captured from a row.
		 */
		final private static String URL_EXDAK = "http://www.exdak.com/express/";

	}

}
