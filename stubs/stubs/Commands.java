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
 * The stand-in backend's commands: one method per request key <k> of the client's protocol,
 * working on the in-memory Store. Replies are compact XML in the
 * client's envelope <c><srsh><r3/><s3/><s4/></srsh>…</c>: s3 and s4 "OK" on success; on a
 * refusal s3 "ERR", r3 "MESSGAE" and the message in s4 (logon: ERR:02, ERR:03).
 */
final class Commands {
	private static final String PIC = Store.PIC_HOST, TIME = "yyyy-MM-dd HH:mm:ss";
	private final Store s;

	Commands(Store s) {
		this.s = s;
	}

	/** A request refused with a message for the user. */
	@SuppressWarnings("serial")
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

	/** Answers one request: its XML and its uploaded files, by form name and by file name. */
	String handle(byte[] xml, Map<String, byte[]> files) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Req q = new Req(f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement(), files);
		Xml x = new Xml();
		String r3 = "", s3 = "OK", s4 = "OK";
		synchronized (s) {
			try {
				run(q, x);
			} catch (Fail e) {
				x = new Xml();
				r3 = e.r3;
				s3 = "ERR";
				s4 = e.getMessage();
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ new Xml().open("c").open("srsh").el("r3", r3).el("s3", s3).el("s4", s4).close("srsh").raw(x.toString()).close("c");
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
		case "vldfriend" -> validFriend(q, x);
		case "backup" -> backup(q);
		case "forpass" -> resetPassword(q);
		case "sendemail" -> sendEmail(q);
		case "sendcode" -> sendCode(q);
		case "invitation" -> invite(q);
		case "checkupd" -> update(q, x);
		case "wblt" -> syncTargets(q, x);
		case "tj" -> statistics(q);
		case "jh" -> activate(q);
		case "uplcloc" -> me(q).location = q.loc();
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
		if (u == null) throw new Fail("", "ERR:02");
		if (!u.password.equals(unb64(q.f("p1")))) throw new Fail("", "ERR:03");
		s.sessions.put(u.uid, System.currentTimeMillis());
		x.el("uid", u.uid).el("ni", b64(u.name)).el("bi", u.birthday).el("sex", u.sex).el("em", u.email);
		pictures(x, u).el("mo", u.phone).el("tps", u.tps);
		update(q, x);
	}

	/** Update info for logon and checkupd; upd and des only when a version newer than c1 exists. */
	private void update(Req q, Xml x) {
		x.el("ver", s.currentVersion).el("url", s.updateUrl);
		if (Store.newer(s.currentVersion, q.c1)) {
			x.el("upd", 1);
			s.updateNotes.forEach(d -> x.el("des", d));
		}
	}

	private void reg(Req q, Xml x) {
		String em = q.f("em", ""), name = unb64(q.f("ni")), password = unb64(q.f("p1"));
		if (em.isEmpty() || name.trim().isEmpty() || password.isEmpty()) throw new Fail("Name, email and password are required");
		if (!em.contains("@")) throw new Fail("The email address is not valid");
		if (s.userByEmail(em) != null) throw new Fail("This email is already registered");
		User u = new User();
		u.uid = String.valueOf(s.nextId());
		u.email = em;
		u.name = name;
		u.password = password;
		u.phone = q.f("e1", "");
		u.sex = q.f("sex", "2");
		u.birthday = q.f("bi", "");
		u.regTime = System.currentTimeMillis();
		u.location = q.loc();
		for (String k : Store.SETTING_KEYS) u.settings.put(k, "1");
		Cover c = sysCover(q.f("cid"));
		u.photo = q.files.get("pho") != null ? s.putPicture(q.files.get("pho")) : "";
		u.cover = q.files.get("cov") != null ? s.putPicture(q.files.get("cov")) : c != null ? c.name() : "";
		u.tps = c != null ? c.tps() : 1;
		s.users.put(u.uid, u);
		s.sessions.put(u.uid, u.regTime);
		x.el("ni", b64(u.name)).el("uid", u.uid).el("bi", u.birthday).el("sex", u.sex).el("tps", u.tps).el("em", u.email).el("mo", u.phone);
	}

	/** cover: g1 system covers from index k1 (wrapping round), l1 the number of covers. */
	private void cover(Req q, Xml x) {
		int n = s.covers.size(), k1 = Math.max(0, q.i("k1", 0));
		x.el("k1", k1).el("l1", n);
		for (int i = 0; i < Math.min(Math.max(1, q.i("g1", 1)), n); i++) {
			Cover c = s.covers.get((k1 + i) % n);
			x.open("v").el("cid", c.cid()).el("ns", c.name(), "ip", PIC).el("tps", c.tps()).close("v");
		}
	}

	private Cover sysCover(String cid) {
		return s.covers.stream().filter(c -> c.cid().equals(cid)).findFirst().orElse(null);
	}

	/** upcovsys (a system cover by cid), upcov (an uploaded cover) and uppho (an uploaded photo). */
	private void changePicture(Req q, Xml x) {
		User u = me(q);
		if (q.k.equals("upcovsys")) {
			Cover c = sysCover(q.f("cid"));
			if (c == null) throw new Fail("Unknown cover");
			u.cover = c.name();
			u.tps = c.tps();
		} else {
			byte[] data = q.files.get(q.k.equals("upcov") ? "cov" : "pho");
			if (data == null) throw new Fail("The picture is missing");
			if (q.k.equals("upcov"))
				u.cover = s.putPicture(data);
			else
				u.photo = s.putPicture(data);
		}
		x.el("uid", u.uid).el("ni", b64(u.name)).el("bi", u.birthday).el("sex", u.sex).el("em", u.email);
		pictures(x, u);
		if (!q.k.equals("uppho")) x.el("tps", u.tps);
	}

	private void settings(Xml x, User u) {
		x.el("uid", u.uid).el("ni", b64(u.name)).el("bi", u.birthday).el("sex", u.sex).el("mo", u.phone);
		for (String k : Store.SETTING_KEYS) x.el(k, u.settings.get(k));
		pictures(x, u);
	}

	/** setup: changes only the fields sent. */
	private void setup(Req q, Xml x) {
		User u = me(q), other = s.userByPhone(q.f("mo"));
		if (other != null && other != u) throw new Fail("This phone number is used by another account");
		if (q.f("ni") != null && unb64(q.f("ni")).trim().isEmpty()) throw new Fail("The name cannot be empty");
		u.name = q.f("ni") != null ? unb64(q.f("ni")) : u.name;
		u.phone = q.f("mo", u.phone);
		u.birthday = q.f("bi", u.birthday);
		for (String k : Store.SETTING_KEYS) u.settings.put(k, q.f(k, u.settings.get(k)));
		settings(x, u);
	}

	/** forpass: the code sendcode made for this phone sets a new password. */
	private void resetPassword(Req q) {
		String mo = q.f("mo", ""), code = s.codeFor(mo), np = unb64(q.f("np"));
		User u = s.userByPhone(mo);
		if (code == null || !code.equals(q.f("no", ""))) throw new Fail("The verification code is wrong");
		if (u == null) throw new Fail("No account uses this phone number");
		if (np.isEmpty()) throw new Fail("The new password cannot be empty");
		u.password = np;
		s.codes.remove(Store.digits(mo));
	}

	private void sendEmail(Req q) {
		User u = s.userByEmail(q.f("em"));
		if (u == null) throw new Fail("No account uses this email");
		s.outbox.add(new String[] { u.email, "Reset your password: http://web.socialapp.example/reset?t=" + s.nextId() });
	}

	private void sendCode(Req q) {
		if (s.userByPhone(q.f("mo")) == null) throw new Fail("No account uses this phone number");
		s.newCode(q.f("mo"));
	}

	private void invite(Req q) {
		User u = me(q);
		String em = q.f("em", ""), mo = q.f("mo", "");
		if (em.isEmpty() && mo.isEmpty()) throw new Fail("Give an email address or a phone number");
		User known = !em.isEmpty() ? s.userByEmail(em) : s.userByPhone(mo);
		if (known != null) throw new Fail(known.name + " is already a member");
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
		Map<String, String> counters = new LinkedHashMap<>();
		for (Node n = q.root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e && !List.of("srqh", "k", "v").contains(e.getTagName()))
				counters.put(e.getTagName(), e.getTextContent());
		for (Element l : Req.children(q.child("v"), "lomoc")) counters.put("lomo" + l.getAttribute("id"), l.getTextContent());
		me(q).stats.add(counters);
	}

	private void activate(Req q) {
		Map<String, String> a = new LinkedHashMap<>();
		a.put("uid", q.ui);
		for (String k : new String[] { "pcode", "qcode", "ide", "imsi", "imei", "osver" }) a.put(k, q.f(k, ""));
		s.activations.add(a);
	}

	// ---------------------------------------------------------------- friends

	private Xml row(Xml x, User me, User o) {
		return x.open("v1").el("uid", o.uid).el("ni", b64(o.name)).el("fs", s.fs(me.uid, o.uid)).el("ns", o.photo, "ip", PIC);
	}

	/** friends: with ni a search by name, email or phone; else received requests (unless fs 0) and friends. */
	private void friends(Req q, Xml x) {
		User me = me(q);
		List<User> list = new ArrayList<>();
		String key = q.f("ni", "").toLowerCase(), digits = Store.digits(key);
		if (q.f("ni") != null) {
			for (User o : s.users.values())
				if (o != me && !key.isEmpty() && (o.name.toLowerCase().contains(key) || o.email.toLowerCase().contains(key)
						|| !digits.isEmpty() && Store.digits(o.phone).contains(digits)))
					list.add(o);
		} else {
			if (q.i("fs", 1) != 0) s.related(me.uid, 2).forEach(uid -> list.add(0, s.users.get(uid)));
			s.related(me.uid, 0).forEach(uid -> list.add(s.users.get(uid)));
		}
		list.forEach(o -> row(x, me, o).el("tps", o.tps).close("v1"));
	}

	private void commonFriends(Req q, Xml x) {
		User me = me(q);
		common(me, user(q.f("uid"))).forEach(uid -> row(x, me, s.users.get(uid)).el("tps", s.users.get(uid).tps).close("v1"));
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

	private void validFriend(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		x.el("uid", o.uid).el("fs", s.fs(me.uid, o.uid));
	}

	private void delFriend(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		if (s.fs(me.uid, o.uid) != 0) throw new Fail(o.name + " is not your friend");
		s.setFs(me.uid, o.uid, 3);
		friend(x, me, o);
	}

	/** addfcommit: f 0 asks (or accepts a request the other sent), 1 accepts, 2 rejects. */
	private void friendRequest(Req q, Xml x) {
		User me = me(q), o = user(q.f("uid"));
		int state = s.fs(me.uid, o.uid), f = q.i("f", 0);
		if (me == o) throw new Fail("You cannot add yourself");
		if (f == 0 && state == 0) throw new Fail("You are already friends with " + o.name);
		if (f != 0 && state != 2) throw new Fail(o.name + " has not asked to be your friend");
		if (f == 0 && state == 3) {
			s.setFs(me.uid, o.uid, 1);
			activity(o.uid, me, 2, null, "", -1);
		} else if (state == 2) {
			s.setFs(me.uid, o.uid, f == 2 ? 3 : 0);
			if (f != 2) activity(o.uid, me, 6, null, "", -1);
		}
		friend(x, me, o);
	}

	/** addreco2: people who are not friends yet, those in the caller's contacts first. */
	private void recommend(Req q, Xml x) {
		User me = me(q);
		List<User> list = new ArrayList<>();
		for (User o : s.users.values())
			if (o != me && s.fs(me.uid, o.uid) != 0)
				list.add(inContacts(me, o) ? (int) list.stream().filter(u -> inContacts(me, u)).count() : list.size(), o);
		List<User> page = page(list, q.i("k1", 0), q.i("g1", 40));
		x.el("k1", Math.max(0, q.i("k1", 0)) + page.size()).el("l1", list.size());
		page.forEach(o -> row(x, me, o).el("mo", o.phone).close("v1"));
	}

	private boolean inContacts(User me, User o) {
		return me.contacts.stream().anyMatch(c -> !Store.digits(c[1]).isEmpty() && Store.digits(c[1]).equals(Store.digits(o.phone))
				|| !c[2].isEmpty() && c[2].equalsIgnoreCase(o.email));
	}

	/** addcontrols: the registered users among the caller's backed-up contacts. */
	private void contactUsers(Req q, Xml x) {
		User me = me(q);
		for (User o : s.users.values())
			if (o != me && inContacts(me, o)) row(x, me, o).el("mo", o.phone).el("em", o.email).close("v1");
	}

	/** backup: a zip of <c><v><n>B64 name</n><m>phone</m><e>email</e></v>…</c>. */
	private void backup(Req q) {
		User me = me(q);
		byte[] zip = q.files.get("zip");
		List<String[]> contacts = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()))
						.getDocumentElement();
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
		List<Moment> all = visible(m -> m.uid.equals(o.uid) && s.canSee(me.uid, m)), page = page(all, 0, 40);
		x.el("k1", page.size()).el("l1", all.size());
		page.forEach(m -> moment(x, m, me.uid, false));
	}

