// Stand-in for the SMBCloud web service (SOAP 1.2 operation doAppRequset of APPWebService) that the app's
// ServiceCore calls: an HTTP server on 127.0.0.1 doing the work on in-memory state seeded from one data file
// (stubs/cloud/cloud-data.txt, or the file named by the system property smb.cloud.data).
package galnovik.odcc.smb.cloud;

import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import galnovik.odcc.smb.mode.SMBAPPCloud.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class CloudServer {

	private static final String PATH = "/SMBCloud/services/APPWebService";
	private static final String NS = "http://webservice.service.example";
	private static final Pattern PARAM = Pattern.compile("<(?:\\w+:)?gpbBase64[^>]*>([^<]*)<");

	static class User {
		String phone, password, username = "", nickname = "", idcard = "", email = "", company = "";
		IndustryEmun industry = IndustryEmun.ENGINEER;
		int sex, age, score, coin;
		byte[] icon = new byte[0];
	}

	static class Route {
		int id;
		String start, end, from, to;
		List<double[]> pts = new ArrayList<>();
	}

	static class Train {
		int id;
		Route route;
		long dep, arr;
		CarInfo car;
		boolean[] taken;
		byte[] pic;
	}

	static class Order {
		String phone;
		PassengerOrderInfo.Builder info;
	}

	static class Entry {
		String phone;
		CoinAccountInfos info;
	}

	/** A refused request: the return code and message for responseCommon. */
	static class Refuse extends RuntimeException {
		final ReturnCodeEnum code;

		Refuse(ReturnCodeEnum code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final long t0 = System.currentTimeMillis();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> pins = new HashMap<>();
	private final Map<Integer, Route> routes = new LinkedHashMap<>();
	private final Map<Integer, Train> trains = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Entry> ledger = new ArrayList<>();
	public final List<String> complaints = new ArrayList<>();
	private final Random random = new Random();
	private String version = "", appUrl = "", shareUrl = "";
	private int tripCoin, shareCoin, orderSeq;
	/** The latest release's versionCode: the appoint/ screens ask with "0.0." + versionCode, not the versionName. */
	private int versionCode;
	private HttpServer http;
	private ExecutorService pool;

	public static CloudServer start(int port) throws IOException {
		CloudServer s = new CloudServer();
		s.load(System.getProperty("smb.cloud.data", "stubs/cloud/cloud-data.txt"));
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext(PATH, s::handle);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		log("SMBCloud stand-in listening at " + s.url());
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String lastSmsPin(String phone) {
		return pins.get(phone);
	}

	/** Moves a train, with its orders, to depart the given minutes from now (for the trip's time rules). */
	public synchronized void departIn(int trainid, int minutes) {
		Train t = trains.get(trainid);
		long d = System.currentTimeMillis() + minutes * 60000L - t.dep;
		t.dep += d;
		t.arr += d;
		for (Order o : orders) {
			if (o.info.getTrainid() == trainid) {
				o.info.setDepartureDatetime(t.dep);
			}
		}
	}

	private static void log(String s) {
		System.out.println("[cloud] " + s);
	}

	private void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "user": {
					User u = new User();
					u.phone = f[1];
					u.password = f[2];
					u.username = f[3];
					u.nickname = f[4];
					u.idcard = f[5];
					u.email = f[6];
					u.company = f[7];
					u.industry = IndustryEmun.forNumber(n(f[8])) != null ? IndustryEmun.forNumber(n(f[8])) : u.industry;
					u.sex = n(f[9]);
					u.age = n(f[10]);
					u.score = n(f[11]);
					users.put(u.phone, u);
					credit(u, n(f[12]), "开户赠送");
					break;
				}
				case "route": {
					Route r = new Route();
					r.id = n(f[1]);
					r.start = f[2];
					r.end = f[3];
					r.from = f[4];
					r.to = f[5];
					for (String p : f[6].trim().split("\\s+")) {
						String[] ll = p.split(",");
						r.pts.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
					}
					routes.put(r.id, r);
					break;
				}
				case "train": {
					Train t = new Train();
					t.id = n(f[1]);
					t.route = routes.get(n(f[2]));
					t.dep = t0 + Long.parseLong(f[3]) * 60000L;
					t.arr = t.dep + Long.parseLong(f[4]) * 60000L;
					t.car = CarInfo.newBuilder().setCarid(f[5]).setCarNum(f[6]).setDriverName(f[7])
							.setDriverEvaluate(n(f[8])).build();
					t.taken = new boolean[n(f[9])];
					t.pic = png(Integer.parseInt(f[10].trim(), 16));
					trains.put(t.id, t);
					break;
				}
				case "version":
					version = f[1];
					appUrl = f[2];
					break;
				case "versioncode":
					versionCode = n(f[1]);
					break;
				case "coin":
					tripCoin = n(f[1]);
					shareCoin = n(f[2]);
					break;
				case "shareurl":
					shareUrl = f[1];
					break;
				default:
					throw new IOException("bad line in " + file + ": " + line);
			}
		}
	}

	/** A small solid-colour PNG standing for the driver's photo. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = PARAM.matcher(body);
			if (!"POST".equals(ex.getRequestMethod()) || !body.contains("doAppRequset") || !m.find()) {
				throw new IllegalArgumentException("expected doAppRequset with gpbBase64");
			}
			APPRequestCommandToCloud req = APPRequestCommandToCloud.parseFrom(Base64.getMimeDecoder().decode(m.group(1).trim()));
			CloudResponseCommandToAPP resp;
			synchronized (this) {
				resp = dispatch(req);
			}
			out = envelope("<ns:doAppRequsetResponse xmlns:ns=\"" + NS + "\"><ns:return>"
					+ Base64.getEncoder().encodeToString(resp.toByteArray()) + "</ns:return></ns:doAppRequsetResponse>");
		} catch (Exception e) {
			status = 500;
			out = envelope("<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
					+ "<soap:Text xml:lang=\"en\">" + String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;")
					+ "</soap:Text></soap:Reason></soap:Fault>");
		}
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private CloudResponseCommandToAPP dispatch(APPRequestCommandToCloud q) {
		CloudResponseCommandToAPP.Builder r = CloudResponseCommandToAPP.newBuilder();
		CloudCommonResponseCommandToAPP.Builder common = CloudCommonResponseCommandToAPP.newBuilder()
				.setRetcode(ReturnCodeEnum.SUCCESS).setRetmsg("成功");
		String token = q.getAppHeadRequest().getToken();
		User me = tokens.containsKey(token) ? users.get(tokens.get(token)) : null;
		APPRequestCommandEnum type = q.getAppHeadRequest().getAppRequestCommandType();
		log(type + (me != null ? " from " + me.phone : ""));
		try {
			switch (type) {
				case REQUEST_LOGIN: {
					User u = users.get(q.getLoginRequest().getUserid());
					if (u == null) {
						throw new Refuse(ReturnCodeEnum.PHONENUMBER_UNREGISTERED, "该手机号码未注册");
					} else if (!u.password.equals(q.getLoginRequest().getPassword())) {
						throw new Refuse(ReturnCodeEnum.FAILED, "用户名或密码错误");
					}
					String t = UUID.randomUUID().toString();
					tokens.put(t, u.phone);
					r.setLoginResponse(LoginResponseCommand.newBuilder().setToken(t).setUsername(u.username)
							.setNickname(u.nickname).setAge(u.age).setSex(SexEmun.forNumber(u.sex)).setIdcard(u.idcard)
							.setEmail(u.email).setCompany(u.company).setIndustry(u.industry)
							.setIcon(ByteString.copyFrom(u.icon)).setCoin(u.coin).setScore(u.score));
					break;
				}
				case REQUEST_LOGOUT:
					tokens.remove(token);
					break;
				case REQUEST_SEND_SMS_PIN: {
					String phone = q.getSendSmsPinRequest().getPhonenumber();
					TypeEnum kind = q.getSendSmsPinRequest().getType();
					if (!phone.matches("1\\d{10}")) {
						throw new Refuse(ReturnCodeEnum.INVALID_ID, "手机号码格式不正确");
					} else if (kind == TypeEnum.REGISTER && users.containsKey(phone)) {
						throw new Refuse(ReturnCodeEnum.PHONENUMBER_IS_EXIST, "该手机号码已注册");
					} else if (kind == TypeEnum.CHANGE_PASSWORD && !users.containsKey(phone)) {
						throw new Refuse(ReturnCodeEnum.PHONENUMBER_UNREGISTERED, "该手机号码未注册");
					}
					String pin = String.format("%06d", random.nextInt(1000000));
					pins.put(phone, pin);
					log("SMS to " + phone + ": 您的验证码是 " + pin);
					break;
				}
				case REQUEST_REGISTER: {
					RegisterRequestCommand g = q.getRegisterRequest();
					if (users.containsKey(g.getPhonenumber())) {
						throw new Refuse(ReturnCodeEnum.PHONENUMBER_IS_EXIST, "该手机号码已注册");
					}
					checkPin(g.getPhonenumber(), g.getPin(), ReturnCodeEnum.CHECK_CODE_ERR);
					User u = new User();
					u.phone = g.getPhonenumber();
					u.password = g.getPassword();
					u.username = u.phone;
					u.nickname = u.phone;
					users.put(u.phone, u);
					break;
				}
				case REQUEST_CHANGE_PASSWORD: {
					ChangePasswordRequestCommand c = q.getChangePasswordRequest();
					if (!users.containsKey(c.getPhonenumber())) {
						throw new Refuse(ReturnCodeEnum.FAILED, "该手机号码未注册");
					}
					checkPin(c.getPhonenumber(), c.getPin(), ReturnCodeEnum.FAILED);
					users.get(c.getPhonenumber()).password = c.getPassword();
					break;
				}
				case REQUEST_UPDATE_USER_INFO: {
					UpdateUserInfoRequestCommand u = q.getUpdateUserInfoRequest();
					need(me);
					me.company = u.getCompany();
					me.age = u.getAge();
					me.email = u.getEmail();
					me.icon = u.getIcon().toByteArray();
					me.idcard = u.getIdcard();
					me.industry = u.getIndustry();
					me.nickname = u.getNickname();
					me.sex = u.getSex().getNumber();
					me.username = u.getUsername();
					break;
				}
				case REQUEST_UPLOAD_USER_POSITION:
					log("user position " + q.getUploadUserPositonRequest().getUserlat() + "," + q.getUploadUserPositonRequest().getUserlng());
					break;
				case REQUEST_QUERY_ROUTE_INFO: {
					QueryRouteInfoResponseCommand.Builder b = QueryRouteInfoResponseCommand.newBuilder();
					for (Route rt : routes.values()) {
						RouteInfo.Builder ri = RouteInfo.newBuilder().setRouteID(rt.id).setStartStationName(rt.start)
								.setEndStationName(rt.end).setStartTime(today(rt.from)).setEndTime(today(rt.to));
						for (int i = 0; i < rt.pts.size(); i++) {
							ri.addPtInfo(PtInfo.newBuilder().setPtLat(rt.pts.get(i)[0]).setPtLng(rt.pts.get(i)[1])
									.setPtPrt(i == 0 ? PtPrtEnum.START : i == rt.pts.size() - 1 ? PtPrtEnum.END : PtPrtEnum.MIDDLE));
						}
						b.addRouteInfo(ri);
					}
					r.setQueryRouteInfoResponse(b);
					break;
				}
				case REQUEST_QUERY_AVAILABLE_TRAIN: {
					QueryAvailableTrainsResponseCommand.Builder b = QueryAvailableTrainsResponseCommand.newBuilder();
					Route rt = routes.get(q.getQueryAvailableTrainsRequest().getRouteID());
					if (rt == null) {
						throw new Refuse(ReturnCodeEnum.INVALID_ID, "线路不存在");
					}
					for (Train t : upcoming(rt)) {
						b.addTrainInfo(TrainInfo.newBuilder().setTrainid(t.id).setCarInfo(t.car).setDeparturetime(t.dep)
								.setArrivaltime(t.arr).setFreeseatcnt(free(t)));
					}
					r.setQueryAvailableTrainsResponse(b);
					break;
				}
				case REQUEST_QUERY_CAR_LOCATION: {
					need(me);
					r.setQueryCarLocationResponse(locate(train(q.getQueryCarLocationRequest().getTrainid())));
					break;
				}
				case REQUEST_QUERY_CAR_INFO: {
					Train t = train(q.getQueryCarInfoRequest().getTrainid());
					r.setQueryCarInfoResponse(QueryCarInfoResponseCommand.newBuilder().setDriverPic(ByteString.copyFrom(t.pic))
							.setDriverName(t.car.getDriverName()).setDriverEvaluate(t.car.getDriverEvaluate()).setCarNum(t.car.getCarNum()));
					break;
				}
				case REQUEST_APPOINT_BY_TIME: {
					need(me);
					Route rt = routes.get(q.getAppointByTimeRequest().getRouteID());
					if (rt == null) {
						throw new Refuse(ReturnCodeEnum.INVALID_ID, "线路不存在");
					}
					long at = q.getAppointByTimeRequest().getDepartureTime();
					Train pick = null;
					boolean any = false;
					for (Train t : upcoming(rt)) {
						if (at <= 0 || (t.dep >= at && t.dep < at + 30 * 60000L)) {
							any = true;
							if (free(t) > 0) {
								pick = t;
								break;
							}
						}
					}
					if (pick == null) {
						throw new Refuse(ReturnCodeEnum.FAILED, any ? "该时段车辆已无空余座位" : "该时段暂无车次，请选择其他时间");
					}
					r.setAppointByTimeResponse(AppointByTimeResponseCommand.newBuilder().setPassengerOrderInfo(book(me, pick)));
					break;
				}
				case REQUEST_APPOINT_BY_TRAIN: {
					need(me);
					Train t = train(q.getAppointByTrainRequest().getTrainid());
					if (t.dep <= System.currentTimeMillis()) {
						throw new Refuse(ReturnCodeEnum.FAILED, "该车次已发车");
					} else if (free(t) == 0) {
						throw new Refuse(ReturnCodeEnum.FAILED, "该车次已无空余座位");
					}
					r.setAppointByTrainResponse(AppointByTrainResponseCommand.newBuilder().setPassengerOrderInfo(book(me, t)));
					break;
				}
				case REQUEST_QUERY_ORDER: {
					QueryOrderResponseCommand.Builder b = QueryOrderResponseCommand.newBuilder();
					need(me);
					QueryOrderRequestCommand o = q.getQueryOrderRequest();
					List<Order> latestFirst = new ArrayList<>(orders);
					latestFirst.sort(Comparator.comparingLong((Order x) -> -x.info.getDepartureDatetime()));
					for (Order x : latestFirst) {
						if (x.phone.equals(me.phone) && (o.getQueryType() == queryTypeEnum.ORDER_ALL || x.info.getOrderno().equals(o.getOrderno()))) {
							b.addPassengerOrderInfo(x.info);
						}
					}
					if (b.getPassengerOrderInfoCount() == 0 && o.getQueryType() == queryTypeEnum.ORDER_ALL) {
						throw new Refuse(ReturnCodeEnum.FAILED, "暂无车票");
					}
					r.setQueryOrderResponse(b);
					break;
				}
				case REQUEST_CANCEL_ORDER: {
					Order o = order(need(me), q.getCancelOrderRequest().getOrderno(), OrderstatusEnum.BOOKED);
					o.info.setOrderstatus(OrderstatusEnum.UNCHECK);
					trains.get(o.info.getTrainid()).taken[o.info.getSeatno() - 1] = false;
					r.setCancelOrderResponse(CancelOrderResponseCommand.getDefaultInstance());
					break;
				}
				case REQUEST_USER_CHECK_IN:
					need(me);
					order(me, q.getUserCheckInRequest().getTrainid(), OrderstatusEnum.BOOKED).info.setOrderstatus(OrderstatusEnum.CHECKIN);
					r.setUserCheckInResponse(UserCheckInResponseCommand.getDefaultInstance());
					break;
				case REQUEST_USER_CHEAK_OUT:
					need(me);
					order(me, q.getUserCheckOutRequest().getTrainid(), OrderstatusEnum.CHECKIN).info.setOrderstatus(OrderstatusEnum.CHECKOUT);
					credit(me, tripCoin, "乘车奖励");
					r.setUserCheckOutResponse(UserCheckOutResponseCommand.getDefaultInstance());
					break;
				case REQUEST_OPEN_CAR_DOOR:
					// Nothing reaches a car here: the request is only logged, whereas the service
					// it imitates acts on the car's door.
					log("open the door of car " + train(q.getOpenCarDoorRequest().getTrainid()).car.getCarNum());
					break;
				case REQUEST_COMPARE_VERSION: {
					String ask = q.getCompareVersionRequest().getAppVersion();
					boolean older = ask.startsWith("0.0.") ? num(ask.substring(4)) < versionCode : older(ask, version);
					r.setCompareVersionResponse(CompareVersionResponseCommand.newBuilder()
							.setUpdateFlag(older ? UpdateFlagEnum.NEED : UpdateFlagEnum.NONEED).setAppUrl(appUrl).setAppVersion(version));
					break;
				}
				case REQUEST_COMPLAIN: {
					ComplainRequestCommand c = q.getComplainRequest();
					complaints.add(c.getOrderno() + "|" + c.getEvaluate() + "|" + c.getComplain());
					log("complaint: " + complaints.get(complaints.size() - 1));
					for (Order o : orders) {
						if (c.getEvaluate() > 0 && o.info.getOrderno().equals(c.getOrderno())) {
							o.info.setOrderEvaluate(c.getEvaluate());
						}
					}
					break;
				}
				case REQUEST_QUERY_COIN_ACCOUNT: {
					QueryCoinAccountResponseCommand.Builder b = QueryCoinAccountResponseCommand.newBuilder();
					need(me);
					QueryCoinAccountRequestCommand c = q.getQueryCoinAccountRequest();
					for (int i = ledger.size() - 1; i >= 0; i--) {
						Entry e = ledger.get(i);
						long at = e.info.getCoinTime();
						if (e.phone.equals(me.phone) && at >= c.getStartTime() && at <= c.getEndTime()) {
							b.addCoinAccountInfos(e.info);
						}
					}
					r.setQueryCoinAccountResponse(b);
					break;
				}
				case REQUEST_SHARE:
					credit(need(me), shareCoin, "分享奖励");
					r.setShareResponse(ShareResponseCommand.newBuilder().setCoin(shareCoin));
					break;
				case REQUEST_ASK_FOR_URL:
					r.setAskForURLResponse(AskForURLResponseCommand.newBuilder().setUrl(shareUrl));
					break;
				default:
					throw new Refuse(ReturnCodeEnum.FAILED, "不支持的请求");
			}
		} catch (Refuse e) {
			common.setRetcode(e.code).setRetmsg(e.getMessage());
		}
		return r.setResponseCommon(common).build();
	}

	private static User need(User me) {
		if (me == null) {
			throw new Refuse(ReturnCodeEnum.NOT_LOGIN, "未登录或登录已过期，请重新登录");
		}
		return me;
	}

	private void checkPin(String phone, String pin, ReturnCodeEnum code) {
		if (pin.isEmpty() || !pin.equals(pins.get(phone))) {
			throw new Refuse(code, "验证码错误");
		}
		pins.remove(phone);
	}

	private Train train(int id) {
		Train t = trains.get(id);
		if (t == null) {
			throw new Refuse(ReturnCodeEnum.FAILED, "车次不存在");
		}
		return t;
	}

	/** The user's order by number (a String) or by train id (an Integer), in the given state. */
	private Order order(User me, Object key, OrderstatusEnum state) {
		for (Order o : orders) {
			if (o.phone.equals(me.phone) && o.info.getOrderstatus() == state
					&& (key.equals(o.info.getOrderno()) || key.equals(o.info.getTrainid()))) {
				return o;
			}
		}
		throw new Refuse(ReturnCodeEnum.FAILED, "没有符合条件的订单");
	}

	/** The route's trains not yet departed, earliest first. */
	private List<Train> upcoming(Route rt) {
		List<Train> list = new ArrayList<>();
		for (Train t : trains.values()) {
			if (t.route == rt && t.dep > System.currentTimeMillis()) {
				list.add(t);
			}
		}
		list.sort((a, b) -> Long.compare(a.dep, b.dep));
		return list;
	}

	private static int free(Train t) {
		int n = 0;
		for (boolean b : t.taken) {
			n += b ? 0 : 1;
		}
		return n;
	}

	private PassengerOrderInfo book(User me, Train t) {
		int seat = 0;
		while (t.taken[seat]) {
			seat++;
		}
		t.taken[seat] = true;
		long now = System.currentTimeMillis();
		Order o = new Order();
		o.phone = me.phone;
		o.info = PassengerOrderInfo.newBuilder().setOrderno(String.format("SMB%tY%<tm%<td%04d", now, ++orderSeq))
				.setTrainid(t.id).setDepartureDatetime(t.dep).setOrderstatus(OrderstatusEnum.BOOKED)
				.setStationNameB(t.route.start).setStationNameE(t.route.end).setCarInfo(t.car).setSeatno(seat + 1)
				.setOrderCreatetime(now);
		orders.add(o);
		log("order " + o.info.getOrderno() + " for " + me.phone + ": train " + t.id + " seat " + (seat + 1));
		return o.info.build();
	}

	private void credit(User u, int value, String content) {
		u.coin += value;
		Entry e = new Entry();
		e.phone = u.phone;
		e.info = CoinAccountInfos.newBuilder().setContent(content).setCoinTime(System.currentTimeMillis())
				.setRemaining(u.coin).setUpLowFlag(0).setValue(value).build();
		ledger.add(e);
	}

	/** Where the car is now: along the route's points, in proportion to the time since departure. */
	private static QueryCarLocationResponseCommand locate(Train t) {
		// No car reports a position here; the point is computed from the clock, unlike the service
		// it imitates. f is the share of the trip time gone, clamped to 0..1, and d = f × the
		// total length of the legs. The loop then walks leg by leg, and k is the fraction of the
		// reached leg. For example, legs of length 1 and 3 give a total of 4, so halfway through
		// the trip d = 2. The loop takes away the first leg (d = 1, i = 1), and k = 1/3 of the
		// second leg.
		List<double[]> p = t.route.pts;
		double f = Math.max(0, Math.min(1, (System.currentTimeMillis() - t.dep) / (double) (t.arr - t.dep)));
		double[] len = new double[p.size() - 1];
		double total = 0;
		for (int i = 0; i < len.length; i++) {
			len[i] = Math.hypot(p.get(i + 1)[0] - p.get(i)[0], p.get(i + 1)[1] - p.get(i)[1]);
			total += len[i];
		}
		double d = f * total;
		int i = 0;
		while (i < len.length - 1 && d > len[i]) {
			d -= len[i++];
		}
		double k = len[i] == 0 ? 0 : Math.min(1, d / len[i]);
		double[] a = p.get(i), b = p.get(i + 1);
		double lat = a[0] + (b[0] - a[0]) * k;
		double heading = Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(lat)), b[0] - a[0]));
		return QueryCarLocationResponseCommand.newBuilder().setCarlat(lat).setCarlng(a[1] + (b[1] - a[1]) * k)
				.setDirection((heading + 360) % 360).build();
	}

	private static long today(String hhmm) {
		return LocalDate.now().atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** True when dotted version a is lower than b (1.9 < 1.10). */
	private static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
			if (u != v) {
				return u < v;
			}
		}
		return false;
	}

	private static int n(String s) {
		return Integer.parseInt(s.trim());
	}

	private static int num(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}
}
