package stubs;

import com.sun.net.httpserver.HttpsExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's mobile site wap.taobao.com: log in over HTTPS (a wrong password makes
 * the next login of that account need a check code), the bought-item lists, an order's logistics
 * page and the pictures, from the accounts and orders of stubs/data/taobao.txt.
 */
public class Taobao implements StubServer.Service {

	private static final String SITE = "http://wap.taobao.com";
	/** Segments a to g of each digit, for the check-code picture. */
	private static final int[] SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

	private final Tracking tracking;
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** Each order's fields as in taobao.txt, its index being its id. */
	private final List<String[]> orders = new ArrayList<String[]>();
	private final Set<String> needCode = ConcurrentHashMap.newKeySet();
	/** Check codes by the session of their picture. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Logged-in accounts by cookie token, and the sid of each token. */
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, String> sids = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private volatile int lastPageSize;

	Taobao(Tracking tracking) {
		this.tracking = tracking;
		for (String line : StubServer.data("taobao.txt")) {
			String[] f = line.split("\t");
			if (f[0].equals("account"))
				passwords.put(f[1], f[2]);
			else
				orders.add(f);
		}
	}

	/** The check code shown in the picture of that session, or null. */
	public String codeFor(String sessionID) {
		return codes.get(sessionID);
	}

	/** The page size of the last order list asked for. */
	public int lastPageSize() {
		return lastPageSize;
	}

	@Override
	public void handle(StubServer.Request request) throws Exception {
		switch (request.path) {
		case "/login/login.htm":
			// The site takes passwords only over HTTPS.
			if (request.exchange instanceof HttpsExchange)
				login(request);
			else
				request.reply(403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
			break;
		case "/trade/bought_item_lists.htm":
			list(request);
			break;
		case "/trade/logistics.htm":
			logistics(request);
			break;
		case "/checkcode.htm":
			request.reply(200, "image/png", codePicture(codes.getOrDefault(request.param("sessionID"), "")));
			break;
		default:
			if (request.path.startsWith("/pic/")) {
				String[] order = order(request.path.replaceAll("\\D", ""));
				if (order != null) {
					request.reply(200, "image/png", picture(Integer.parseInt(order[7], 16)));
					break;
				}
			}
			page(request, "<p>页面不存在</p>");
		}
	}

	private void login(StubServer.Request request) throws IOException {
		String name = request.param("TPL_username");
		if (needCode.contains(name)) {
			String expected = codes.remove(request.param("wapCheckId"));
			if (expected == null || !expected.equalsIgnoreCase(request.param("TPL_checkcode"))) {
				String session = token();
				codes.put(session, String.valueOf(1000 + random.nextInt(9000)));
				page(request, "<form action=\"" + SITE + "/login/login.htm\"><p>请输入验证码</p><img alt=\"验证码\" src=\"" + SITE
						+ "/checkcode.htm?sessionID=" + session + "&t=" + System.nanoTime() + "\" /></form>");
				return;
			}
		}
		if (!request.param("TPL_password").equals(passwords.get(name))) {
			needCode.add(name);
			page(request, "<p>您输入的账户名和密码不匹配,请重新输入.</p>");
			return;
		}
		needCode.remove(name);
		String cookie = token();
		String sid = token();
		accounts.put(cookie, name);
		sids.put(cookie, sid);
		request.exchange.getResponseHeaders().add("Set-Cookie", "cookie2=" + cookie + "; Path=/");
		page(request, "<p>登录成功</p><a href=\"" + SITE + "/my_taobao.htm?sid=" + sid + "\">我的淘宝</a>");
	}

	/** The session token of the request's cookie, or "". */
	private static String session(StubServer.Request request) {
		Matcher m = Pattern.compile("cookie2=([^;\\s]+)").matcher(request.cookie());
		return m.find() ? m.group(1) : "";
	}

	private void list(StubServer.Request request) throws IOException {
		String account = accounts.get(session(request));
		if (account == null || !request.param("sid").equals(sids.get(session(request)))) {
			page(request, "<p>请先登录</p>");
			return;
		}
		lastPageSize = request.intParam("pageSize");
		StringBuilder list = new StringBuilder("<div class=\"detail list\">\n");
		int shown = 0;
		for (int id = 0; id < orders.size() && shown < lastPageSize; id++) {
			String[] o = orders.get(id);
			if (!o[1].equals(account) || !o[2].equals(request.param("boughtItemDateType")))
				continue;
			shown++;
			list.append("<div><img src=\"").append(SITE).append("/pic/").append(id).append(".png\" alt=\"\" /><br /> ").append(o[3])
					.append("<br />价格：<span class=\"oran\">").append(o[4]).append("</span> 卖家：<span class=\"oran\">")
					.append(o[5]).append("</span><br /> ").append(o[6]).append("<br /><a href=\"").append(SITE)
					.append("/trade/order.htm?id=").append(id).append("\">订单详情</a>");
			if (o.length > 9)
				list.append(" <br /> <a href=\"").append(SITE).append("/trade/logistics.htm?id=").append(id).append("\">查看物流信息</a>");
			list.append("</div>\n");
		}
		page(request, list.append("</div>").toString());
	}

	private void logistics(StubServer.Request request) throws IOException {
		String[] o = order(request.param("id"));
		if (o == null || o.length < 10 || !o[1].equals(accounts.get(session(request)))) {
			page(request, "<p>请先登录</p>");
			return;
		}
		StringBuilder detail = new StringBuilder("<div class=\"detail\">物流公司：").append(o[8]).append("<br />运单号码：")
				.append(o[9]).append("<br />");
		for (String[] e : tracking.events(o[9]))
			detail.append("<span class=\"oran\">").append(e[0].replace('-', '/')).append("</span>&nbsp;&nbsp;")
					.append(e[1]).append("<br />");
		page(request, detail.append("该信息由物流公司提供，如有疑问请咨询").append(o[8]).append("官网</div>").toString());
	}

	private String[] order(String id) {
		try {
			return orders.get(Integer.parseInt(id));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static void page(StubServer.Request request, String body) throws IOException {
		request.text("text/html", "<html><head><title>淘宝网</title></head><body>\n" + body + "\n</body></html>", StandardCharsets.UTF_8);
	}

	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		fill(image, 0, 0, 40, 40, rgb);
		return png(image);
	}

	/** The code's digits drawn as seven-segment figures, dark on white. */
	private static byte[] codePicture(String code) throws IOException {
		BufferedImage image = new BufferedImage(16 * code.length() + 4, 28, BufferedImage.TYPE_INT_RGB);
		fill(image, 0, 0, image.getWidth(), 28, 0xffffff);
		for (int i = 0; i < code.length(); i++) {
			int s = SEGMENTS[code.charAt(i) - '0'];
			int x = 4 + 16 * i;
			int[][] bars = { { x, 2, 10, 2 }, { x + 10, 2, 2, 12 }, { x + 10, 13, 2, 12 }, { x, 24, 12, 2 }, { x, 13, 2, 12 },
					{ x, 2, 2, 12 }, { x, 13, 12, 2 } };
			for (int b = 0; b < 7; b++)
				if ((s & (1 << b)) != 0)
					fill(image, bars[b][0], bars[b][1], bars[b][2], bars[b][3], 0x283593);
		}
		return png(image);
	}

	private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				image.setRGB(i, j, rgb);
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