	// ---------------------------------------------------------------- feeds

	private List<Moment> visible(Predicate<Moment> p) {
		List<Moment> out = new ArrayList<>(s.moments.descendingMap().values());
		out.removeIf(p.negate());
		return out;
	}

	/** Moments of a feed: hom own and friends', path one user's, index the public ones. */
	private Predicate<Moment> feedFilter(String key, User viewer, User owner) {
		String v = viewer == null ? null : viewer.uid;
		return switch (key) {
		case "hom", "homdiff" -> m -> m.uid.equals(v) || s.fs(v, m.uid) == 0;
		case "path", "pathdiff" -> m -> m.uid.equals(owner.uid) && s.canSee(v, m);
		default -> m -> !m.priv;
		};
	}

	/**
	 * hom / path / index: a page of g1 from offset k1, or with fx=next the g1 older than anchor x1,
	 * with fx=last the g1 newer than x1 nearest to it. k1 in the reply is how far down the feed the
	 * page reaches, l1 the feed's length.
	 */
	private void feed(Req q, Xml x) {
		User viewer = q.k.equals("index") ? s.users.get(q.ui) : me(q);
		User owner = q.k.equals("hom") ? viewer : q.k.equals("path") ? user(q.f("uid", viewer.uid)) : null;
		Predicate<Moment> filter = feedFilter(q.k, viewer, owner);
		List<Moment> all = visible(filter), page;
		int k1 = Math.max(0, q.i("k1", 0)), g1 = Math.max(1, q.i("g1", 40));
		String fx = q.f("fx", "");
		long anchor = q.l("x1", -1);
		if (fx.equals("next") && anchor >= 0) {
			page = page(visible(filter.and(m -> m.id < anchor)), 0, g1);
		} else if (fx.equals("last") && anchor >= 0) {
			page = newer(filter, anchor, g1);
		} else {
			page = page(all, k1, g1);
		}
		int reached = page.isEmpty() ? (fx.isEmpty() ? Math.min(k1, all.size()) : all.size()) : all.indexOf(page.get(page.size() - 1)) + 1;
		header(x, owner, reached, all.size());
		page.forEach(m -> moment(x, m, viewer == null ? null : viewer.uid, false));
		if (q.k.equals("hom")) notices(x, viewer);
	}

