package stubs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Stand-in for www.exdak.com's price (/express/jiage.asp) and service-point
 * (/express/wangdian.asp) queries: works them out from stubs/data/rates.txt and
 * stubs/data/points.txt and answers GBK pages with the tables where the site has them.
 */
public class Exdak implements StubServer.Service {

	private static final Charset GBK = Charset.forName("GBK");
	/** Tables the site shows before the results: header, menu, search form, notes... */
	private static final String FILLER = "<table><tr><td>快递查询</td></tr></table>\n";

	private final List<String> rates = StubServer.data("rates.txt");
	private final List<String> points = StubServer.data("points.txt");

	@Override
	public void handle(StubServer.Request request) throws Exception {
		request.charset = GBK;
		String page = request.path.endsWith("/jiage.asp") ? prices(request) : points(request);
		request.text("text/html", "<html><body>\n" + page + "</body></html>", GBK);
	}

	private String prices(StubServer.Request request) {
		int from = request.intParam("provinceid1");
		int to = request.intParam("provinceid2");
		int weight = Math.max(1, request.intParam("zhongliang"));
		StringBuilder page = new StringBuilder(FILLER.repeat(4));
		page.append("<table>\n<tr><td colspan=\"9\">价格查询结果</td></tr>\n<tr><td colspan=\"9\">重量 ")
				.append(weight).append(" 公斤</td></tr>\n<tr><td>快递公司</td><td>首重</td><td>续重</td><td>区域</td><td>类型</td>"
						+ "<td>价格/续重价格</td><td>备注</td><td>截止收件</td><td>寄达时限</td></tr>\n");
		for (String line : rates) {
			String[] f = line.split("\t");
			if (!serves(f[2], from) || !serves(f[2], to))
				continue;
			boolean within = from == to;
			String[] rate = (within ? f[3] : f[4]).split("/");
			int first = Integer.parseInt(rate[0]);
			int further = Integer.parseInt(rate[1]);
			page.append("<tr><td><a href=\"").append(f[1]).append("\">").append(f[0]).append("</a></td><td>1</td><td>1</td><td>")
					.append(within ? "省内" : "省际").append("</td><td>快递</td><td>").append(first + further * (weight - 1))
					.append('/').append(further).append("</td><td></td><td>").append(f[5]).append("</td><td>")
					.append(within ? f[6] : f[7]).append("</td></tr>\n");
		}
		return page.append("</table>\n").toString();
	}

	/** Whether a list such as 1-31,35 holds this province. */
	private static boolean serves(String provinces, int province) {
		for (String range : provinces.split(",")) {
			String[] ends = range.split("-");
			int low = Integer.parseInt(ends[0]);
			int high = Integer.parseInt(ends[ends.length - 1]);
			if (province >= low && province <= high)
				return true;
		}
		return false;
	}

	private String points(StubServer.Request request) {
		int province = request.intParam("provinceid");
		int city = request.intParam("cityid");
		int type = request.intParam("bclassid");
		String keyword = request.param("keyword").trim();
		StringBuilder page = new StringBuilder(FILLER.repeat(6));
		page.append("<table>\n<tr><td>序号</td><td>网点名称</td><td>类型</td><td>业务</td><td>电话</td><td>评价</td></tr>\n");
		int n = 0;
		for (String line : points) {
			String[] f = line.split("\t", -1);
			if (Integer.parseInt(f[0]) != province || Integer.parseInt(f[1]) != city
					|| (type > 0 && Integer.parseInt(f[2]) != type)
					|| !(f[3].contains(keyword) || f[4].contains(keyword)))
				continue;
			page.append("<tr><td>").append(++n).append("</td><td>").append(f[3]).append("</td><td>")
					.append(f[2].equals("1") ? "快递" : "物流").append("</td><td><b>业务:</b>").append(f[4])
					.append("</td><td>").append(f[5]).append("</td><td>").append(f[6]).append("</td></tr>\n");
		}
		return page.append("</table>\n").toString();
	}
}
