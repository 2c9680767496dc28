package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * In-memory state of the stand-in backend (see StubServer): users and their settings, friend
 * states, moments with comments, emotions and viewers, places and check-ins, activities, stored
 * pictures, system covers, a music catalogue, recommended apps, verification codes, sent mail and
 * update info. Commands works on it while holding its monitor; tests may read and set it the
 * same way.
 */
public final class Store {
	/** Host the replies name (@ip) for pictures; the proxy settings send it to this server. */
	public static final String PIC_HOST = "pic.example";
	/** Sync targets the client knows by id: 1 sina, 2 tencent, 5 renren, 8 douban. */
	public static final String[][] SYNC_TARGETS = { { "1", "sina" }, { "2", "tencent" }, { "5", "renren" }, { "8", "douban" } };
	/** Settings switches: cs automatic location (0/1), then the notification ways (0-3). */
	public static final String[] SETTING_KEYS = { "cs", "afs", "ffs", "mts", "mps", "es" };

	public static final class User {
		public String uid, email, password, name, phone = "", birthday = "", sex = "2", photo = "", cover = "";
		public int tps = 1;
		public long regTime;
		public double[] location;
		public final Map<String, String> settings = new HashMap<>();
		/** Sync target id to its authorisation state ("1" authorised, "0" not). */
		public final Map<String, String> weibo = new HashMap<>();
		public byte[] contactsZip;
		/** Backed-up contacts: name, phone, email. */
		public final List<String[]> contacts = new ArrayList<>();
		public final List<Map<String, String>> stats = new ArrayList<>();
	}

	public static final class Moment {
		public long id, time, md;
		public String uid, text = "", headline = "", photo, musicUrl, musicIcon;
		/** Content type 1 photo, 2 people, 3 place, 4 music, 5 thought, 6 asleep, 7 awake. */
		public int ctp, pw, ph;
		/** Posted private: only the owner and friends see it. */
		public boolean priv;
		public Place place;
		/** cloc as sent: j, w, b. */
		public String[] loc;
		/** Tagged people: name, uid, phone, email. */
		public final List<String[]> people = new ArrayList<>();
		public final List<String> syncedTo = new ArrayList<>();
		public final List<Comment> comments = new ArrayList<>();
		/** By uid: one emotion per user. */
		public final LinkedHashMap<String, Emotion> emotions = new LinkedHashMap<>();
		/** Viewer uid to the time the viewer first opened the moment. */
		public final LinkedHashMap<String, Long> seen = new LinkedHashMap<>();
	}

	public record Comment(long id, String uid, String text, long time, String[] loc) {
	}

	public record Emotion(long id, String uid, int exp, long time) {
	}

	public record Checkin(String uid, long momentId, long time) {
	}

	/** What happened to user `to`: type 1 comment, 2 friend request, 3 tagged, 5 emotion, 6 request accepted. */
	public static final class Activity {
		public long id, momentId, time;
		public String to, from, text;
		public int type, exp;
		public boolean read;
	}

	public static final class Place {
		public long id;
		public String name, address, category, code, phone;
		public double j, w;
		public int views;
		public final List<Checkin> checkins = new ArrayList<>();
	}

	public record Cover(String cid, String name, int tps) {
	}

	public record Track(String sid, String song, String singer, String album, String file, String icon, int plays) {
	}

	public record App(String title, String desc, String pkg, String icon, String url, String downloads, String size) {
	}

	public record AppCategory(String id, String name, List<App> apps) {
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** Signed-in uid to the time of its last request. */
	public final Map<String, Long> sessions = new HashMap<>();
	/** relations.get(a).get(b): 0 friends, 1 a asked b, 2 b asked a; missing means 3 (none). */
	public final Map<String, LinkedHashMap<String, Integer>> relations = new HashMap<>();
	public final TreeMap<Long, Moment> moments = new TreeMap<>();
	public final Map<Long, Place> places = new LinkedHashMap<>();
	public final List<Activity> activities = new ArrayList<>();
	public final Map<String, byte[]> pictures = new HashMap<>();
	public final List<Cover> covers = new ArrayList<>();
	public final List<Track> tracks = new ArrayList<>();
	public final List<AppCategory> appCategories = new ArrayList<>();
	/** Phone (digits only) to the verification code last sent to it. */
	public final Map<String, String> codes = new HashMap<>();
	/** Messages the server sent: recipient, text. */
	public final List<String[]> outbox = new ArrayList<>();
	/** Activation reports (jh): uid and the device fields. */
	public final List<Map<String, String>> activations = new ArrayList<>();
	/** Invitations: inviter uid, name, email, phone. */
	public final List<String[]> invitations = new ArrayList<>();
	/** Version offered to clients; a client whose c1 is older is told to update. */
	public String currentVersion = "1.0";
	public String updateUrl = "http://web.socialapp.example/download/app.apk";
	public final List<String> updateNotes = new ArrayList<>(List.of("New version with fixes."));

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private long seq = 1000;
	private final Random random = new Random();