	private List<Moment> newer(Predicate<Moment> filter, long anchor, int count) {
		List<Moment> newer = visible(filter.and(m -> m.id > anchor));
		return newer.subList(Math.max(0, newer.size() - count), newer.size());
	}

	/** homdiff / pathdiff: moments newer than x1, listed ones whose md changed, and hw for listed ones gone. */
	private void diff(Req q, Xml x) {
		User me = me(q), owner = q.k.equals("homdiff") ? me : user(q.f("uid", me.uid));
		Predicate<Moment> filter = feedFilter(q.k, me, owner);
		List<Moment> out = q.l("x1", -1) >= 0 ? new ArrayList<>(newer(filter, q.l("x1", -1), Math.max(1, q.i("g1", 40)))) : new ArrayList<>();
		List<String> gone = new ArrayList<>();
		for (Element v : Req.children(q.root, "v")) {
			String w = Req.text(v, "w");
			Moment m = w.matches("\\d+") ? s.moments.get(Long.parseLong(w)) : null;
			if (m == null || !filter.test(m))
				gone.add(w);
			else if (!String.valueOf(m.md).equals(Req.text(v, "md")) && !out.contains(m))
				out.add(m);
		}
		int total = visible(filter).size();
		header(x, owner, total, total);
		out.forEach(m -> moment(x, m, me.uid, false));
		gone.forEach(w -> x.el("hw", w));
		if (q.k.equals("homdiff")) notices(x, me);
	}

