package stubs;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.Store.Activity;
import stubs.Store.App;
import stubs.Store.AppCategory;
import stubs.Store.Checkin;
import stubs.Store.Comment;
import stubs.Store.Cover;
import stubs.Store.Emotion;
import stubs.Store.Moment;
import stubs.Store.Place;
import stubs.Store.Track;
import stubs.Store.User;

/**
 * The stand-in backend's commands: one method per request key <k> of the client's protocol
 * (/work/shared/PROTOCOL.md), working on the in-memory Store. Replies are compact XML in the
 * client's envelope <c><srsh><r3/><s3/><s4/></srsh>…</c>: s3 and s4 "OK" on success; on a
 * refusal s3 "ERR", r3 "MESSGAE" and the message in s4 (logon: s4 ERR:02 or ERR:03).
 */
final class Commands {
	private static final String PIC = Store.PIC_HOST;
	private final Store s;

	Commands(Store s) {
		this.s = s;
	}

	/** A request refused with a message for the user. */
	static final class Fail extends RuntimeException {
		final String r3;

		Fail(String message) {
			this("MESSGAE", message);
		}

		Fail(String r3, String message) {
			super(message);
			this.r3 = r3;
		}
	}

	/** Answers one request: the XML body and its uploaded files, by form name and by file name. */
	String handle(byte[] xml, Map<String, byte[]> files) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Req q = new Req(doc.getDocumentElement(), files);
		synchronized (s) {
			Xml x = new Xml();
			try {
				run(q, x);
				return envelope("", "OK", "OK", x);
			} catch (Fail e) {
				return envelope(e.r3, "ERR", e.getMessage(), new Xml());
			}
		}
	}

	private static String envelope(String r3, String s3, String s4, Xml body) {
		Xml x = new Xml().raw("<?xml version=\"1.0\" encoding=\"utf-8\"?>").open("c").open("srsh");
		x.el("r3", r3).el("s3", s3).el("s4", s4).close("srsh").raw(body.toString());
		return x.close("c").toString();
	}

	private void run(Req q, Xml x) {
		switch (q.k) {
		case "logon" -> logon(q, x);
		case "reg" -> reg(q, x);
		case "cover" -> cover(q, x);
		case "upcovsys", "upcov", "uppho" -> changePicture(q, x);
		case "seting" -> settings(x, me(q));
		case "setup" -> setup(q, x);
		case "friends" -> friends(q, x);
		case "commonfriends" -> commonFriends(q, x);
		case "delfriend" -> delFriend(q, x);
		case "addreco2" -> recommend(q, x);
		case "addcontrols" -> contactUsers(q, x);
		case "addf" -> profile(q, x);
		case "addfcommit" -> friendRequest(q, x);
		case "backup" -> backup(q);
		case "forpass" -> resetPassword(q);
		case "sendemail" -> sendEmail(q);
		case "sendcode" -> sendCode(q);
		case "invitation" -> invite(q);
		case "checkupd" -> update(q, x);
		case "wblt" -> syncTargets(q, x);
		case "tj" -> statistics(q);
		case "jh" -> activate(q);
		case "uplcloc" -> uploadPlace(q);
		case "lstmap", "sermap", "addmap" -> places(q, x);
		case "hom", "path", "index" -> feed(q, x);
		case "homdiff", "pathdiff" -> diff(q, x);
		case "pre" -> detail(q, x);
		case "explog" -> seenBy(q, x);
		case "comment" -> comment(q, x);
		case "delpost" -> deleteComment(q);
		case "delhom" -> deleteMoment(q);
		case "detloc" -> placeDetail(q, x);
		case "signinlist" -> placeVisitors(q, x);
		case "vldfriend" -> validFriend(q, x);
		case "1", "2", "3", "4", "5", "6", "7" -> share(q);
		case "act" -> activities(q, x);
		case "recmusic", "schmusic" -> music(q, x);
		case "rmd" -> apps(q, x);
		default -> throw new Fail("Unknown request " + q.k);
		}
	}

	// ---------------------------------------------------------------- account

	private void logon(Req q, Xml x) {
		User u = s.userByEmail(q.f("em"));
		if (u == null)
			throw new Fail("", "ERR:02");
		if (!u.password.equals(unb64(q.f("p1"))))
			throw new Fail("", "ERR:03");
		s.sessions.put(u.uid, System.currentTimeMillis());
		x.el("uid", u.uid).el("ni", b64(u.name)).el("bi", u.birthday).el("sex", u.sex).el("em", u.email);
		pictures(x, u);
		x.el("mo", u.phone).el("tps", u.tps);
		update(q, x);
	}

	/** Update info for logon and checkupd; upd and des only when a newer version than c1 exists. */
	private void update(Req q, Xml x) {
		x.el("ver", s.currentVersion).el("url", s.updateUrl);
		if (Store.newer(s.currentVersion, q.c1)) {
			x.el("upd", 1);
			for (String d : s.updateNotes)
				x.el("des", d);
		}
	}

	private void reg(Req q, Xml x) {
		String em = q.f("em", ""), name = unb64(q.f("ni")), password = unb64(q.f("p1"));
		if (em.isEmpty() || name.isEmpty() || password.isEmpty())
			throw new Fail("Name, email and password are required");
		if (!em.contains("@"))
			throw new Fail("The email address is not valid");
		if (s.userByEmail(em) != null)
			throw new Fail("This email is already registered");
		User u = new User();
		u.uid = String.valueOf(s.nextId());
		u.email = em;
		u.name = name;
		u.password = password;
		u.phone = q.f("e1", "");
		u.sex = q.f("sex", "2");
		u.birthday = q.f("bi", "");
		u.regTime = System.currentTimeMillis();
		for (String k : Store.SETTING_KEYS)
			u.settings.put(k, "1");
		byte[] photo = q.file("pho"), cover = q.file("cov");
		Cover c = sysCover(q.f("cid"));
		if (photo != null)
			u.photo = s.putPicture(photo);
		if (cover != null)
			u.cover = s.putPicture(cover);
		else if (c != null)
			u.cover = c.name;
		if (c != null)
			u.tps = c.tps;
		u.location = q.loc();
		s.users.put(u.uid, u);
		s.sessions.put(u.uid, u.regTime);
		x.el("ni", b64(u.name)).el("uid", u.uid).el("bi", u.birthday).el("sex", u.sex).el("tps", u.tps).el("em", u.email)
				.el("mo", u.phone);
	}

	private void cover(Req q, Xml x) {
		int n = s.covers.size(), k1 = Math.max(0, q.i("k1", 0)), g1 = Math.max(1, q.i("g1", 1));
		x.el("k1", k1).el("l1", n);
		for (int i = 0; i < Math.min(g1, n); i++) {
			Cover c = s.covers.get((k1 + i) % n);
			x.open("v").el("cid", c.cid).el("ns", c.name, "ip", PIC).el("tps", c.tps).close("v");
		}
	}

	private Cover sysCover(String cid) {
		for (Cover c : s.covers)
			if (c.cid.equals(cid))
				return c;
		return null;
	}

	/** upcovsys (a system cover by cid), upcov (an uploaded cover) and uppho (an uploaded photo). */
	private void changePicture(Req q, Xml x) {
		User u = me(q);
		if (q.k.equals("upcovsys")) {
			Cover c = sysCover(q.f("cid"));
			if (c == null)
				throw new Fail("Unknown cover");
			u.cover = c.name;
			u.tps = c.tps;
		} else {
			byte[] data = q.file(q.k.equals("upcov") ? "cov" : "pho");
			if (data == null)
				throw new Fail("The picture is missing");
			if (q.k.equals("upcov"))
				u.cover = s.putPicture(data);
			else
				u.photo = s.putPicture(data);
		}
		x.el("uid", u.uid).el("ni", b64(u.name)).el("bi", u.birthday).el("sex", u.sex).el("em", u.email);
		pictures(x, u);
		if (!q.k.equals("uppho"))
			x.el("tps", u.tps);
	}

	private void settings(Xml x, User u) {
		x.el("cs", u.city).el("uid", u.uid).el("ni", b64(u.name)).el("bi", u.birthday).el("sex", u.sex).el("mo", u.phone);
		for (String k : Store.SETTING_KEYS)
			x.el(k, u.settings.get(k));
		pictures(x, u);
	}

	private void setup(Req q, Xml x) {
		User u = me(q);
		String mo = q.f("mo");
		if (mo != null && !mo.trim().isEmpty()) {
			User other = s.userByPhone(mo);
			if (other != null && other != u)
				throw new Fail("This phone number is used by another account");
		}
		if (q.f("ni") != null) {
			if (unb64(q.f("ni")).trim().isEmpty())
				throw new Fail("The name cannot be empty");
			u.name = unb64(q.f("ni"));
		}
		if (mo != null)
			u.phone = mo.trim();
		u.city = q.f("cs", u.city);
		u.birthday = q.f("bi", u.birthday);
		for (String k : Store.SETTING_KEYS)
			u.settings.put(k, q.f(k, u.settings.get(k)));
		settings(x, u);
	}

	private void resetPassword(Req q) {
		String mo = q.f("mo", ""), code = s.codeFor(mo);
		if (code == null || !code.equals(q.f("no", "")))
			throw new Fail("The verification code is wrong");
		User u = s.userByPhone(mo);
		String np = unb64(q.f("np"));
		if (u == null)
			throw new Fail("No account uses this phone number");
		if (np.isEmpty())
			throw new Fail("The new password cannot be empty");
		u.password = np;
		s.codes.remove(Store.digits(mo));
	}

	private void sendEmail(Req q) {
		User u = s.userByEmail(q.f("em"));
		if (u == null)
			throw new Fail("No account uses this email");
		s.outbox.add(new String[] { u.email, "Reset your password: http://web.socialapp.example/reset?t=" + s.nextId() });
	}

	private void sendCode(Req q) {
		String mo = q.f("mo", "");
		if (s.userByPhone(mo) == null)
			throw new Fail("No account uses this phone number");
		s.newCode(mo);
	}

	private void invite(Req q) {
		User u = me(q);
		String em = q.f("em", ""), mo = q.f("mo", "");
		if (em.isEmpty() && mo.isEmpty())
			throw new Fail("Give an email address or a phone number");
		User known = !em.isEmpty() ? s.userByEmail(em) : s.userByPhone(mo);
		if (known != null)
			throw new Fail(known.name + " is already a member");
		s.invitations.add(new String[] { u.uid, q.f("ni", ""), em, mo });
		s.outbox.add(new String[] { em.isEmpty() ? mo : em, u.name + " invites you to join" });
	}

	private void syncTargets(Req q, Xml x) {
		User u = me(q);
		for (String[] t : Store.SYNC_TARGETS)
			x.open("v").el("id", t[0]).el("oa", u.weibo.getOrDefault(t[0], "0"))
					.el("url", "http://web.socialapp.example/oauth/" + t[1] + "?uid=" + u.uid).close("v");
	}

	private void statistics(Req q) {
		User u = me(q);
		Map<String, String> counters = new LinkedHashMap<>();
		for (Node n = q.root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e && !List.of("srqh", "k", "v").contains(e.getTagName()))
				counters.put(e.getTagName(), e.getTextContent());
		Element v = q.child("v");
		for (Element l : Req.children(v, "lomoc"))
			counters.put("lomo" + l.getAttribute("id"), l.getTextContent());
		u.stats.add(counters);
	}

	private void activate(Req q) {
		Map<String, String> a = new LinkedHashMap<>();
		a.put("uid", q.ui);
		for (String k : new String[] { "pcode", "qcode", "ide", "imsi", "imei", "osver" })
			a.put(k, q.f(k, ""));
		s.activations.add(a);
	}

	private void uploadPlace(Req q) {
		me(q).location = q.loc();
	}

	// ---------------------------------------------------------------- friends

	private void friends(Req q, Xml x) {
		User me = me(q);
		List<User> list = new ArrayList<>();
		if (q.f("ni") != null) {
			String key = q.f("ni").trim().toLowerCase();
			if (!key.isEmpty())
				for (User o : s.users.values())
					if (o != me && (o.name.toLowerCase().contains(key) || o.email.toLowerCase().contains(key)
							|| (!Store.digits(key).isEmpty() && Store.digits(o.phone).contains(Store.digits(key)))))
						list.add(o);
		} else {
			if (q.i("fs", 1) != 0)
				for (String uid : s.related(me.uid, 2))
					list.add(0, s.users.get(uid));
			for (String uid : s.related(me.uid, 0))
				list.add(s.users.get(uid));
		}
		for (User o : list)
			x.open("v1").el("uid", o.uid).el("ni", b64(o.name)).el("fs", s.fs(me.uid, o.uid)).el("ns", o.photo, "ip", PIC)
					.el("tps", o.tps).close("v1");
	}

	private void validFriend(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		x.el("uid", o.uid).el("fs", s.fs(me.uid, o.uid));
	}

	private void commonFriends(Req q, Xml x) {
		User me = me(q), other = user(q.f("uid"));
		for (String uid : common(me, other)) {
			User o = s.users.get(uid);
			x.open("v1").el("uid", o.uid).el("ni", b64(o.name)).el("fs", 0).el("ns", o.photo, "ip", PIC).el("tps", o.tps)
					.close("v1");
		}
	}

	private List<String> common(User a, User b) {
		List<String> out = s.related(a.uid, 0);
		out.retainAll(s.related(b.uid, 0));
		return out;
	}

	/** Reply of delfriend, addfcommit and the head of addf: the other user as the caller sees them. */
	private void friend(Xml x, User me, User o) {
		x.el("uid", o.uid).el("ni", b64(o.name)).el("fc", common(me, o).size()).el("fs", s.fs(me.uid, o.uid))
				.el("ns", o.photo, "ip", PIC).el("cv", o.cover, "ip", PIC).el("tps", o.tps);
	}

	private void delFriend(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		if (s.fs(me.uid, o.uid) != 0)
			throw new Fail(o.name + " is not your friend");
		s.setFs(me.uid, o.uid, 3);
		friend(x, me, o);
	}

	/** addfcommit: f 0 asks, 1 accepts, 2 rejects a request. */
	private void friendRequest(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		int state = s.fs(me.uid, o.uid), f = q.i("f", 0);
		if (me == o)
			throw new Fail("You cannot add yourself");
		if (f == 0) {
			if (state == 0)
				throw new Fail("You are already friends with " + o.name);
			if (state == 2) {
				s.setFs(me.uid, o.uid, 0);
				activity(o.uid, me, 6, null, "", -1);
			} else if (state == 3) {
				s.setFs(me.uid, o.uid, 1);
				activity(o.uid, me, 2, null, "", -1);
			}
		} else {
			if (state != 2)
				throw new Fail(o.name + " has not asked to be your friend");
			s.setFs(me.uid, o.uid, f == 1 ? 0 : 3);
			if (f == 1)
				activity(o.uid, me, 6, null, "", -1);
		}
		friend(x, me, o);
	}

	/** addreco2: people who are not friends yet, those in the caller's contacts first. */
	private void recommend(Req q, Xml x) {
		User me = me(q);
		List<User> list = new ArrayList<>();
		for (User o : s.users.values())
			if (o != me && s.fs(me.uid, o.uid) != 0) {
				if (inContacts(me, o))
					list.add(0, o);
				else
					list.add(o);
			}
		List<User> page = page(list, q.i("k1", 0), q.i("g1", 40));
		x.el("k1", Math.min(list.size(), Math.max(0, q.i("k1", 0)) + page.size())).el("l1", list.size());
		for (User o : page)
			x.open("v1").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("fs", s.fs(me.uid, o.uid))
					.el("mo", o.phone).close("v1");
	}

	private boolean inContacts(User me, User o) {
		for (String[] c : me.contacts)
			if ((!Store.digits(c[1]).isEmpty() && Store.digits(c[1]).equals(Store.digits(o.phone)))
					|| (!c[2].isEmpty() && c[2].equalsIgnoreCase(o.email)))
				return true;
		return false;
	}

	/** addcontrols: the registered users among the caller's backed-up contacts. */
	private void contactUsers(Req q, Xml x) {
		User me = me(q);
		for (User o : s.users.values())
			if (o != me && inContacts(me, o))
				x.open("v1").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("fs", s.fs(me.uid, o.uid))
						.el("mo", o.phone).el("em", o.email).close("v1");
	}

	private void backup(Req q) {
		User me = me(q);
		byte[] zip = q.file("zip");
		if (zip == null)
			throw new Fail("The contacts file is missing");
		List<String[]> contacts = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.isDirectory())
					continue;
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
				for (Element v : Req.children(root, "v"))
					contacts.add(new String[] { unb64(Req.text(v, "n")), Req.text(v, "m"), Req.text(v, "e") });
			}
		} catch (Exception e) {
			throw new Fail("The contacts file cannot be read");
		}
		me.contactsZip = zip;
		me.contacts.clear();
		me.contacts.addAll(contacts);
	}

	/** addf: another user's profile as the caller sees it, with the moments the caller may see. */
	private void profile(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		friend(x, me, o);
		List<Moment> all = visible(m -> m.uid.equals(o.uid) && s.canSee(me.uid, m));
		List<Moment> page = page(all, 0, 40);
		x.el("k1", page.size()).el("l1", all.size());
		for (Moment m : page)
			moment(x, m, me.uid, false);
	}

	// ---------------------------------------------------------------- feeds

	private List<Moment> visible(Predicate<Moment> p) {
		List<Moment> out = new ArrayList<>();
		for (Moment m : s.moments.descendingMap().values())
			if (p.test(m))
				out.add(m);
		return out;
	}

	/** Who the feed of this request belongs to and which of its moments it shows. */
	private Predicate<Moment> feedFilter(String key, User viewer, User owner) {
		String v = viewer == null ? null : viewer.uid;
		return switch (key) {
		case "hom", "homdiff" -> m -> m.uid.equals(v) || s.fs(v, m.uid) == 0;
		case "path", "pathdiff" -> m -> m.uid.equals(owner.uid) && s.canSee(v, m);
		default -> m -> !m.priv;
		};
	}

	/** hom (own and friends'), path (one user's) and index (public) moments, paged. */
	private void feed(Req q, Xml x) {
		User viewer = q.k.equals("index") ? s.users.get(q.ui) : me(q);
		User owner = q.k.equals("hom") ? viewer : q.k.equals("path") ? user(q.f("uid", viewer.uid)) : null;
		List<Moment> all = visible(feedFilter(q.k, viewer, owner)), page;
		int k1 = Math.max(0, q.i("k1", 0)), g1 = Math.max(1, q.i("g1", 40));
		String fx = q.f("fx", "");
		long anchor = q.l("x1", -1);
		if (fx.equals("next") && anchor >= 0) {
			page = page(visible(feedFilter(q.k, viewer, owner).and(m -> m.id < anchor)), 0, g1);
		} else if (fx.equals("last") && anchor >= 0) {
			List<Moment> newer = visible(feedFilter(q.k, viewer, owner).and(m -> m.id > anchor));
			page = newer.subList(Math.max(0, newer.size() - g1), newer.size());
		} else {
			page = page(all, k1, g1);
		}
		int reached = page.isEmpty() ? (fx.isEmpty() ? Math.min(k1, all.size()) : all.size())
				: all.indexOf(page.get(page.size() - 1)) + 1;
		header(x, owner, reached, all.size());
		for (Moment m : page)
			moment(x, m, viewer == null ? null : viewer.uid, false);
		if (q.k.equals("hom"))
			notices(x, viewer);
	}

	/** homdiff / pathdiff: changed (md differs) and new moments; hw for ones gone from the feed. */
	private void diff(Req q, Xml x) {
		User me = me(q);
		User owner = q.k.equals("homdiff") ? me : user(q.f("uid", me.uid));
		Predicate<Moment> filter = feedFilter(q.k, me, owner);
		List<Moment> out = new ArrayList<>();
		long anchor = q.l("x1", -1);
		if (anchor >= 0) {
			List<Moment> newer = visible(filter.and(m -> m.id > anchor));
			out.addAll(newer.subList(Math.max(0, newer.size() - Math.max(1, q.i("g1", 40))), newer.size()));
		}
		List<String> gone = new ArrayList<>();
		for (Element v : q.all("v")) {
			String w = Req.text(v, "w");
			Moment m = w.matches("\\d+") ? s.moments.get(Long.parseLong(w)) : null;
			if (m == null || !filter.test(m))
				gone.add(w);
			else if (!String.valueOf(m.md).equals(Req.text(v, "md")) && !out.contains(m))
				out.add(m);
		}
		List<Moment> all = visible(filter);
		header(x, owner, all.size(), all.size());
		for (Moment m : out)
			moment(x, m, me.uid, false);
		for (String w : gone)
			x.el("hw", w);
		if (q.k.equals("homdiff"))
			notices(x, me);
	}

	private void header(Xml x, User owner, int k1, int l1) {
		x.el("k1", k1).el("l1", l1);
		if (owner == null)
			return;
		int count = 0;
		for (Moment m : s.moments.values())
			if (m.uid.equals(owner.uid))
				count++;
		x.el("cv", owner.cover, "ip", PIC).el("ctnum", count).el("regtime", format("yyyy-MM-dd", owner.regTime))
				.el("ns", owner.photo, "ip", PIC).el("ni", b64(owner.name)).el("tps", owner.tps);
	}

	/** v4: the latest pending friend request and their count; v5: the latest unread activity and the unread count. */
	private void notices(Xml x, User me) {
		List<String> asking = s.related(me.uid, 2);
		if (!asking.isEmpty()) {
			User o = s.users.get(asking.get(asking.size() - 1));
			x.open("v4").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC)
					.el("z", b64(o.name + " wants to be your friend")).el("num", asking.size()).close("v4");
		}
		List<Activity> unread = new ArrayList<>();
		for (Activity a : s.activities)
			if (a.to.equals(me.uid) && !a.read)
				unread.add(a);
		if (!unread.isEmpty()) {
			Activity a = unread.get(unread.size() - 1);
			User o = s.users.get(a.from);
			x.open("v5").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("z", b64(title(a)))
					.el("num", unread.size()).close("v5");
		}
	}

	/** One moment as <v>; detail (pre) adds ".0" to ti, as MomentHandler cuts two characters off. */
	private void moment(Xml x, Moment m, String viewer, boolean detail) {
		User o = s.users.get(m.uid);
		String ti = format("yyyy-MM-dd HH:mm:ss", m.time);
		x.open("v").el("w", m.id).el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("ci", m.comments.size())
				.el("md", m.md).el("to", b64(m.headline)).el("z", b64(m.text)).el("ti", detail ? ti + ".0" : ti).el("tic", ti)
				.el("at", m.priv ? 1 : 0).el("pc", m.seen.size()).el("ctp", m.ctp);
		Emotion mine = viewer == null ? null : m.emotions.get(viewer);
		if (mine != null)
			x.el("exp", mine.exp);
		if (m.place != null) {
			Place p = m.place;
			if (p.code.matches("\\d+"))
				x.el("csub", p.code);
			x.el("wz", b64(p.name), "j", p.j, "w", p.w, "t", p.category, "i", p.checkins.size(), "id", p.id, "b", p.address);
		}
		if (m.photo != null)
			x.el("ns2", m.photo, "ip", PIC, "h", m.ph, "w", m.pw);
		if (m.musicUrl != null)
			x.el("url", m.musicUrl).el("icon", m.musicIcon);
		for (String[] p : m.people) {
			User t = s.users.get(p[1]);
			x.open("v1").el("uid", p[1]).el("ni", b64(t != null ? t.name : p[0])).el("ns", t != null ? t.photo : "", "ip", PIC)
					.el("fs", s.fs(viewer, p[1])).el("mo", p[2]).close("v1");
		}
		for (Emotion e : m.emotions.values()) {
			User t = s.users.get(e.uid);
			x.open("v2").el("w2", e.id).el("uid", t.uid).el("ni", b64(t.name)).el("ns", t.photo, "ip", PIC)
					.el("fs", s.fs(viewer, t.uid)).el("exp", e.exp).close("v2");
		}
		for (Comment c : m.comments) {
			User t = s.users.get(c.uid);
			x.open("v3").el("w2", c.id).el("uid", t.uid).el("ni", b64(t.name)).el("ns", t.photo, "ip", PIC).el("z", b64(c.text))
					.el("ti", format("yyyy-MM-dd HH:mm:ss", c.time)).close("v3");
		}
		x.close("v");
	}

	// ---------------------------------------------------------------- moments

	private Moment seeable(String w, String viewer) {
		Moment m = w != null && w.trim().matches("\\d+") ? s.moments.get(Long.parseLong(w.trim())) : null;
		if (m == null || !s.canSee(viewer, m))
			throw new Fail("This moment has been deleted");
		return m;
	}

	/** pre: one moment with a page of its comments; opening it counts the caller as a viewer. */
	private void detail(Req q, Xml x) {
		User viewer = s.users.get(q.ui);
		String v = viewer == null ? null : viewer.uid;
		Moment m = seeable(q.f("w"), v);
		if (v != null && !v.equals(m.uid) && !m.seen.containsKey(v)) {
			m.seen.put(v, System.currentTimeMillis());
			m.md = s.nextId();
		}
		Moment shown = m;
		int k1 = Math.max(0, q.i("k1", 0)), g1 = Math.max(1, q.i("g1", 40));
		if (k1 > 0 || g1 < m.comments.size()) {
			shown = copyWithComments(m, page(m.comments, k1, g1));
		}
		x.el("k1", Math.min(m.comments.size(), k1 + shown.comments.size())).el("l1", m.comments.size());
		moment(x, shown, v, true);
	}

	private Moment copyWithComments(Moment m, List<Comment> comments) {
		Moment c = new Moment();
		c.id = m.id;
		c.uid = m.uid;
		c.time = m.time;
		c.md = m.md;
		c.text = m.text;
		c.headline = m.headline;
		c.ctp = m.ctp;
		c.priv = m.priv;
		c.photo = m.photo;
		c.pw = m.pw;
		c.ph = m.ph;
		c.place = m.place;
		c.musicUrl = m.musicUrl;
		c.musicIcon = m.musicIcon;
		c.people.addAll(m.people);
		c.emotions.putAll(m.emotions);
		c.seen.putAll(m.seen);
		c.comments.addAll(comments);
		return c;
	}

	/** explog: who opened the moment, with their emotion on it. */
	private void seenBy(Req q, Xml x) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		List<String> viewers = new ArrayList<>(m.seen.keySet());
		Collections.reverse(viewers);
		x.el("l1", viewers.size());
		for (String uid : page(viewers, q.i("k1", 0), q.i("g1", 12))) {
			User o = s.users.get(uid);
			Emotion e = m.emotions.get(uid);
			x.open("v1").el("uid", o.uid).el("ns", o.photo, "ip", PIC).el("fs", s.fs(me.uid, uid)).el("ni", b64(o.name));
			if (e != null)
				x.el("exp", e.exp);
			x.close("v1");
		}
	}

	/** comment: z adds a comment, ep sets the caller's emotion (a negative ep takes it back). */
	private void comment(Req q, Xml x) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		String z = unb64(q.f("z")), ep = q.f("ep", "");
		if (z.trim().isEmpty() && ep.isEmpty())
			throw new Fail("The comment is empty");
		long now = System.currentTimeMillis();
		Emotion e = null;
		Comment c = null;
		if (!ep.isEmpty()) {
			int exp = Integer.parseInt(ep);
			m.emotions.remove(me.uid);
			if (exp >= 0) {
				e = new Emotion();
				e.id = s.nextId();
				e.uid = me.uid;
				e.exp = exp;
				e.time = now;
				m.emotions.put(me.uid, e);
				activity(m.uid, me, 5, m, "", exp);
			}
		}
		if (!z.trim().isEmpty()) {
			c = new Comment();
			c.id = s.nextId();
			c.uid = me.uid;
			c.text = z;
			c.time = now;
			Element cloc = q.child("cloc");
			if (cloc != null) {
				c.j = cloc.getAttribute("j");
				c.w = cloc.getAttribute("w");
				c.b = cloc.getAttribute("b");
			}
			m.comments.add(c);
			activity(m.uid, me, 1, m, z, -1);
		}
		m.md = s.nextId();
		x.el("w2", c != null ? c.id : e != null ? e.id : "");
		if (c != null)
			x.el("z", b64(c.text));
		x.el("ti", format("yyyy-MM-dd HH:mm:ss", now)).el("uid", me.uid).el("ni", b64(me.name)).el("ns", me.photo, "ip", PIC);
		if (e != null)
			x.el("exp", e.exp);
	}

	/** delpost: a comment (or emotion) goes, only by its author or the moment's owner. */
	private void deleteComment(Req q) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		String pid = q.f("pid", "");
		for (Comment c : m.comments)
			if (String.valueOf(c.id).equals(pid)) {
				if (!c.uid.equals(me.uid) && !m.uid.equals(me.uid))
					throw new Fail("You can only delete your own comments");
				m.comments.remove(c);
				m.md = s.nextId();
				return;
			}
		for (Emotion e : m.emotions.values())
			if (String.valueOf(e.id).equals(pid)) {
				if (!e.uid.equals(me.uid) && !m.uid.equals(me.uid))
					throw new Fail("You can only delete your own comments");
				m.emotions.remove(e.uid);
				m.md = s.nextId();
				return;
			}
		throw new Fail("This comment has been deleted");
	}

	/** delhom: only the owner deletes a moment; its check-in goes with it. */
	private void deleteMoment(Req q) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		if (!m.uid.equals(me.uid))
			throw new Fail("You can only delete your own moments");
		s.moments.remove(m.id);
		if (m.place != null)
			m.place.checkins.removeIf(c -> c.momentId == m.id);
	}

	/** 1 picture, 2 people, 3 place, 4 music, 5 thought, 6 asleep, 7 awake. */
	private void share(Req q) {
		User me = me(q);
		Moment m = new Moment();
		m.id = s.nextId();
		m.md = m.id;
		m.uid = me.uid;
		m.ctp = Integer.parseInt(q.k);
		m.time = System.currentTimeMillis();
		m.priv = "1".equals(q.f("at", "0"));
		m.text = unb64(q.f("z"));
		for (Element wb : Req.children(q.child("wbs"), "wb"))
			m.syncedTo.add(wb.getTextContent());
		for (Element v1 : q.all("v1")) {
			String uid = Req.text(v1, "uid"), mo = Req.text(v1, "mo"), em = Req.text(v1, "em");
			User t = s.users.get(uid);
			if (t == null)
				t = !mo.isEmpty() ? s.userByPhone(mo) : !em.isEmpty() ? s.userByEmail(em) : null;
			m.people.add(new String[] { unb64(Req.text(v1, "ni")), t != null ? t.uid : uid, mo, em });
		}
		Element cloc = q.child("cloc");
		if (cloc != null)
			m.loc = new String[] { cloc.getAttribute("j"), cloc.getAttribute("w"), cloc.getAttribute("b") };
		String wzid = q.f("wzid", "");
		if (!wzid.isEmpty() || m.ctp == 3)
			m.place = place(wzid, m.loc);
		switch (m.ctp) {
		case 1 -> {
			byte[] pic = q.file("pic");
			if (pic == null)
				throw new Fail("The picture is missing");
			m.photo = s.putPicture(pic);
			int[] size = Store.size(pic);
			m.pw = q.i("pw", 0) > 0 ? q.i("pw", 0) : size[0];
			m.ph = q.i("ph", 0) > 0 ? q.i("ph", 0) : size[1];
		}
		case 2 -> {
			if (m.people.isEmpty())
				throw new Fail("Choose at least one person");
			List<String> names = new ArrayList<>();
			for (String[] p : m.people)
				names.add(s.users.containsKey(p[1]) ? s.users.get(p[1]).name : p[0]);
			m.headline = "with " + String.join(", ", names);
		}
		case 3 -> m.headline = "at " + m.place.name;
		case 4 -> {
			String track = unb64(q.f("mu1")), artist = unb64(q.f("mu3"));
			if (track.isEmpty() || q.f("mu2", "").isEmpty())
				throw new Fail("Choose a song first");
			m.musicUrl = q.f("mu2");
			m.musicIcon = unb64(q.f("mu4"));
			m.headline = artist.isEmpty() ? track : track + " - " + artist;
		}
		case 6 -> m.headline = me.name + " is going to sleep";
		case 7 -> m.headline = me.name + " is awake";
		default -> {
			if (m.ctp == 5 && m.text.trim().isEmpty())
				throw new Fail("Write something first");
		}
		}
		s.moments.put(m.id, m);
		if (m.place != null) {
			Checkin c = new Checkin();
			c.uid = me.uid;
			c.momentId = m.id;
			c.time = m.time;
			m.place.checkins.add(c);
		}
		for (String[] p : m.people)
			if (s.users.containsKey(p[1]))
				activity(p[1], me, 3, m, "", -1);
	}

	/** The place with this id, else the one at these coordinates with this name, else a new one. */
	private Place place(String id, String[] loc) {
		if (id.matches("\\d+") && s.places.containsKey(Long.parseLong(id)))
			return s.places.get(Long.parseLong(id));
		if (loc == null || loc[0].isEmpty() || loc[1].isEmpty())
			throw new Fail("Choose a place first");
		double j = Double.parseDouble(loc[0]), w = Double.parseDouble(loc[1]);
		for (Place p : s.places.values())
			if (p.name.equalsIgnoreCase(loc[2]) && Math.abs(p.j - j) < 0.001 && Math.abs(p.w - w) < 0.001)
				return p;
		return s.addPlace(loc[2].isEmpty() ? "Unnamed place" : loc[2], "", "", "", "", j, w);
	}

	// ---------------------------------------------------------------- places

	/** lstmap (nearby), sermap (nearby matching vk) and addmap (a new place, listed first). */
	private void places(Req q, Xml x) {
		double[] loc = q.loc();
		if (loc == null)
			throw new Fail("Your location is not known yet");
		double j = loc[0], w = loc[1];
		List<Place> list = new ArrayList<>(s.places.values());
		if (q.k.equals("sermap")) {
			String key = unb64(q.f("vk")).trim().toLowerCase();
			list.removeIf(p -> !p.name.toLowerCase().contains(key) && !p.address.toLowerCase().contains(key));
		}
		list.sort((a, b) -> Double.compare(Math.hypot(a.j - j, a.w - w), Math.hypot(b.j - j, b.w - w)));
		if (q.k.equals("addmap")) {
			String name = unb64(q.f("cloc")).trim();
			if (name.isEmpty())
				throw new Fail("The place needs a name");
			list.add(0, s.addPlace(name, "", "", "", "", j, w));
		}
		int k1 = Math.max(0, q.i("k1", 0));
		List<Place> page = q.k.equals("addmap") ? list : page(list, k1, q.i("g1", 20));
		x.el("k1", q.k.equals("addmap") ? list.size() : Math.min(list.size(), k1 + page.size())).el("l1", list.size());
		for (Place p : page)
			x.el("wz", b64(p.name), "w", p.w, "j", p.j, "v", b64(p.address), "t", b64(p.category), "id", p.id, "z", p.code, "n",
					p.checkins.size());
	}

	private Place placeOf(Element wz) {
		if (wz == null)
			throw new Fail("Unknown place");
		String id = wz.getAttribute("id");
		if (id.matches("\\d+") && s.places.containsKey(Long.parseLong(id)))
			return s.places.get(Long.parseLong(id));
		String name = unb64(wz.getTextContent());
		for (Place p : s.places.values())
			if (p.name.equals(name) && String.valueOf(p.j).equals(wz.getAttribute("j")))
				return p;
		throw new Fail("Unknown place");
	}

	/** Visitors of a place, latest first: uid, last check-in time, count. */
	private List<Object[]> visitors(Place p) {
		Map<String, Object[]> byUser = new LinkedHashMap<>();
		for (int i = p.checkins.size() - 1; i >= 0; i--) {
			Checkin c = p.checkins.get(i);
			Object[] v = byUser.computeIfAbsent(c.uid, k -> new Object[] { k, c.time, 0 });
			v[2] = (Integer) v[2] + 1;
		}
		return new ArrayList<>(byUser.values());
	}

	private void placeDetail(Req q, Xml x) {
		Place p = placeOf(q.child("wz"));
		p.views++;
		List<Object[]> all = visitors(p), page = page(all, q.i("k1", 0), q.i("g1", 5));
		x.el("k1", Math.min(all.size(), Math.max(0, q.i("k1", 0)) + page.size())).el("l1", all.size()).el("pv", p.views)
				.el("mo", p.phone);
		x.el("wz", b64(p.name), "j", p.j, "w", p.w, "t", p.category, "i", p.checkins.size(), "id", p.id, "b", p.address);
		for (Object[] v : page) {
			User o = s.users.get((String) v[0]);
			x.open("v").el("uid", o.uid).el("ns", o.photo, "ip", PIC).el("ti", format("yyyy-MM-dd HH:mm:ss", (Long) v[1]))
					.el("ni", b64(o.name)).el("wzc", v[2]).close("v");
		}
	}

	/** signinlist: visitors of the place of moment w. */
	private void placeVisitors(Req q, Xml x) {
		User viewer = s.users.get(q.ui);
		Moment m = seeable(q.f("w"), viewer == null ? null : viewer.uid);
		if (m.place == null)
			throw new Fail("This moment has no place");
		List<Object[]> all = visitors(m.place), page = page(all, q.i("k1", 0), q.i("g1", 20));
		x.el("k1", Math.min(all.size(), Math.max(0, q.i("k1", 0)) + page.size())).el("l1", all.size());
		for (Object[] v : page) {
			User o = s.users.get((String) v[0]);
			x.open("v").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC)
					.el("ti", format("yyyy-MM-dd HH:mm:ss", (Long) v[1])).el("fs", s.fs(viewer == null ? null : viewer.uid, o.uid))
					.el("wzc", v[2]).close("v");
		}
	}

	// ---------------------------------------------------------------- activities, music, apps

	private void activity(String to, User from, int type, Moment m, String text, int exp) {
		if (to.equals(from.uid))
			return;
		Activity a = new Activity();
		a.id = s.nextId();
		a.to = to;
		a.from = from.uid;
		a.type = type;
		a.momentId = m == null ? 0 : m.id;
		a.text = text;
		a.exp = exp;
		a.time = System.currentTimeMillis();
		s.activities.add(a);
	}

	private String title(Activity a) {
		String name = s.users.get(a.from).name;
		return switch (a.type) {
		case 1 -> name + " commented on your moment";
		case 2 -> name + " wants to be your friend";
		case 3 -> name + " mentioned you in a moment";
		case 5 -> name + " reacted to your moment";
		default -> name + " accepted your friend request";
		};
	}

	/** act: what happened to the caller, newest first; the page shown counts as read. */
	private void activities(Req q, Xml x) {
		User me = me(q);
		List<Activity> mine = new ArrayList<>();
		for (Activity a : s.activities)
			if (a.to.equals(me.uid))
				mine.add(0, a);
		int k1 = Math.max(0, q.i("k1", 0));
		List<Activity> page = page(mine, k1, q.i("g1", 15));
		x.el("k1", Math.min(mine.size(), k1 + page.size())).el("l1", mine.size());
		for (Activity a : page) {
			a.read = true;
			User o = s.users.get(a.from);
			Moment m = s.moments.get(a.momentId);
			x.open("v").el("w", a.id).el("id", a.momentId == 0 ? "" : a.momentId).el("i", a.type).el("uid", o.uid)
					.el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("to", b64(title(a))).el("z", b64(a.text))
					.el("ti", format("yyyy-MM-dd HH:mm:ss", a.time)).el("ns1", m != null && m.photo != null ? m.photo : "", "ip", PIC)
					.el("wz", m != null && m.place != null ? m.place.name : "");
			if (a.exp >= 0)
				x.el("exp", a.exp);
			x.open("v1").el("ni", b64(me.name)).close("v1").close("v");
		}
	}

	/** recmusic / schmusic: k1 is the 1-based position of the first track; the reply's k1 is the next one. */
	private void music(Req q, Xml x) {
		List<Track> list = new ArrayList<>(s.tracks);
		if (q.k.equals("schmusic")) {
			String words = unb64(q.f("z")).trim().toLowerCase();
			if (words.isEmpty())
				throw new Fail("Type something to search for");
			for (String word : words.split("\\s+"))
				list.removeIf(t -> !(t.song + " " + t.singer + " " + t.album).toLowerCase().contains(word));
		} else {
			list.sort((a, b) -> b.plays - a.plays);
		}
		int start = Math.max(1, q.i("k1", 1));
		List<Track> page = page(list, start - 1, q.i("g1", 40));
		x.el("k1", start + page.size()).el("l1", list.size());
		x.open("v").el("wbi", "http://" + PIC + "/api/real/pic?f=jpg&w=100&h=100&n=").el("wbm", "http://" + PIC + "/api/real/music/");
		for (Track t : page)
			x.open("vl").el("sid", t.sid).el("si", t.singer).el("sn", t.song).el("sc", t.plays).el("surl", t.file).el("icon", t.icon)
					.el("ana", t.album).close("vl");
		x.close("v");
	}

	/** rmd: recommended apps by category; k1 and g1 page the categories when given. */
	private void apps(Req q, Xml x) {
		List<AppCategory> all = s.appCategories;
		int k1 = Math.max(0, q.i("k1", 0));
		List<AppCategory> page = page(all, k1, q.i("g1", all.size()));
		x.el("k1", Math.min(all.size(), k1 + page.size())).el("l1", all.size());
		for (AppCategory c : page) {
			x.open("w1").el("id", c.id).el("name", b64(c.name)).el("n", c.apps.size());
			for (App a : c.apps)
				x.open("v").el("w", b64(a.title)).el("w2", b64(a.desc)).el("ns", a.icon).el("url", b64(a.url)).el("ps", a.pkg)
						.el("xz", a.downloads).el("s", a.size).close("v");
			x.close("w1");
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The signed-in caller, named by the uid in the request header. */
	private User me(Req q) {
		User u = s.users.get(q.ui);
		if (u == null)
			throw new Fail("Please sign in first");
		s.sessions.put(u.uid, System.currentTimeMillis());
		return u;
	}

	private User user(String uid) {
		User u = uid == null ? null : s.users.get(uid.trim());
		if (u == null)
			throw new Fail("This user does not exist");
		return u;
	}

	private static void pictures(Xml x, User u) {
		x.el("nsp", u.photo, "ip", PIC).el("nsc", u.cover, "ip", PIC);
	}

	private static <T> List<T> page(List<T> list, int from, int count) {
		int a = Math.min(Math.max(0, from), list.size());
		return list.subList(a, Math.min(list.size(), a + Math.max(0, count)));
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	static String unb64(String s) {
		if (s == null || s.trim().isEmpty())
			return "";
		try {
			return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Fail("Bad request data");
		}
	}

	/** The parsed request: root <c>, header values and uploaded files. */
	static final class Req {
		final Element root;
		final Map<String, byte[]> files;
		final String k, ui, c1;

		Req(Element root, Map<String, byte[]> files) {
			this.root = root;
			this.files = files;
			Element h = child(root, "srqh");
			k = f("k", "");
			ui = h == null ? "" : text(h, "ui");
			c1 = h == null ? "" : text(h, "c1");
		}

		String f(String name) {
			Element e = child(root, name);
			return e == null ? null : e.getTextContent();
		}

		String f(String name, String def) {
			String v = f(name);
			return v == null ? def : v.trim();
		}

		int i(String name, int def) {
			return (int) l(name, def);
		}

		long l(String name, long def) {
			try {
				return Long.parseLong(f(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		Element child(String name) {
			return child(root, name);
		}

		List<Element> all(String name) {
			return children(root, name);
		}

		byte[] file(String name) {
			return files.get(name);
		}

		/** cloc@j@w as longitude, latitude; null when missing or empty. */
		double[] loc() {
			Element c = child("cloc");
			try {
				return new double[] { Double.parseDouble(c.getAttribute("j")), Double.parseDouble(c.getAttribute("w")) };
			} catch (RuntimeException e) {
				return null;
			}
		}

		static Element child(Element parent, String name) {
			List<Element> l = children(parent, name);
			return l.isEmpty() ? null : l.get(0);
		}

		static List<Element> children(Element parent, String name) {
			List<Element> out = new ArrayList<>();
			if (parent != null)
				for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element e && e.getTagName().equals(name))
						out.add(e);
			return out;
		}

		static String text(Element parent, String name) {
			Element e = child(parent, name);
			return e == null ? "" : e.getTextContent().trim();
		}
	}

	/** Builds compact XML; text and attribute values are escaped. */
	static final class Xml {
		private final StringBuilder sb = new StringBuilder();

		Xml raw(String s) {
			sb.append(s);
			return this;
		}

		Xml open(String name, Object... attrs) {
			sb.append('<').append(name);
			for (int i = 0; i + 1 < attrs.length; i += 2)
				sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			sb.append('>');
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		/** <name attrs…>text</name>; a null text gives an empty element. */
		Xml el(String name, Object text, Object... attrs) {
			open(name, attrs);
			sb.append(esc(text));
			return close(name);
		}

		static String esc(Object o) {
			if (o == null)
				return "";
			StringBuilder b = new StringBuilder();
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
				case '&' -> b.append("&amp;");
				case '<' -> b.append("&lt;");
				case '>' -> b.append("&gt;");
				case '"' -> b.append("&quot;");
				default -> b.append(ch);
				}
			}
			return b.toString();
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
