// A small stand-in for the app's weather server, for running and testing here; not the real service.
// Run: java stubs/WeatherServer.java PORT [CITY_FILE]  (CITY_FILE defaults to src/main/res/raw/miui_city)
// The app reaches it through the JVM proxy setting, so requests come in proxy form
// (GET http://host/weather.api.php?city=ID or GET http://host/data/ID.html); the host is ignored.
// Every answer is computed from the city code and today's date (the JVM's default time zone,
// as the app on the same machine reads it); nothing is canned.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final String[] WEATHER = {"晴", "多云", "阴", "雾", "特大暴雨", "大暴雨", "暴雨", "雷阵雨", "大雨", "阵雨", "中雨", "小雨",
		"雨夹雪", "暴雪", "大雪", "中雪", "小雪", "阵雪", "沙尘暴", "强沙尘暴", "扬沙", "浮尘", "冰雹"};
	static final String[] WIND_DIR = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
	// rough annual mean temperature by province code PP (01..34)
	static final int[] MEAN = {12, 16, 13, 18, 4, 5, 8, 6, 13, 10, 13, 9, 4, 8, 6, 8, 9, 15, 16, 17, 17, 16, 20, 18, 17, 15, 16, 22, 16, 21, 25, 23, 23, 23};
	static final Pattern DATA_PATH = Pattern.compile("/data/(\\d+)\\.html");
	static final Map<String, String> CITIES = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path file = Path.of(args.length > 1 ? args[1] : "src/main/res/raw/miui_city");
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] col = line.split("\t");
			if (!line.startsWith("#") && col.length > 1) CITIES.put(col[0].trim(), col[1].trim());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WeatherServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("WeatherServer listening on " + port);
	}

	static void handle(HttpExchange ex) {
		try {
			// a proxy-form request keeps its absolute URI here; route on path and query only
			URI uri = ex.getRequestURI();
			String path = uri.getPath(), code = null;
			Matcher m = DATA_PATH.matcher(path == null ? "" : path);
			if (m.matches()) code = m.group(1);
			else if ("/weather.api.php".equals(path) && uri.getQuery() != null)
				for (String p : uri.getQuery().split("&")) if (p.startsWith("city=")) code = p.substring(5);
			if (!"GET".equals(ex.getRequestMethod()) || code == null || !CITIES.containsKey(code)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = json(code).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static long hash(String code, long day, int salt) {
		long h = code.hashCode() * 0x9E3779B97F4A7C15L + day * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L;
		h ^= h >>> 31; h *= 0xBF58476D1CE4E5B9L; h ^= h >>> 29;
		return h & Long.MAX_VALUE;
	}

	static double dayMean(String code, LocalDate d) {
		int pp = Integer.parseInt(code.substring(3, 5));
		int mean = MEAN[Math.max(1, Math.min(34, pp)) - 1];
		return mean - (25 - 0.8 * mean) * Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
	}

	// one weather index for (code, day, salt): mostly fair or light rain, rain and snow swapped by season
	static int pick(String code, LocalDate d, int salt) {
		long h = hash(code, d.toEpochDay(), salt);
		int r = (int) (h % 100), i = r < 28 ? 0 : r < 48 ? 1 : r < 60 ? 2 : r < 78 ? 7 + (int) (h / 100 % 5) : 3 + (int) (h / 100 % 20);
		double t = dayMean(code, d);
		if (t > 6 && i >= 12 && i <= 17) i -= 6;
		if (t < -2 && i >= 4 && i <= 11) i = i < 6 ? 13 : i + 6;
		return i;
	}

	static boolean wet(int i) { return (i >= 4 && i <= 17) || i == 22; }

	static boolean dust(int i) { return i >= 18 && i <= 21; }

	static String hm(double minutes) { return String.format("%02d:%02d", (int) minutes / 60, (int) minutes % 60); }

	static String sun(String code, LocalDate d, boolean rise) {
		double c = Math.cos(2 * Math.PI * (d.getDayOfYear() + 10) / 365.0), j = Math.floorMod(code.hashCode(), 20);
		return hm(rise ? 390 + 60 * c + j : 1080 - 75 * c + j);
	}

	static String json(String code) {
		LocalDate today = LocalDate.now(ZONE);
		LocalTime now = LocalTime.now(ZONE);
		String dateY = today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日";
		Map<String, String> w = new LinkedHashMap<>();
		w.put("city", CITIES.get(code));
		w.put("cityid", code);
		w.put("date_y", dateY);
		w.put("week", "星期" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1));
		int[] hi = new int[6], lo = new int[6], first = new int[6], second = new int[6];
		for (int k = 0; k < 6; k++) {
			LocalDate d = today.plusDays(k);
			long h = hash(code, d.toEpochDay(), 7);
			int a = pick(code, d, 1), b = pick(code, d, 2);
			first[k] = a;
			second[k] = h % 3 == 0 ? b : a;
			w.put("weather" + (k + 1), a != second[k] ? WEATHER[a] + "转" + WEATHER[b] : WEATHER[a]);
			double t = dayMean(code, d) + (int) (h / 3 % 5) - 2;
			int range = a == 0 ? 11 : a == 1 ? 8 : wet(a) || a == 2 || a == 3 ? 5 : 7;
			hi[k] = (int) Math.round(t + range / 2.0 - (wet(a) ? 2 : 0));
			lo[k] = hi[k] - range + (int) (h / 15 % 3);
			w.put("temp" + (k + 1), hi[k] + "℃~" + lo[k] + "℃");
		}
		for (int k = 0; k < 6; k++) {
			long h = hash(code, today.plusDays(k).toEpochDay(), 9);
			int f = (int) (h % 5);
			w.put("wind" + (k + 1), f == 0 ? "微风" : WIND_DIR[(int) (h / 5 % 8)] + f + "-" + (f + 1) + "级");
		}
		double part = Math.max(0, Math.sin(Math.PI * (now.toSecondOfDay() / 3600.0 - 5) / 14));
		w.put("sktq", String.format(Locale.ROOT, "%.1f", lo[0] + 0.3 + (hi[0] - lo[0] - 0.6) * part));
		w.put("sktime", hm(now.toSecondOfDay() / 60));
		w.put("pubtime", dateY + " 08:00");
		w.put("jrrc", sun(code, today, true));
		w.put("jrrl", sun(code, today, false));
		w.put("mrrc", sun(code, today.plusDays(1), true));
		w.put("mrrl", sun(code, today.plusDays(1), false));
		int a = first[0], hT = hi[0], lT = lo[0];
		boolean bad = wet(a) || dust(a), sunny = a == 0;
		w.put("index_comfort", hT >= 18 && hT <= 26 ? "舒适" : hT >= 12 && hT <= 30 ? "较舒适" : hT >= 3 && hT <= 34 ? "较不舒适" : "很不舒适");
		w.put("index_uv", sunny ? (hT > 28 ? "很强" : hT > 20 ? "强" : hT > 8 ? "中等" : "弱") : a == 1 ? "弱" : "最弱");
		w.put("index_air", dust(a) ? "较差" : a == 3 || a == 2 ? "中等" : "良好");
		w.put("index_wcar", bad ? "不宜" : wet(first[1]) ? "较不宜" : a == 2 || a == 3 ? "较适宜" : "适宜");
		w.put("index_umb", wet(a) || wet(second[0]) ? "带伞" : "不带伞");
		int cold = (lT < -5 ? 2 : lT < 5 ? 1 : 0) + (hT - lT >= 10 ? 1 : 0);
		w.put("index_cold", new String[] {"少发", "较易发", "易发", "极易发"}[cold]);
		w.put("index_hung", bad ? "不宜" : a >= 2 ? "不太适宜" : a == 1 ? "基本适宜" : "适宜");
		w.put("index_msport", bad ? "不宜" : a == 3 || lT < -5 ? "较不宜" : lT < 5 ? "较适宜" : "适宜");
		w.put("index_sport", (a >= 4 && a <= 6) || a == 13 || a == 19 || a == 22 || hT > 35 ? "不宜" : bad ? "较不宜" : hT < 0 || hT > 30 ? "较适宜" : "适宜");
		StringBuilder sb = new StringBuilder("{\"weatherinfo\":{");
		for (Map.Entry<String, String> e : w.entrySet())
			sb.append('"').append(e.getKey()).append("\":\"").append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append("\",");
		sb.setLength(sb.length() - 1);
		return sb.append("}}").toString();
	}
}