	private void header(Xml x, User owner, int k1, int l1) {
		x.el("k1", k1).el("l1", l1);
		if (owner != null)
			x.el("cv", owner.cover, "ip", PIC).el("ctnum", s.moments.values().stream().filter(m -> m.uid.equals(owner.uid)).count())
					.el("regtime", format("yyyy-MM-dd", owner.regTime)).el("ns", owner.photo, "ip", PIC).el("ni", b64(owner.name))
					.el("tps", owner.tps);
	}

	/** v4: the latest pending friend request and their count; v5: the latest unread activity and the unread count. */
	private void notices(Xml x, User me) {
		List<String> asking = s.related(me.uid, 2);
		if (!asking.isEmpty()) {
			User o = s.users.get(asking.get(asking.size() - 1));
			x.open("v4").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC)
					.el("z", b64(o.name + " wants to be your friend")).el("num", asking.size()).close("v4");
		}
		List<Activity> unread = new ArrayList<>(s.activities);
		unread.removeIf(a -> !a.to.equals(me.uid) || a.read);
		if (!unread.isEmpty()) {
			Activity a = unread.get(unread.size() - 1);
			User o = s.users.get(a.from);
			x.open("v5").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("z", b64(title(a)))
					.el("num", unread.size()).close("v5");
		}
	}

	/**
	 * One moment as <v>. For pre (detail) ti gets ".0", as MomentHandler cuts two characters off,
	 * and an empty z is sent as a space, as MomentHandler decodes z even when no text came.
	 */
	private void moment(Xml x, Moment m, String viewer, boolean detail) {
		User o = s.users.get(m.uid);
		String ti = format(TIME, m.time);
		x.open("v").el("w", m.id).el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("ci", m.comments.size())
				.el("md", m.md).el("to", b64(m.headline)).el("z", b64(detail && m.text.isEmpty() ? " " : m.text))
				.el("ti", detail ? ti + ".0" : ti).el("tic", ti).el("at", m.priv ? 1 : 0).el("pc", m.seen.size()).el("ctp", m.ctp);
		if (viewer != null && m.emotions.containsKey(viewer)) x.el("exp", m.emotions.get(viewer).exp());
		Place p = m.place;
		if (p != null && p.code.matches("\\d+")) x.el("csub", p.code);
		if (p != null)
			x.el("wz", b64(p.name), "j", p.j, "w", p.w, "t", p.category, "i", p.checkins.size(), "id", p.id, "b", p.address);
		if (m.photo != null) x.el("ns2", m.photo, "ip", PIC, "h", m.ph, "w", m.pw);
		if (m.musicUrl != null) x.el("url", m.musicUrl).el("icon", m.musicIcon);
		for (String[] t : m.people) {
			User u = s.users.get(t[1]);
			x.open("v1").el("uid", t[1]).el("ni", b64(u != null ? u.name : t[0])).el("ns", u != null ? u.photo : "", "ip", PIC)
					.el("fs", s.fs(viewer, t[1])).el("mo", t[2]).close("v1");
		}
		for (Emotion e : m.emotions.values()) {
			User u = s.users.get(e.uid());
			x.open("v2").el("w2", e.id()).el("uid", u.uid).el("ni", b64(u.name)).el("ns", u.photo, "ip", PIC)
					.el("fs", s.fs(viewer, u.uid)).el("exp", e.exp()).close("v2");
		}
		for (Comment c : m.comments) {
			User u = s.users.get(c.uid());
			x.open("v3").el("w2", c.id()).el("uid", u.uid).el("ni", b64(u.name)).el("ns", u.photo, "ip", PIC).el("z", b64(c.text()))
					.el("ti", format(TIME, c.time())).close("v3");
		}
		x.close("v");
	}

	// ---------------------------------------------------------------- moments

	private Moment seeable(String w, String viewer) {
		Moment m = w != null && w.trim().matches("\\d+") ? s.moments.get(Long.parseLong(w.trim())) : null;
		if (m == null || !s.canSee(viewer, m)) throw new Fail("This moment has been deleted");
		return m;
	}

	/** pre: one moment with all its comments; opening it counts the caller as a viewer. */
	private void detail(Req q, Xml x) {
		String v = s.users.containsKey(q.ui) ? q.ui : null;
		Moment m = seeable(q.f("w"), v);
		if (v != null && !v.equals(m.uid) && !m.seen.containsKey(v)) {
			m.seen.put(v, System.currentTimeMillis());
			m.md = s.nextId();
		}
		x.el("k1", m.comments.size()).el("l1", m.comments.size());
		moment(x, m, v, true);
	}

	/** explog: who opened the moment, latest first, with their emotion on it. */
	private void seenBy(Req q, Xml x) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		List<String> viewers = new ArrayList<>(m.seen.keySet());
		Collections.reverse(viewers);
		x.el("l1", viewers.size());
		for (String uid : page(viewers, q.i("k1", 0), q.i("g1", 12))) {
			User o = s.users.get(uid);
			x.open("v1").el("uid", o.uid).el("ns", o.photo, "ip", PIC).el("fs", s.fs(me.uid, uid)).el("ni", b64(o.name));
			if (m.emotions.containsKey(uid)) x.el("exp", m.emotions.get(uid).exp());
			x.close("v1");
		}
	}

	/** comment: z adds a comment, ep sets the caller's emotion (a negative ep takes it back). */
	private void comment(Req q, Xml x) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		String z = unb64(q.f("z")), ep = q.f("ep", "");
		long now = System.currentTimeMillis();
		if (z.trim().isEmpty() && ep.isEmpty()) throw new Fail("The comment is empty");
		Emotion e = ep.isEmpty() || Integer.parseInt(ep) < 0 ? null : new Emotion(s.nextId(), me.uid, Integer.parseInt(ep), now);
		if (!ep.isEmpty()) m.emotions.remove(me.uid);
		if (e != null) {
			m.emotions.put(me.uid, e);
			activity(m.uid, me, 5, m, "", e.exp());
		}
		Element cloc = q.child("cloc");
		Comment c = z.trim().isEmpty() ? null : new Comment(s.nextId(), me.uid, z, now, cloc == null ? null
				: new String[] { cloc.getAttribute("j"), cloc.getAttribute("w"), cloc.getAttribute("b") });
		if (c != null) {
			m.comments.add(c);
			activity(m.uid, me, 1, m, z, -1);
		}
		m.md = s.nextId();
		x.el("w2", c != null ? c.id() : e != null ? e.id() : "");
		if (c != null) x.el("z", b64(z));
		x.el("ti", format(TIME, now)).el("uid", me.uid).el("ni", b64(me.name)).el("ns", me.photo, "ip", PIC);
		if (e != null) x.el("exp", e.exp());
	}

	/** delpost: a comment goes, only by its author or the moment's owner. */
	private void deleteComment(Req q) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		Comment c = m.comments.stream().filter(t -> String.valueOf(t.id()).equals(q.f("pid", ""))).findFirst().orElse(null);
		if (c == null) throw new Fail("This comment has been deleted");
		if (!c.uid().equals(me.uid) && !m.uid.equals(me.uid)) throw new Fail("You can only delete your own comments");
		m.comments.remove(c);
		m.md = s.nextId();
	}

	/** delhom: only the owner deletes a moment; its check-in goes with it. */
	private void deleteMoment(Req q) {
		User me = me(q);
		Moment m = seeable(q.f("w"), me.uid);
		if (!m.uid.equals(me.uid)) throw new Fail("You can only delete your own moments");
		s.moments.remove(m.id);
		if (m.place != null) m.place.checkins.removeIf(c -> c.momentId() == m.id);
	}

	/** 1 picture, 2 people, 3 place, 4 music, 5 thought (the text of 1 and 5 is also the headline: a thought's line, a picture's description), 6 asleep, 7 awake. */
	private void share(Req q) {
		User me = me(q);
		Moment m = new Moment();
		m.id = m.md = s.nextId();
		m.uid = me.uid;
		m.ctp = Integer.parseInt(q.k);
		m.time = System.currentTimeMillis();
		m.priv = "1".equals(q.f("at", "0"));
		m.text = unb64(q.f("z"));
		Req.children(q.child("wbs"), "wb").forEach(wb -> m.syncedTo.add(wb.getTextContent()));
		for (Element v1 : Req.children(q.root, "v1")) {
			String uid = Req.text(v1, "uid"), mo = Req.text(v1, "mo"), em = Req.text(v1, "em");
			User t = s.users.containsKey(uid) ? s.users.get(uid) : !mo.isEmpty() ? s.userByPhone(mo) : s.userByEmail(em);
			m.people.add(new String[] { unb64(Req.text(v1, "ni")), t != null ? t.uid : uid, mo, em });
		}
		Element cloc = q.child("cloc");
		m.loc = cloc == null ? null : new String[] { cloc.getAttribute("j"), cloc.getAttribute("w"), cloc.getAttribute("b") };
		if (!q.f("wzid", "").isEmpty() || m.ctp == 3) m.place = place(q.f("wzid", ""), m.loc);
		if (m.ctp == 1) {
			byte[] pic = q.files.get("pic");
			if (pic == null) throw new Fail("The picture is missing");
			m.photo = s.putPicture(pic);
			m.pw = q.i("pw", 0) > 0 ? q.i("pw", 0) : 50;
			m.ph = q.i("ph", 0) > 0 ? q.i("ph", 0) : 50;
		} else if (m.ctp == 2) {
			if (m.people.isEmpty()) throw new Fail("Choose at least one person");
			List<String> names = new ArrayList<>();
			m.people.forEach(p -> names.add(s.users.containsKey(p[1]) ? s.users.get(p[1]).name : p[0]));
			m.headline = "with " + String.join(", ", names);
		} else if (m.ctp == 4) {
			String track = unb64(q.f("mu1")), artist = unb64(q.f("mu3"));
			if (track.isEmpty() || q.f("mu2", "").isEmpty()) throw new Fail("Choose a song first");
			m.musicUrl = q.f("mu2");
			m.musicIcon = unb64(q.f("mu4"));
			m.headline = artist.isEmpty() ? track : track + " - " + artist;
		} else if (m.ctp == 5 && m.text.trim().isEmpty()) {
			throw new Fail("Write something first");
		}
		m.headline = m.ctp == 3 ? "at " + m.place.name : m.ctp == 1 || m.ctp == 5 ? m.text : m.ctp == 6 ? me.name + " is going to sleep" : m.ctp == 7 ? me.name + " is awake" : m.headline;
		s.moments.put(m.id, m);
		if (m.place != null) m.place.checkins.add(new Checkin(me.uid, m.id, m.time));
		m.people.stream().filter(p -> s.users.containsKey(p[1])).forEach(p -> activity(p[1], me, 3, m, "", -1));
	}

	/** The place with this id, else the one at these coordinates with this name (cloc b), else a new one. */
	private Place place(String id, String[] loc) {
		if (id.matches("\\d+") && s.places.containsKey(Long.parseLong(id))) return s.places.get(Long.parseLong(id));
		if (loc == null || loc[0].isEmpty() || loc[1].isEmpty()) throw new Fail("Choose a place first");
		double j = Double.parseDouble(loc[0]), w = Double.parseDouble(loc[1]);
		for (Place p : s.places.values())
			if (p.name.equalsIgnoreCase(loc[2]) && Math.abs(p.j - j) < 0.001 && Math.abs(p.w - w) < 0.001) return p;
		return s.addPlace(loc[2].isEmpty() ? "Unnamed place" : loc[2], "", "", "", "", j, w);
	}

	// ---------------------------------------------------------------- places

	/**
	 * lstmap (nearest first), sermap (those matching vk) and addmap (a new place, listed first). Each
	 * wz@z is 0 for a place of the catalogue, 1 for one users added, 2 for the row at the end of a
	 * search that offers to add the searched name as a new place.
	 */
	private void places(Req q, Xml x) {
		double[] loc = q.loc();
		if (loc == null) throw new Fail("Your location is not known yet");
		List<Place> list = new ArrayList<>(s.places.values());
		String key = unb64(q.f("vk")).trim().toLowerCase();
		if (q.k.equals("sermap")) list.removeIf(p -> !p.name.toLowerCase().contains(key) && !p.address.toLowerCase().contains(key));
		list.sort((a, b) -> Double.compare(Math.hypot(a.j - loc[0], a.w - loc[1]), Math.hypot(b.j - loc[0], b.w - loc[1])));
		if (q.k.equals("addmap")) {
			String name = unb64(q.f("cloc")).trim();
			if (name.isEmpty()) throw new Fail("The place needs a name");
			list.add(0, s.addPlace(name, "", "", "", "", loc[0], loc[1]));
		}
		int k1 = Math.max(0, q.i("k1", 0));
		List<Place> page = q.k.equals("addmap") ? list : page(list, k1, q.i("g1", 20));
		x.el("k1", q.k.equals("addmap") ? list.size() : k1 + page.size()).el("l1", list.size());
		for (Place p : page)
			x.el("wz", b64(p.name), "w", p.w, "j", p.j, "v", b64(p.address), "t", b64(p.category), "id", p.id, "z", p.code.isEmpty() ? 1 : 0,
					"n", p.checkins.size());
		String name = unb64(q.f("vk")).trim();
		if (q.k.equals("sermap") && k1 + page.size() >= list.size() && list.stream().noneMatch(p -> p.name.equalsIgnoreCase(name)))
			x.el("wz", b64(name), "w", loc[1], "j", loc[0], "v", "", "t", "", "id", "", "z", 2, "n", 0);
	}

	/** Visitors of a place, latest first: uid, last check-in time, count. */
	private List<Object[]> visitors(Place p) {
		Map<String, Object[]> byUser = new LinkedHashMap<>();
		for (int i = p.checkins.size() - 1; i >= 0; i--) {
			Checkin c = p.checkins.get(i);
			byUser.computeIfAbsent(c.uid(), k -> new Object[] { k, c.time(), 0 })[2] = (Integer) byUser.get(c.uid())[2] + 1;
		}
		return new ArrayList<>(byUser.values());
	}

	/** detloc: the place named by wz@id (or its name and j) with a page of its visitors. */
	private void placeDetail(Req q, Xml x) {
		Element wz = q.child("wz");
		String id = wz == null ? "" : wz.getAttribute("id"), name = wz == null ? "" : unb64(wz.getTextContent());
		Place p = id.matches("\\d+") ? s.places.get(Long.parseLong(id)) : null;
		for (Place o : s.places.values())
			if (p == null && o.name.equals(name) && String.valueOf(o.j).equals(wz.getAttribute("j"))) p = o;
		if (p == null) throw new Fail("Unknown place");
		p.views++;
		List<Object[]> all = visitors(p), page = page(all, q.i("k1", 0), q.i("g1", 5));
		x.el("k1", Math.max(0, q.i("k1", 0)) + page.size()).el("l1", all.size()).el("pv", p.views).el("mo", p.phone);
		x.el("wz", b64(p.name), "j", p.j, "w", p.w, "t", p.category, "i", p.checkins.size(), "id", p.id, "b", p.address);
		for (Object[] v : page) {
			User o = s.users.get((String) v[0]);
			x.open("v").el("uid", o.uid).el("ns", o.photo, "ip", PIC).el("ti", format(TIME, (Long) v[1])).el("ni", b64(o.name))
					.el("wzc", v[2]).close("v");
		}
	}

	/** signinlist: visitors of the place of moment w. */
	private void placeVisitors(Req q, Xml x) {
		String viewer = s.users.containsKey(q.ui) ? q.ui : null;
		Moment m = seeable(q.f("w"), viewer);
		if (m.place == null) throw new Fail("This moment has no place");
		List<Object[]> all = visitors(m.place), page = page(all, q.i("k1", 0), q.i("g1", 20));
		x.el("k1", Math.max(0, q.i("k1", 0)) + page.size()).el("l1", all.size());
		for (Object[] v : page) {
			User o = s.users.get((String) v[0]);
			x.open("v").el("uid", o.uid).el("ni", b64(o.name)).el("ns", o.photo, "ip", PIC).el("ti", format(TIME, (Long) v[1]))
					.el("fs", s.fs(viewer, o.uid)).el("wzc", v[2]).close("v");
		}
	}

	// ---------------------------------------------------------------- activities, music, apps

	private void activity(String to, User from, int type, Moment m, String text, int exp) {
		if (to.equals(from.uid)) return;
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
		return name + switch (a.type) {
		case 1 -> " commented on your moment";
		case 2 -> " wants to be your friend";
		case 3 -> " mentioned you in a moment";
		case 5 -> " reacted to your moment";
		default -> " accepted your friend request";
		};
	}

	/** act: what happened to the caller, newest first; the page shown counts as read. */
	private void activities(Req q, Xml x) {
		User me = me(q);
		List<Activity> mine = new ArrayList<>(s.activities);
		mine.removeIf(a -> !a.to.equals(me.uid));
		Collections.reverse(mine);
		List<Activity> page = page(mine, q.i("k1", 0), q.i("g1", 15));
		x.el("k1", Math.max(0, q.i("k1", 0)) + page.size()).el("l1", mine.size());
		for (Activity a : page) {
			a.read = true;
			User o = s.users.get(a.from);
			Moment m = s.moments.get(a.momentId);
			x.open("v").el("w", a.id).el("id", a.momentId == 0 ? "" : a.momentId).el("i", a.type).el("uid", o.uid).el("ni", b64(o.name))
					.el("ns", o.photo, "ip", PIC).el("to", b64(title(a))).el("z", b64(a.text)).el("ti", format(TIME, a.time))
					.el("ns1", m != null && m.photo != null ? m.photo : "", "ip", PIC).el("wz", m != null && m.place != null ? m.place.name : "");
			if (a.exp >= 0) x.el("exp", a.exp);
			x.open("v1").el("ni", b64(me.name)).close("v1").close("v");
		}
	}

	/** recmusic (most played first) / schmusic (matching every word of z); k1 is a 1-based position, the reply's k1 the next one. */
	private void music(Req q, Xml x) {
		List<Track> list = new ArrayList<>(s.tracks);
		String words = unb64(q.f("z")).trim().toLowerCase();
		if (q.k.equals("schmusic") && words.isEmpty()) throw new Fail("Type something to search for");
		if (q.k.equals("schmusic"))
			for (String word : words.split("\\s+"))
				list.removeIf(t -> !(t.song() + " " + t.singer() + " " + t.album()).toLowerCase().contains(word));
		else
			list.sort((a, b) -> b.plays() - a.plays());
		int start = Math.max(1, q.i("k1", 1));
		List<Track> page = page(list, start - 1, q.i("g1", 40));
		x.el("k1", start + page.size()).el("l1", list.size());
		x.open("v").el("wbi", "http://" + PIC + "/api/real/pic?f=jpg&w=100&h=100&n=").el("wbm", "http://" + PIC + "/api/real/music/");
		for (Track t : page)
			x.open("vl").el("sid", t.sid()).el("si", t.singer()).el("sn", t.song()).el("sc", t.plays()).el("surl", t.file())
					.el("icon", t.icon()).el("ana", t.album()).close("vl");
		x.close("v");
	}

	/** rmd: recommended apps by category; k1 and g1 page the categories when given. */
	private void apps(Req q, Xml x) {
		List<AppCategory> page = page(s.appCategories, q.i("k1", 0), q.i("g1", s.appCategories.size()));
		x.el("k1", Math.max(0, q.i("k1", 0)) + page.size()).el("l1", s.appCategories.size());
		for (AppCategory c : page) {
			x.open("w1").el("id", c.id()).el("name", b64(c.name())).el("n", c.apps().size());
			for (App a : c.apps())
				x.open("v").el("w", b64(a.title())).el("w2", b64(a.desc())).el("ns", a.icon()).el("url", b64(a.url())).el("ps", a.pkg())
						.el("xz", a.downloads()).el("s", a.size()).close("v");
			x.close("w1");
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The signed-in caller, named by the uid in the request header. */
	private User me(Req q) {
		User u = s.users.get(q.ui);
		if (u == null) throw new Fail("Please sign in first");
		s.sessions.put(u.uid, System.currentTimeMillis());
		return u;
	}

	private User user(String uid) {
		User u = uid == null ? null : s.users.get(uid.trim());
		if (u == null) throw new Fail("This user does not exist");
		return u;
	}

	private static Xml pictures(Xml x, User u) {
		return x.el("nsp", u.photo, "ip", PIC).el("nsc", u.cover, "ip", PIC);
	}

	private static <T> List<T> page(List<T> list, int from, int count) {
		int a = Math.min(Math.max(0, from), list.size());
		return list.subList(a, Math.min(list.size(), a + Math.max(0, count)));
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String unb64(String s) {
		try {
			return s == null ? "" : new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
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
			k = f("k", "");
			ui = text(child("srqh"), "ui");
			c1 = text(child("srqh"), "c1");
		}

		String f(String name) {
			Element e = child(name);
			return e == null ? null : e.getTextContent();
		}

		String f(String name, String def) {
			return f(name) == null ? def : f(name).trim();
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
			List<Element> l = children(root, name);
			return l.isEmpty() ? null : l.get(0);
		}

		/** cloc@j@w as longitude, latitude; null when missing or empty. */
		double[] loc() {
			try {
				return new double[] { Double.parseDouble(child("cloc").getAttribute("j")), Double.parseDouble(child("cloc").getAttribute("w")) };
			} catch (RuntimeException e) {
				return null;
			}
		}

		static List<Element> children(Element parent, String name) {
			List<Element> out = new ArrayList<>();
			for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element e && e.getTagName().equals(name)) out.add(e);
			return out;
		}

		static String text(Element parent, String name) {
			List<Element> l = children(parent, name);
			return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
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
			return raw(">");
		}

		Xml close(String name) {
			return raw("</" + name + ">");
		}

		/** <name attrs…>text</name>; a null text gives an empty element. */
		Xml el(String name, Object text, Object... attrs) {
			return open(name, attrs).raw(esc(text)).close(name);
		}

		static String esc(Object o) {
			return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