	public Store() {
		int[] colors = { 0x3b6ea5, 0xc0504d, 0x9bbb59, 0x8064a2, 0xf79646, 0x4bacc6 };
		for (int i = 0; i < colors.length; i++) {
			covers.add(new Cover(String.valueOf(i + 1), "syscover" + (i + 1), i + 1));
			pictures.put("syscover" + (i + 1), image(colors[i], 480, 480, "jpg"));
		}
		String[] places = { "Central Park Cafe|12 Park Road|cafe|1|010-5550101|116.4040|39.9150",
				"Golden Noodle House|8 Market Street|Food|2|010-5550102|116.4100|39.9120",
				"Star Cinema|200 Broad Avenue|movie_theater|3|010-5550103|116.3950|39.9080",
				"Riverside Restaurant|3 River Walk|restaurant|4|010-5550104|116.4200|39.9200",
				"City Mall|1 Center Plaza|shopping_mall|5|010-5550105|116.4000|39.9000",
				"Harbour Coffee|45 Dock Lane|cafe|1|020-5550106|121.4900|31.2400" };
		for (String line : places) {
			String[] p = line.split("\\|");
			addPlace(p[0], p[1], p[2], p[3], p[4], Double.parseDouble(p[5]), Double.parseDouble(p[6]));
		}
		String[] music = { "Morning Light|The Wanderers|Open Roads", "City Rain|Luna Park|Night Lines",
				"Paper Boats|The Wanderers|Open Roads", "Slow Dance|Mira Stone|Velvet", "Blue Hour|Luna Park|Night Lines",
				"Summer Road|Kite Flyers|Coastline", "Northern Star|Mira Stone|Velvet", "Quiet Harbour|Kite Flyers|Coastline",
				"Falling Leaves|Old Oak|Seasons", "First Snow|Old Oak|Seasons" };
		for (int i = 0; i < music.length; i++) {
			String[] t = music[i].split("\\|");
			tracks.add(new Track(String.valueOf(i + 1), t[0], t[1], t[2], "track" + (i + 1) + ".m4a", "album" + (i / 2 + 1), 100 - i * 7));
			pictures.putIfAbsent("album" + (i / 2 + 1), image(colors[i / 2], 100, 100, "jpg"));
		}
		String[] apps = { "1|Tools", "Pocket Notes|Notes that follow you|com.example.notes",
				"Snap Scanner|Scan papers to PDF|com.example.scanner", "2|Games",
				"Block Drop|Classic falling blocks|com.example.blocks", "Word Hunt|Find the hidden words|com.example.words" };
		for (String line : apps) {
			String[] a = line.split("\\|");
			if (a.length == 2) {
				appCategories.add(new AppCategory(a[0], a[1], new ArrayList<>()));
				continue;
			}
			String icon = "appicon" + nextId();
			pictures.put(icon, image(colors[pictures.size() % colors.length], 72, 72, "png"));
			appCategories.get(appCategories.size() - 1).apps().add(new App(a[0], a[1], a[2], icon,
					"http://web.socialapp.example/apps/" + a[2] + ".apk", String.valueOf(1000 + random.nextInt(9000)),
					(1 + random.nextInt(9)) + "MB"));
		}
	}

	public synchronized long nextId() {
		return ++seq;
	}

	/** Keeps an uploaded picture under a new name and returns the name. */
	public synchronized String putPicture(byte[] data) {
		String name = "pic" + nextId();
		pictures.put(name, data);
		return name;
	}

	/** The verification code last sent to this phone, or null; for tests. */
	public synchronized String codeFor(String phone) {
		return codes.get(digits(phone));
	}

	public synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(digits(phone), code);
		outbox.add(new String[] { phone, "Your verification code is " + code });
		return code;
	}

	public synchronized User userByEmail(String email) {
		for (User u : users.values())
			if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users.values())
			if (!digits(phone).isEmpty() && digits(u.phone).equals(digits(phone))) return u;
		return null;
	}

	/** Friend state of b as a sees it: 0 friends, 1 a asked b, 2 b asked a, 3 none. */
	public synchronized int fs(String a, String b) {
		if (a == null || b == null) return 3;
		Map<String, Integer> m = relations.get(a);
		return a.equals(b) ? 0 : m == null || !m.containsKey(b) ? 3 : m.get(b);
	}

	/** Sets the state both ways: b's view is the mirror of a's (1 and 2 swap). */
	public synchronized void setFs(String a, String b, int state) {
		put(a, b, state);
		put(b, a, state == 1 ? 2 : state == 2 ? 1 : state);
	}

	private void put(String a, String b, int state) {
		LinkedHashMap<String, Integer> m = relations.computeIfAbsent(a, k -> new LinkedHashMap<>());
		m.remove(b);
		if (state != 3) m.put(b, state);
	}

	/** Uids with the given state as uid sees them, oldest first. */
	public synchronized List<String> related(String uid, int state) {
		List<String> out = new ArrayList<>();
		relations.getOrDefault(uid, new LinkedHashMap<>()).forEach((k, v) -> {
			if (v == state) out.add(k);
		});
		return out;
	}

	/** Whether viewer (null when signed out) may see the moment. */
	public synchronized boolean canSee(String viewer, Moment m) {
		return !m.priv || m.uid.equals(viewer) || fs(viewer, m.uid) == 0;
	}

	public synchronized Place addPlace(String name, String address, String category, String code, String phone, double j, double w) {
		Place p = new Place();
		p.id = nextId();
		p.name = name;
		p.address = address;
		p.category = category;
		p.code = code;
		p.phone = phone;
		p.j = j;
		p.w = w;
		places.put(p.id, p);
		return p;
	}

	public static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** True when version a is newer than b, comparing the numbers in them part by part. */
	public static boolean newer(String a, String b) {
		if (digits(b).isEmpty()) return false;
		String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}

	/** A solid-colour picture in the given ImageIO format ("jpg" or "png"). */
	public static byte[] image(int rgb, int w, int h, String format) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
