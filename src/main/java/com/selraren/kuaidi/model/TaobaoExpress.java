/*
 * Holds one scraped bought-item row and fetches its logistics page on demand. getDetail stores the
 * listener and login cookie, and a background task then loads the detail URL, extracts the waybill
 * number and carrier, maps the carrier to an index in KDapp.geteyoudiName(), and turns the markup
 * into plain text in detailContent. showProgress and showExpand are flipped on the UI thread
 * before and after the fetch, so a list view can draw a spinner or the expanded text; code and the
 * listener report the outcome.
 */
package com.selraren.kuaidi.model;

import android.os.AsyncTask;
import android.util.Log;

import com.selraren.kuaidi.app.KDapp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class TaobaoExpress {

	private String title;
	private String price;
	private String Seller;
	private String status;
	private String img;
	private String detail;
	private boolean unfold;
	private GetExpressEventListener hanlder;
	private String cookie;
	/**
	 * Set true only when a carrier matched and the number is non-empty, and set false when the
	 * page has no carrier line.
	 */
	private boolean canAdd;

	private int code;

	/**
	 * -1 means no carrier matched; otherwise this is an index into KDapp.geteyoudiName(). It
	 * changes only when a later fetch finds a match.
	 */
	private int company = -1;
	private String number;
	private String detailContent;

	private boolean showProgress;

	private boolean showExpand;

	public String getDetailContent() {
		return detailContent;
	}

	public void setDetailContent(String detailContent) {
		this.detailContent = detailContent;
	}

	public boolean isShowExpand() {
		return showExpand;
	}

	public void setShowExpand(boolean showExpand) {
		this.showExpand = showExpand;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isUnfold() {
		return unfold;
	}

	public void setUnfold(boolean unfold) {
		this.unfold = unfold;
	}

	public TaobaoExpress(String title, String price, String seller, String status, String img, String detail, boolean unfold) {
		this.title = title;
		this.price = price;
		Seller = seller;
		this.status = status;
		this.img = img;
		this.detail = detail;
		this.unfold = unfold;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSeller() {
		return Seller;
	}

	public void setSeller(String seller) {
		Seller = seller;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		return "TaobaoExpress [title=" + title + ", price=" + price + ", Seller=" + Seller + ", status=" + status + ", img=" + img + ", detail=" + detail
				+ ", unfold=" + unfold + "]";
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Runs the fetch asynchronously; number, company, canAdd and detailContent are set before the
	 * listener's OnReturnExpress.
	 */
	public void getDetail(GetExpressEventListener handler, String cookie) {
		this.hanlder = handler;
		this.cookie = cookie;
		GetTaoBaoDetailTask task = new GetTaoBaoDetailTask();
		task.execute();
	}

	class GetTaoBaoDetailTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			code = TaoBaoEntry.NORMAL;

			URL url;
			HttpURLConnection conn = null;
			try {
				// detail is the link scraped by TaoBaoEntry; the empty string given to rows
				// without a link makes new URL throw, which reports ERROR_NET.
				url = new URL(detail);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Cookie", cookie);
				conn.connect();

				Parser parser = new Parser();
				parser.setEncoding("UTF-8");
				parser.setConnection(conn);

				NodeFilter filter = new AndFilter(new TagNameFilter("div"), new HasAttributeFilter("class", "detail"));

				NodeList nodes = parser.parse(filter);

				if (nodes.size() > 0) {

					String all = nodes.toHtml();

					String temp = all;

					Pattern pattern = Pattern.compile("运单号码：([^<]+)<");
					Matcher matcher = pattern.matcher(all);

					if (matcher.find()) {
						MatchResult mr = matcher.toMatchResult();
						number = mr.group(1);
						pattern = Pattern.compile("物流公司：([^<]+)<");
						matcher = pattern.matcher(all);

						if (matcher.find()) {
							mr = matcher.toMatchResult();
							String companyName = mr.group(1);
							// The first two characters of the scraped carrier name are matched as
							// a substring against each known name, and the first entry containing
							// them wins.
							String firstName = companyName.substring(0, 2);
							Log.v("TAG", firstName);
							for (int i = 0; i < KDapp.geteyoudiName().length; i++) {
								if (KDapp.geteyoudiName()[i].contains(firstName)) {
									company = i;
									Log.v("TAG", KDapp.geteyoudiName()[i]);
									break;
								}
							}
							// number was set from the same page above, so it is non-null here.
							if (company != -1 && !number.equals("")) {
								canAdd = true;
							}
						} else {
							canAdd = false;
						}

						// Strips the known wrapper tags and turns line breaks, closing divs and
						// double non-breaking spaces into newlines; the two year-prefix
						// replacements start each dated entry on a new line.
						temp = temp.replaceAll("<div class=\"detail\">", "");
						temp = temp.replaceAll("<div style=\"background:#fcf;\">", "");
						temp = temp.replaceAll("<br />", "\n");
						temp = temp.replaceAll("<div style=\"COLOR:#FF0000\">", "\n");
						temp = temp.replaceAll("</div>", "\n");
						temp = temp.replaceAll("<span class=\"oran\">", "");
						temp = temp.replaceAll("<span class=\"oran\" />", "");
						temp = temp.replaceAll("2010/", "\n2010/");
						temp = temp.replaceAll("2011/", "\n2011/");
						temp = temp.replaceAll("</span>", "");
						temp = temp.replaceAll("&nbsp;&nbsp;", "\n-");
						temp = temp.replaceAll("该信息由物流公司提供，如", "");
						// mr holds the carrier match when that pattern matched, so this removes
						// the trailing carrier notice; otherwise group(1) is the waybill number.
						temp = temp.replace("有疑问请咨询" + mr.group(1) + "官网", "");
						detailContent = temp;
					} else
						detailContent = "*没有该物品的快递信息*";

				} else {
					// No detail div was found: ERROR_NULL is reported, and the finally block still
					// disconnects.
					code = TaoBaoEntry.ERROR_NULL;
					return null;
				}
			} catch (MalformedURLException e) {
				code = TaoBaoEntry.ERROR_NET;
			} catch (IOException e) {
				code = TaoBaoEntry.ERROR_NET;
			} catch (ParserException e) {
				code = TaoBaoEntry.ERROR_NET;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (hanlder != null)
				hanlder.OnReturnExpress(code);
			// These are set after the listener is told, so inside OnReturnExpress showProgress is
			// still true.
			showProgress = false;
			showExpand = true;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (hanlder != null)
				hanlder.OnStart();
			showProgress = true;
			showExpand = false;
			super.onPreExecute();
		}

	}

	public int getCompany() {
		return company;
	}

	public void setCompany(int company) {
		this.company = company;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isCanAdd() {
		return canAdd;
	}

}
