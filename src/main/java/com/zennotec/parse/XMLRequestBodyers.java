/*
 * Builds the XML request bodies that the client sends to its server, one nested class per
 * operation. Each toXml writes an XML declaration, then a <c> root holding the <srqh> header from
 * BaseXML.getBaseXML, a <k> operation code and that operation's own elements. Callers fill public
 * fields or setters first, then call toBytes, which prefers toXmlBytes and otherwise encodes the
 * toXml string. Only subclasses of PostImgBase return non-null toXmlBytes: they wrap the XML as a
 * multipart form field named xmlref and add file parts through toPostForm. Some classes also offer
 * extra String-returning methods for variant operations, which toBytes never calls.
 */
package com.zennotec.parse;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.zennotec.model.Lomo;
import com.zennotec.model.Moment;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.po.People;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.HLog;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLRequestBodyers {

	/**
	 * Log tag for most toXml methods below; the ones that log under the literal "xml" end up with
	 * the same tag.
	 */
	private static final String tag = "xml";

	/**
	 * Replaces the five XML-special characters with their entity forms so a value can sit inside
	 * element text or a quoted attribute, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;". A
	 * null input returns the four-letter text "null", the same text that string concatenation
	 * gives for unescaped null fields elsewhere in this file, so callers never get an exception
	 * here.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the whole file at sIconPath into memory through Hutils.read and wraps it as a form
	 * part with the fixed labels "test" and "pic" and content type image/jpg. Any failure, such as
	 * a missing file, is printed and yields null. A caller must check for null before putting the
	 * result into an array for toPostForm, which calls getData() on every element.
	 */
	private HFormFile getHFormFile(String sIconPath) {
		HFormFile file = null;
		try {
			String postIconPath = sIconPath;
			byte[] data = Hutils.read(new File(postIconPath));
			file = new HFormFile("test", data, "pic", "image/jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Contract for anything that can supply a finished request body as bytes; toBytes is its only
	 * member.
	 */
	public static interface IXMLRequestBodyer {
		byte[] toBytes();
	}

	public static abstract class IXMLRequestBodyer2 implements IXMLRequestBodyer {
		public byte[] toBytes() {
			// toXmlBytes is called once as the test and again for the value. For multipart
			// subclasses, the form body, including the toXml call inside it, is therefore built
			// twice. When it returns null, the toXml string is encoded with the platform default
			// charset.
			byte[] result = toXmlBytes() != null ? toXmlBytes() : toXml().getBytes();
			return result;
		}

		/**
		 * Returns the complete XML document, declaration included, that is sent either directly or
		 * inside the xmlref form field.
		 */
		public abstract String toXml();

		/**
		 * Returns null to mean "send toXml as plain bytes". Returns a full body for multipart
		 * requests.
		 */
		public abstract byte[] toXmlBytes();
	}

	/**
	 * Assembles a multipart/form-data body in memory. Each text parameter becomes a part headed by
	 * the boundary and a Content-Disposition line, then each file becomes a part with its name,
	 * filename and Content-Type, and a final boundary ending in "--" closes the body. For example,
	 * params {xmlref=<c>…</c>} plus one file of 2048 bytes yield the xmlref part, one part
	 * carrying those 2048 raw bytes, then the terminator. The request that carries this body must
	 * declare the same boundary in its Content-Type header.
	 */
	private static byte[] toPostForm(Map<String, String> params, HFormFile[] files) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {

			// Each part starts with "--" plus this text, and the end marker adds "--" after it as
			// well. Changing the value here changes every upload body, so the request header must
			// change with it.
			final String BOUNDARY = "--------------et567z";
			StringBuilder sb = new StringBuilder();
			// Parameter order follows the map's iteration order. With PostImgBase there is only
			// the single xmlref entry, so order does not matter there.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				sb.append(entry.getValue());
				sb.append("\r\n");
			}
			// All text parts go out, converted with the default charset, before any file bytes, so
			// text parts always precede file parts in the body.
			bos.write(sb.toString().getBytes());

			// A null files array fails here. The catch below turns that failure, like any
			// IOException, into a RuntimeException.
			Log.d(tag, "files.len:" + files.length);
			for (HFormFile file : files) {
				String s = "Content-Disposition: form-data;" + "name=\"" + file.getFormname() + "\";" + "filename=\""
						+ file.getFilename() + "\"\r\n";
				String s1 = "Content-Type: " + file.getContentType() + "\r\n\r\n";
				bos.write(("--" + BOUNDARY + "\r\n" + s + s1).getBytes());
				// File bytes are copied raw, with no transfer encoding. The CRLF after them ends
				// the part before the next boundary line.
				bos.write(file.getData(), 0, file.getData().length);
				bos.write("\r\n".getBytes());
				Log.d(tag, "fname:" + file.getFilename() + ", f.len:" + file.getData().length);
			}
			// The closing delimiter is the boundary with "--" on both sides, followed by CRLF.
			// Without it the body has no proper end.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
			bos.write(end_data);
			byte[] data = bos.toByteArray();
			bos.close();
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Common base of every request body. It holds the Context used to read the app version, device
	 * locale and stored user id, plus the uid that can replace the stored id in the header.
	 */
	public static abstract class BaseXML extends IXMLRequestBodyer2 {
		/**
		 * Empty by default, which makes getBaseXML fall back to HSetting.getUserUid. Some
		 * subclasses keep a second user id in fields of their own, so this one keeps naming the
		 * sender.
		 */
		public String uid = "";
		protected Context context;
		/**
		 * Fixed value written into every header's <y1>. No setter changes it.
		 */
		private String y1 = "002";
		/**
		 * Read only by AppRecommendXml, which writes <pi> in its own header when this is non-null.
		 */
		private String pi;

		public BaseXML(Context ct) {
			context = ct;
		}

		public String getPi() {
			return pi;
		}

		public void setPi(String pi) {
			this.pi = pi;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		/**
		 * Returning null makes toBytes send the toXml string directly. PostImgBase overrides this
		 * to send a multipart form instead.
		 */
		public byte[] toXmlBytes() {
			return null;
		}

		/**
		 * Writes the shared <srqh> header. Values are inserted without escaping. <ui> is uid when
		 * Tools.isEmpty(uid) is false, otherwise the id stored by HSetting, so a body whose uid
		 * was never set sends the stored id. Used by every body here except AppRecommendXml, which
		 * writes a reduced header itself.
		 */
		protected String getBaseXML() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<srqh>");
			sbf.append("<c1>" + Hutils.getVersion(context) + "</c1>");
			sbf.append("<r2>5</r2>");
			sbf.append("<c2>" + android.os.Build.MODEL + "</c2>");
			sbf.append("<e1></e1>");
			sbf.append("<y1>" + y1 + "</y1>");
			sbf.append("<le>" + context.getResources().getConfiguration().locale.getLanguage() + "</le>");
			sbf.append("<ui>" + (Tools.isEmpty(uid) ? HSetting.getUserUid(context) : uid) + "</ui>");
			sbf.append("</srqh>");
			return sbf.toString();
		}
	}

	/**
	 * Login body with operation code "logon". Unlike most classes here, it does not log its XML.
	 */
	public static class LoginXML extends BaseXML {
		private String key = "logon";

		public LoginXML(Context context) {
			super(context);
		}

		public String em;
		public String p1;
		public String j = "";
		public String w = "";
		public String b = "";

		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>" + key + "</k>");
			sbf.append("<em>" + escapeXml(em) + "</em>");
			// The password goes through Base64Coder.encodeString instead of escapeXml, unlike the
			// email above it.
			sbf.append("<p1>" + Base64Coder.encodeString(p1) + "</p1>");
			// The location element is written only when j is non-empty. w and b are then sent even
			// if they are empty, escaped into double-quoted attributes.
			if (!Tools.isEmpty(j)) {
				sbf.append("<cloc j=\"" + escapeXml(j) + "\" w=\"" + escapeXml(w) + "\" b=\"" + escapeXml(b) + "\"></cloc>");
			}

			sbf.append("</c>");

			return sbf.toString();
		}

	}

	/**
	 * Registration body. Because it extends PostImg, toBytes returns a multipart form with this
	 * XML in the xmlref field, followed by the files given to the constructor.
	 */
	public static class RegXML extends PostImg {

		private String a1; // 设备识别码
		public String em;
		public String ni;
		public String p1;
		public String sex;
		public String e1 = "";
		public String bi = "";
		public String b = "";
		public String im;

		public String cid = "";
		private String key = "reg";
		public double[] la_lo;

		private String q2;

		public RegXML(Context context, HFormFile[] files) {
			super(context, files);
		}

		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>" + key + "</k>");
			// The nickname and password both go through Base64Coder.encodeString. The e1, em, bi
			// and cid values below are escaped instead.
			sbf.append("<ni>" + Base64Coder.encodeString(ni) + "</ni>");
			sbf.append("<p1>" + Base64Coder.encodeString(p1) + "</p1>");
			// a1, im and q2 are read from the device through Hutils on every call, not from the
			// fields of the same names.
			sbf.append("<a1>" + Hutils.getIMSI(context) + "</a1>");
			sbf.append("<im>" + Hutils.getIMEI(context) + "</im>");
			sbf.append("<q2>" + Hutils.getChannel(context) + "</q2>");
			sbf.append("<e1>" + escapeXml(e1) + "</e1>");
			// sex is appended without escaping; a null value becomes the text "null" through
			// string concatenation.
			sbf.append("<sex>" + sex + "</sex>");
			sbf.append("<em>" + escapeXml(em) + "</em>");
			sbf.append("<bi>" + escapeXml(bi) + "</bi>");
			sbf.append("<cid>" + escapeXml(cid) + "</cid>");
			// la_lo needs at least two elements: index 0 goes to j and index 1 to w, formatted as
			// Java formats doubles. For example, {116.4, 39.9} gives j="116.4" w="39.9".
			if (la_lo != null) {
				sbf.append("<cloc j=\"" + la_lo[0] + "\" w=\"" + la_lo[1] + "\" b=\"" + escapeXml(b) + "\"></cloc>");
			}
			sbf.append("</c>");

			return sbf.toString();
		}
	}

	/**
	 * Cover body with no <k> element. f, n, w and h follow the header directly, and w and h are 0
	 * unless set.
	 */
	public static class CoverXML extends BaseXML {

		public String fname;
		public int w;
		public int h;
		public String f;

		public CoverXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			// f and fname are appended unescaped, and an unset value becomes the text "null".
			sbf.append("<f>" + f + "</f>");
			sbf.append("<n>" + fname + "</n>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("<h>" + h + "</h>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Header-only request whose operation code is exactly the literal "seting".
	 */
	public static class InitSettingDataXML extends BaseXML {

		public InitSettingDataXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>seting</k>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * System-cover change. cid comes from the setter, unescaped; if it was never set, the body
	 * holds the text "null".
	 */
	public static class ChangeCoverSysXML extends BaseXML {
		private String cid;

		public ChangeCoverSysXML(Context ct) {
			super(ct);
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>upcovsys</k>");
			// getCid() returns the raw field, so setCid must run before toXml for a real id to be
			// sent.
			sbf.append("<cid>" + getCid() + "</cid>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Holds the inputs for three friend bodies. toBytes sends only toXml. commonFriendsXml and
	 * searchFriendsXML return strings that the caller must send itself.
	 */
	public static class FriendsXML extends BaseXML {
		public int fs;
		public String key;
		public String fuid;

		public FriendsXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>friends</k>");
			// fs is an int that defaults to 0, so a list request is always complete even if
			// nothing was set.
			sbf.append("<fs>" + fs + "</fs>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

		/**
		 * Sends fuid unescaped under <uid> with operation "commonfriends"; an unset fuid becomes
		 * "null".
		 */
		public String commonFriendsXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>commonfriends</k>");
			sbf.append("<uid>" + fuid + "</uid>");// 好友uid
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

		/**
		 * Uses the same operation code as toXml, but sends the escaped search text from key in
		 * <ni> where toXml sends <fs>.
		 */
		public String searchFriendsXML() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>friends</k>");
			sbf.append("<ni>" + escapeXml(key) + "</ni>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Delete-friend body. fuid is sent unescaped, and "null" if unset.
	 */
	public static class DelFriendsXML extends BaseXML {
		public String fuid;

		public DelFriendsXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>delfriend</k>");
			sbf.append("<uid>" + fuid + "</uid>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * 邀请好友
	 * 
	 */
	public static class InviteFrdXML extends BaseXML {
		public int k1;
		public int g1;
		public int f;

		public InviteFrdXML(Context ct) {
			super(ct);
		}

		/**
		 * Sends addreco2 with k1 and g1, both 0 unless set.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>addreco2</k>");
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

		/**
		 * Sends only the header and "addcontrols". toBytes never returns this variant, so the
		 * caller must send it itself.
		 */
		public String inviteFrdCommitXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>addcontrols</k>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Password-reset body. The phone and number values are escaped, and the new password goes
	 * through Base64Coder.encodeString. The body is not logged.
	 */
	public static class ForgetPwdXML extends BaseXML {
		public String newpwd;
		public String no;
		public String mo;

		public ForgetPwdXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>forpass</k><no>" + escapeXml(no) + "</no><mo>" + escapeXml(mo) + "</mo>");
			sbf.append("<np>" + Base64Coder.encodeString(newpwd) + "</np>");
			sbf.append("</c>");
			return sbf.toString();
		}

	}

	public static class ModifyPwdXML extends BaseXML {
		private String newpwd;
		private String oldpwd;

		/**
		 * Both passwords are fixed at construction; no setters change them afterwards.
		 */
		public ModifyPwdXML(String oldpwd, String newpwd, Context ct) {
			super(ct);
			this.oldpwd = oldpwd;
			this.newpwd = newpwd;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>modify</k>");
			sbf.append("<op>" + Base64Coder.encodeString(oldpwd) + "</op>");
			sbf.append("<np>" + Base64Coder.encodeString(newpwd) + "</np>");
			sbf.append("</c>");
			return sbf.toString();
		}

	}

	/**
	 * Add-friend bodies. toXml asks with "addf", and addFrdCommitXml answers with "addfcommit"
	 * plus the int f, which defaults to 0. Only toXml goes through toBytes.
	 */
	public static class AddFrdXML extends BaseXML {

		public String fuid;
		public int f;

		public AddFrdXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>addf</k>");
			sbf.append("<uid>" + fuid + "</uid>");

			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

		public String addFrdCommitXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>addfcommit</k>");
			sbf.append("<uid>" + fuid + "</uid>");// 用户uid
			sbf.append("<f>" + f + "</f>");// 是否是好友

			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Header-only request with operation code "accpe".
	 */
	public static class VisitorsXML extends BaseXML {

		public VisitorsXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>accpe</k>");
			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Map-listing body. It is also the base for SerPlaceXML and AddPlaceXML, which reuse j, w and
	 * ctp but write bodies of their own.
	 */
	public static class LstMapXML extends BaseXML {

		public String x1 = "";
		public String k1 = "";
		public String g1 = "";
		public double w;
		public double j;
		protected String ctp;

		/**
		 * The constructor takes ctp first, then j, then w. Swapping the two doubles at a call site
		 * swaps the two attributes.
		 */
		public LstMapXML(Context ct, String ctp, double j, double w) {
			super(ct);
			this.w = w;
			this.j = j;
			this.ctp = ctp;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>lstmap</k>");
			// The doubles are joined by string concatenation, so j=116.4 and w=39.9 produce <cloc
			// j="116.4" w="39.9" b=""></cloc>. Here b is always empty.
			sbf.append("<cloc j=\"" + j + "\" w=\"" + w + "\" b=\"\"></cloc>");
			sbf.append("<ctp>" + ctp + "</ctp>");
			// x1, k1 and g1 default to "", so unset paging values go out as empty elements, not as
			// "null".
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");

			sbf.append("</c>");

			// Logged through HLog, not android.util.Log like the other classes.
			HLog.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Search variant of LstMapXML. It sends "sermap", a location without the b attribute, and the
	 * search text vk after Base64Coder.encodeString.
	 */
	public static class SerPlaceXML extends LstMapXML {

		private String vk;

		public SerPlaceXML(Context ct, String ser, String ctp, double j, double w) {
			super(ct, ctp, j, w);
			this.vk = ser;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>sermap</k>");
			sbf.append("<cloc j=\"" + j + "\" w=\"" + w + "\"></cloc>");
			sbf.append("<ctp>" + ctp + "</ctp>");
			sbf.append("<vk>" + Base64Coder.encodeString(vk) + "</vk>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");

			sbf.append("</c>");

			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * 设置添加地址。
	 */
	public static class AddPlaceXML extends LstMapXML {

		private String placeName;

		public AddPlaceXML(Context ct, String placeName, String ctp, double j, double w) {
			super(ct, ctp, j, w);
			this.placeName = placeName;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>addmap</k>");
			// The place name goes through Base64Coder.encodeString and becomes the text of the
			// location element. The inherited x1, k1 and g1 are not written in this body.
			sbf.append("<cloc j=\"" + j + "\" w=\"" + w + "\">" + Base64Coder.encodeString(placeName) + "</cloc>");
			sbf.append("<ctp>" + ctp + "</ctp>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Friend-validation body. fuid is sent unescaped under <uid>.
	 */
	public static class ValidFriendsXML extends BaseXML {
		public String fuid;

		public ValidFriendsXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>vldfriend</k>");
			sbf.append("<uid>" + fuid + "</uid>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Header-only request with operation code "checkupd".
	 */
	public static class CheckUpdXML extends BaseXML {
		public CheckUpdXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>checkupd</k>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	public static class InviteConXML extends BaseXML {
		/**
		 * No default value: setInviteTels must be called before toXml, or the loop below throws
		 * NullPointerException.
		 */
		List<String> inviteTels;

		public void setInviteTels(List<String> inviteTels) {
			this.inviteTels = inviteTels;
		}

		public InviteConXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>invite</k>");
			// Each number becomes <v><mo>…</mo></v>, in list order, with duplicates sent as they
			// are. An empty list sends the operation code with no <v> at all.
			for (String mo : inviteTels) {
				sbf.append("<v>");
				sbf.append("<mo>" + escapeXml(mo) + "</mo>");
				sbf.append("</v>");
			}

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Fields default to "", so escapeXml sees null only if a caller assigns null. toXml sends just
	 * the email; invitByEmailAndPhoneXML sends all three and is not what toBytes returns.
	 */
	public static class SendEmailsXML extends BaseXML {
		public String ni = "";
		public String email = "";
		public String phone = "";

		public SendEmailsXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>sendemail</k>");
			sbf.append("<em>" + escapeXml(email) + "</em>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

		public String invitByEmailAndPhoneXML() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>invitation</k>");
			sbf.append("<ni>" + escapeXml(ni) + "</ni>");
			sbf.append("<em>" + escapeXml(email) + "</em>");
			sbf.append("<mo>" + escapeXml(phone) + "</mo>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Verification-code request. An unset tel becomes the text "null" through escapeXml.
	 */
	public static class SendCodeXML extends BaseXML {
		public String tel;

		public SendCodeXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>sendcode</k>");
			sbf.append("<mo>" + escapeXml(tel) + "</mo>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Settings update in which every element is optional and driven by its setter. Unset fields
	 * are left out of the body, not sent as "null".
	 */
	public static class SettingXML extends BaseXML {

		private String mo;
		private String birthday;
		private String afs;
		private String ffs;
		private String mts;
		private String mps;
		private String es;
		private String cs;
		private String ni;

		public SettingXML(Context ct) {
			super(ct);
		}

		public void setCs(String cs) {
			this.cs = cs;
		}

		public void setNi(String ni) {
			this.ni = ni;
		}

		public void setMo(String mo) {
			this.mo = mo;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setAfs(String afs) {
			this.afs = afs;
		}

		public void setFfs(String ffs) {
			this.ffs = ffs;
		}

		public void setMts(String mts) {
			this.mts = mts;
		}

		public void setMps(String mps) {
			this.mps = mps;
		}

		public void setEs(String es) {
			this.es = es;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>setup</k>");
			// Most fields are written only when they are both non-null and non-empty. cs, afs,
			// ffs, mts, mps and es go in unescaped, and ni goes through Base64Coder.
			if (cs != null && !cs.equals("")) {
				sbf.append("<cs>" + cs + "</cs>");
			}
			if (ni != null && !ni.equals("")) {
				sbf.append("<ni>" + Base64Coder.encodeString(ni) + "</ni>");
			}
			// mo is the one field checked only for null, so setMo("") sends <mo></mo>, while
			// setNi("") sends nothing.
			if (mo != null) {
				sbf.append("<mo>" + escapeXml(mo) + "</mo>");
			}
			if (birthday != null && !birthday.equals("")) {
				sbf.append("<bi>" + escapeXml(birthday) + "</bi>");
			}
			if (afs != null && !afs.equals("")) {
				sbf.append("<afs>" + afs + "</afs>");
			}
			if (ffs != null && !ffs.equals("")) {
				sbf.append("<ffs>" + ffs + "</ffs>");
			}
			if (mts != null && !mts.equals("")) {
				sbf.append("<mts>" + mts + "</mts>");
			}
			if (mps != null && !mps.equals("")) {
				sbf.append("<mps>" + mps + "</mps>");
			}
			if (es != null && !es.equals("")) {
				sbf.append("<es>" + es + "</es>");
			}
			sbf.append("</c>");
			Log.i(tag, "--------SettingXML--------" + sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Profile update in which all three elements are always sent. An unset birthday or sex goes
	 * out as the text "null" through escapeXml.
	 */
	public static class ModifyUserXML extends BaseXML {
		private String ni;
		private String birthday;
		private String sex;

		public void setNi(String ni) {
			this.ni = ni;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public ModifyUserXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>moduser</k>");
			sbf.append("<ni>" + Base64Coder.encodeString(ni) + "</ni>");
			sbf.append("<bi>" + escapeXml(birthday) + "</bi>");
			sbf.append("<sex>" + escapeXml(sex) + "</sex>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Nickname change. ni always goes through Base64Coder.encodeString, even when unset.
	 */
	public static class ModifyNickXML extends BaseXML {
		private String ni;

		public void setNi(String ni) {
			this.ni = ni;
		}

		public ModifyNickXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>modname</k>");
			sbf.append("<ni>" + Base64Coder.encodeString(ni) + "</ni>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Multipart cover upload with "upcov". The image itself travels in the file parts, not in the
	 * XML.
	 */
	public static class ChangeUserCoverXML extends PostImg {
		public ChangeUserCoverXML(Context context, HFormFile[] files) {
			super(context, files);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>upcov</k>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Multipart profile-photo upload with "uppho", built the same way as ChangeUserCoverXML.
	 */
	public static class ChangeUserIconXML extends PostImg {
		public ChangeUserIconXML(Context context, HFormFile[] files) {
			super(context, files);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>uppho</k>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Comment post. The two-argument constructor also sets the header uid.
	 */
	public static class PostCommentXML extends BaseXML {
		private String key = "comment";

		public PostCommentXML(Context ct) {
			super(ct);
		}

		public PostCommentXML(Context ct, String uid) {
			this(ct);
			this.uid = uid;
		}

		public String w;
		public String x1;
		public String z;
		public String jing = "";
		public String wei = "";
		public String b = "";
		public String cloc = "";

		public String ctp;
		public String exp;// 表情id
		public int k1;
		public int g1;

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			// StringBuffer.append writes "null" for a null String, so an unset w or ctp appears as
			// "null" in the body.
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(w).append("</w>");// 贴id w
			if (x1 != null && !"".equals(x1)) {
				sbf.append("<x1>").append(x1).append("</x1>");// 回复的评论 id
			}
			if (z != null && !"".equals(z)) {
				sbf.append("<z>").append(Base64Coder.encodeString(z)).append("</z>");// 评论的内容 z
			}
			if (exp != null && !"".equals(exp)) {
				sbf.append("<ep>").append(exp).append("</ep>");// 表情id
			}
			// The location element is always written, with single-quoted attributes. escapeXml
			// also escapes apostrophes, so no value can end a quote early. With the defaults, the
			// output is <cloc j='' w='' b='' ></cloc>.
			sbf.append("<cloc j='" + escapeXml(jing) + "' w='" + escapeXml(wei) + "' b='" + escapeXml(b) + "' >").append(escapeXml(cloc)).append("</cloc>");
			sbf.append("<ctp>").append(ctp).append("</ctp>");
			// k1 and g1 are ints, so they are always present, with 0 when unset.
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Comment deletion, sent under the operation code "delpost". w and pid come from setters and
	 * are unescaped.
	 */
	public static class DelCommentXML extends BaseXML {
		private String key = "delpost";
		private String pid;
		private String w;

		public DelCommentXML(Context ct) {
			super(ct);
		}

		public void setW(String w) {
			this.w = w;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(w).append("</w>");
			sbf.append("<pid>").append(pid).append("</pid>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Deletion sent under "delhom". w and ctp become "null" if their setters were never called.
	 */
	public static class DelPostMomentXML extends BaseXML {
		private String key = "delhom";
		private String ctp;
		private String w;

		public DelPostMomentXML(Context ct) {
			super(ct);
		}

		public void setW(String w) {
			this.w = w;
		}

		public void setCtp(String ctp) {
			this.ctp = ctp;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(w).append("</w>");
			sbf.append("<ctp>").append(ctp).append("</ctp>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Activity listing. x1 is optional, k1 is a String that becomes "null" if unset, and g1
	 * defaults to 0. Logged under the tag "ActivityXML".
	 */
	public static class ActivityXML extends BaseXML {
		private String k1;
		private int g1;
		private String x1;

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public void setG1(int g1) {
			this.g1 = g1;
		}

		public ActivityXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>act</k>");
			if (x1 != null && !x1.equals("")) {
				sbf.append("<x1>" + x1 + "</x1>");
			}
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			Log.i("ActivityXML", sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Activation body. pcode is fixed and ide is empty. Unlike RegXML, imsi and imei come from
	 * setters, not from the device, so unset values go out as "null".
	 */
	public static class ActAccountXML extends BaseXML {
		private String key = "jh";
		private String pcode = "100012";
		private String qcode;
		private String ide = "";
		private String imsi;
		private String imei;

		public void setQcode(String qcode) {
			this.qcode = qcode;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public ActAccountXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>" + key + "</k>");
			sbf.append("<pcode>" + pcode + "</pcode>");
			sbf.append("<qcode>" + qcode + "</qcode>");
			sbf.append("<ide>" + ide + "</ide>");
			sbf.append("<imsi>" + imsi + "</imsi>");
			sbf.append("<imei>" + imei + "</imei>");
			// The OS release string is read from Build at each call.
			sbf.append("<osver>" + android.os.Build.VERSION.RELEASE + "</osver>");
			sbf.append("</c>");
			Log.e(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Place-detail request. Without setters or the second constructor it asks with k1=0 and g1=5.
	 */
	public static class PlaceXML extends BaseXML {
		public String x1;
		public int k1 = 0;
		public int g1 = 5;
		public String j = "";
		public String w = "";
		public String b = "";

		public String t = "";
		public String i = "";
		public String id = "";
		public String ctp;
		public String place_name = "";

		private String key = "detloc";

		public PlaceXML(Context ct) {
			super(ct);
		}

		/**
		 * Copies the coordinate, id and name fields from the given Moment.Place; a null place
		 * throws NullPointerException here.
		 */
		public PlaceXML(Context ct, String uid, Moment.Place p, String ctp) {
			this(ct);
			this.uid = uid;
			j = p.j;
			w = p.w;
			b = p.b;
			t = p.t;
			i = p.i;
			id = p.id;
			place_name = p.place_name;
			this.ctp = ctp;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>").append(key).append("</k>");
			// Each attribute is escaped inside single quotes. The place name goes through
			// Base64Coder.encodeString as the element text.
			sbf.append("<wz j='" + escapeXml(j) + "' w='" + escapeXml(w) + "' b='" + escapeXml(b) + "' t='" + escapeXml(t) + "' i='" + escapeXml(i) + "' id='" + escapeXml(id) + "'>")
					.append(Base64Coder.encodeString(place_name)).append("</wz>");
			sbf.append("<ctp>").append(ctp).append("</ctp>");
			if (x1 != null && !"".equals(x1)) {
				sbf.append("<x1>").append(x1).append("</x1>");
			}
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Moment listing with a default page size of 40 in g1. w and ctp are always written, as "null"
	 * if unset.
	 */
	public static class GetMomentXML extends BaseXML {
		public int k1 = 0;
		public int g1 = 40;
		public String ctp;
		public String x1;
		public String w;
		private String key = "pre";

		public GetMomentXML(Context ct) {
			super(ct);
		}

		public GetMomentXML(Context ct, String uid) {
			this(ct);
			this.uid = uid;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(w).append("</w>");

			sbf.append("<ctp>").append(ctp).append("</ctp>");

			if (x1 != null && !"".equals(x1)) {
				sbf.append("<x1>").append(x1).append("</x1>");
			}
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Listing whose k1 is a String defaulting to "0" and whose g1 defaults to 12. x1 appears only
	 * when non-empty.
	 */
	public static class GetSeenItsXML extends BaseXML {
		public String w;
		public String x1;
		public String k1 = "0";
		public int g1 = 12;
		public String ctp;
		private String key = "explog";

		public GetSeenItsXML(Context ct) {
			super(ct);
		}

		public GetSeenItsXML(Context ct, String uid) {
			this(ct);
			this.uid = uid;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());

			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("<ctp>" + ctp + "</ctp>");
			if (x1 != null && !x1.equals("")) {
				sbf.append("<x1>" + x1 + "</x1>");
			}
			sbf.append("<k1>" + k1 + "</k1>");// k1为最后一条评论时间
			sbf.append("<g1>" + g1 + "</g1>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Home or path diff request that reports the client's known moments.
	 */
	public static class UpdatePathAndHomeXML extends BaseXML {
		private String key = "homdiff";
		private Map<String, String> moments;
		private int g1 = 40;
		private String otherUid;
		private String x1;

		public UpdatePathAndHomeXML(Context ct) {
			super(ct);
		}

		/**
		 * The uid argument is the other user and goes to <uid>. The header uid is replaced with
		 * the stored id of the sender.
		 */
		public UpdatePathAndHomeXML(Context ct, String uid, Map<String, String> data, String k, String x1) {
			this(ct);
			this.uid = HSetting.getUserUid(ct);
			otherUid = uid;
			moments = data;
			key = k;
			this.x1 = x1;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>").append(key).append("</k>");
			// Any key that starts with "hom", including the default "homdiff", adds <f>1</f>; a
			// key such as "path" does not.
			if (key.startsWith("hom")) {
				sbf.append("<f>").append(1).append("</f>");
			}
			if (otherUid != null && !"".equals(otherUid)) {
				sbf.append("<uid>").append(otherUid).append("</uid>");
			}
			if (x1 != null && !"".equals(x1)) {
				sbf.append("<x1>").append(x1).append("</x1>");
			}
			// g1 is tied to x1, so the page size of 40 is sent only when x1 is non-empty.
			if (x1 != null && !"".equals(x1)) {
				sbf.append("<g1>").append(g1).append("</g1>");
			}

			// moments is null after the one-argument constructor, which makes this loop throw.
			// Entries follow the map's iteration order, and an entry "12"→"3" becomes
			// <v><w>12</w><md>3</md></v>.
			for (String id : moments.keySet()) {
				sbf.append("<v>");
				sbf.append("<w>").append(id).append("</w>");
				sbf.append("<md>").append(moments.get(id)).append("</md>");
				sbf.append("</v>");
			}
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Base of every multipart upload. It keeps the file array that toXmlBytes passes to
	 * toPostForm.
	 */
	public abstract static class PostImgBase extends BaseXML {

		private HFormFile[] files;

		public PostImgBase(Context context, HFormFile[] files) {
			super(context);
			this.files = files;
		}

		/**
		 * Wraps the subclass's toXml output in a single form field, xmlref, and appends the files.
		 * A null array makes toPostForm throw RuntimeException; an empty array sends only the
		 * xmlref part.
		 */
		public byte[] toXmlBytes() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("xmlref", toXml());
			return toPostForm(params, files);
		}

	}

	/**
	 * Multipart "backup" upload. Its toXml does not log.
	 */
	public static class PostFileXML extends PostImgBase {

		public PostFileXML(Context context, HFormFile[] files) {
			super(context, files);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>backup</k>");
			sbf.append("</c>");
			return sbf.toString();
		}

	}

	/**
	 * Multipart base whose own toXml returns an empty string. The getBaseXML result is discarded,
	 * so a plain PostImg sends xmlref with no value. RegXML, ChangeUserCoverXML, ChangeUserIconXML
	 * and PostMoment supply real XML.
	 */
	public static class PostImg extends PostImgBase {

		public PostImg(Context context, HFormFile[] files) {
			super(context, files);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			getBaseXML();

			return sbf.toString();
		}
	}

	/**
	 * Header-only request with operation code "androidtok".
	 */
	public static class GetPushTokXML extends BaseXML {
		public GetPushTokXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());

			sbf.append("<k>androidtok</k>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Multipart post of a moment. The XML below carries the text, people, location, music and
	 * media size, and the files carry the media.
	 */
	public static class PostMoment extends PostImg {
		private List<String> weiboList;

		public void setWeiboList(List<String> weiboList) {
			this.weiboList = weiboList;
		}

		/**
		 * Field initialisers such as key = 0 run after super() and before this body, so the
		 * assignment key = k below is the value that stays.
		 */
		public PostMoment(Context ct, String uid, int k, HFormFile[] files) {
			super(ct, files);
			this.uid = uid;
			key = k;
		}

		/**
		 * An int written as a number inside <k>. It stays 0 when the two-argument constructor is
		 * used.
		 */
		private int key = 0;
		public String z;
		public ArrayList<People> peoples;
		public String wzid;
		public String j = "";
		public String w = "";
		public String b = "";
		public String cloc = "";
		public int ph;
		public int pw;
		public String mu1;// 歌名
		public String mu2;// 歌手
		public String mu3;// 歌词
		public String mu4;// 音乐缩略图
		public String mu5;// 专辑id
		public String mu6;// 音乐文件地址
		public String mu7;
		public int at;// 视频或者图片(0为图片，1为视频)

		public PostMoment(Context ct, HFormFile[] files) {
			super(ct, files);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML()).append("<k>").append(key).append("</k>");
			// The <wbs> block appears only for a non-empty list, and each id is escaped.
			if (weiboList != null && weiboList.size() > 0) {
				sbf.append("<wbs>");
				for (String weibo_id : weiboList) {
					sbf.append("<wb>" + escapeXml(weibo_id) + "</wb>");
				}
				sbf.append("</wbs>");
			}
			// z is escaped here, while PostCommentXML passes its z through Base64Coder.
			if (z != null && !"".equals(z)) {
				sbf.append("<z>").append(escapeXml(z)).append("</z>");// 日志的内容
			}

			if (peoples != null && peoples.size() > 0) {
				int size = peoples.size();
				for (int i = 0; i < size; i++) {
					People p = peoples.get(i);
					sbf.append("<v1>");
					// The name goes through Base64Coder only when it is non-empty, otherwise the
					// element is empty. uid, phone and email pass through Tools.isEmptyAndReturn
					// and then escapeXml.
					sbf.append("<ni>").append(Tools.isEmpty(p.mName) ? "" : Base64Coder.encodeString(p.mName)).append("</ni>");
					sbf.append("<uid>").append(escapeXml(Tools.isEmptyAndReturn(p.uid))).append("</uid>");
					sbf.append("<mo>").append(escapeXml(Tools.isEmptyAndReturn(p.mPhone))).append("</mo>");
					sbf.append("<em>").append(escapeXml(Tools.isEmptyAndReturn(p.mEmail))).append("</em>");
					sbf.append("</v1>");
				}
			}

			if (wzid != null && !"".equals(wzid)) {
				sbf.append("<wzid>").append(wzid).append("</wzid>");
			}
			// The location element is always written, with defaults giving <cloc j='' w='' b=''
			// ></cloc>.
			sbf.append("<cloc j='" + escapeXml(j) + "' w='" + escapeXml(w) + "' b='" + escapeXml(b) + "' >").append(escapeXml(cloc)).append("</cloc>");
			// mu1 to mu6 are written only when non-null and non-empty. mu7 uses Tools.isEmpty for
			// the same decision.
			if (mu1 != null && !"".equals(mu1)) {
				sbf.append("<mu1>").append(escapeXml(mu1)).append("</mu1>");
			}
			if (mu2 != null && !"".equals(mu2)) {
				sbf.append("<mu2>").append(escapeXml(mu2)).append("</mu2>");
			}
			if (mu3 != null && !"".equals(mu3)) {
				sbf.append("<mu3>").append(escapeXml(mu3)).append("</mu3>");
			}
			if (mu4 != null && !"".equals(mu4)) {
				sbf.append("<mu4>").append(escapeXml(mu4)).append("</mu4>");
			}
			if (mu5 != null && !"".equals(mu5)) {
				sbf.append("<mu5>").append(escapeXml(mu5)).append("</mu5>");
			}
			if (mu6 != null && !"".equals(mu6)) {
				sbf.append("<mu6>").append(escapeXml(mu6)).append("</mu6>");
			}
			if (!Tools.isEmpty(mu7)) {
				sbf.append("<mu7>").append(escapeXml(mu7)).append("</mu7>");// 音乐的AppName-歌曲名字
			}
			// pw and ph are ints, so they are always sent, as 0 unless set.
			sbf.append("<pw>").append(pw).append("</pw>");

			sbf.append("<ph>").append(ph).append("</ph>");
			sbf.append("<at>" + at + "</at>"); // 0 图片，1 视频

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	public static class PathXML extends BaseXML {
		/**
		 * This uid hides BaseXML.uid. The header <ui> still reads the base field, so it keeps the
		 * stored id unless BaseXML.uid is set directly.
		 */
		private String uid;

		@Override
		public void setUid(String uid) {
			this.uid = uid;
		}

		private String x1;
		private String k1;
		private int g1;

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public void setG1(int g1) {
			this.g1 = g1;
		}

		public PathXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>path</k>");
			sbf.append("<uid>" + uid + "</uid>");
			if (x1 != null && !x1.equals("")) {
				sbf.append("<x1>" + x1 + "</x1>");
			}
			// k1 is a String that becomes "null" when unset; g1 defaults to 0.
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Push-token binding. The name goes under <tok> and the password under <password>, both
	 * escaped, and unset values become "null". The body is not logged.
	 */
	public static class PushBindXML extends BaseXML {
		private final String key = "updandroidtok";
		private String bindName = null;
		private String bindPass = null;

		public String getBindPass() {
			return bindPass;
		}

		public void setBindPass(String bindPass) {
			this.bindPass = bindPass;
		}

		public PushBindXML(Context ct) {
			super(ct);
		}

		public String getBindName() {
			return bindName;
		}

		public void setBindName(String bindName) {
			this.bindName = bindName;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>updandroidtok</k>");
			sbf.append("<tok>" + escapeXml(getBindName()) + "</tok>");
			sbf.append("<password>" + escapeXml(getBindPass()) + "</password>");
			sbf.append("</c>");
			return sbf.toString();
		}

	}

	/**
	 * Header-only request with operation code "wblt".
	 */
	public static class WeiboListXml extends BaseXML {
		private String key = "wblt";

		public WeiboListXml(Context context) {
			super(context);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML()).append("<k>" + key + "</k>");
			sbf.append("</c>");
			Log.e(tag, sbf.toString());
			return sbf.toString();
		}

	}

	public static class AppRecommendXml extends BaseXML {
		private final String key = "rmd";
		private String x1;
		private String k1;
		private String g1;

		public String getX1() {
			return x1;
		}

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public String getK1() {
			return k1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public String getG1() {
			return g1;
		}

		public void setG1(String g1) {
			this.g1 = g1;
		}

		public AppRecommendXml(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			// Builds a reduced header itself instead of calling getBaseXML: there is no e1, y1, le
			// or ui, and <pi> appears only when setPi was given a non-null value.
			sbf.append("<srqh>");
			sbf.append("<c1>" + Hutils.getVersion(context) + "</c1>");
			sbf.append("<r2>5</r2>");
			sbf.append("<c2>" + android.os.Build.MODEL + "</c2>");
			if (getPi() != null) {
				sbf.append("<pi>" + getPi() + "</pi>");
			}
			sbf.append("</srqh>");
			sbf.append("<k>rmd</k>");

			// x1 is checked only for null, so "" gives <x1></x1>. Unset k1 and g1 give empty
			// elements, not "null".
			if (getX1() != null) {
				sbf.append("<x1>" + getX1() + "</x1>");// 条数多少的标识
			}
			sbf.append("<k1>" + (getK1() == null ? "" : getK1()) + "</k1>");// 最后一个id
			sbf.append("<g1>" + (getG1() == null ? "" : getG1()) + "</g1>");// 数据条数

			sbf.append("</c>");
			Log.e(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * System-cover listing. x1 appears only when Tools.isEmpty rejects it; k1 and g1 are ints
	 * defaulting to 0.
	 */
	public static class GetSysCoverXML extends BaseXML {
		public String x1 = "";
		public int k1;// 封面id
		public int g1;

		public GetSysCoverXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>cover</k>");
			if (!Tools.isEmpty(x1)) {
				sbf.append("<x1>" + x1 + "</x1>");// 条数标识
			}
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	public static class AwakeSleepXML extends BaseXML {
		/**
		 * Defaults to 6 unless the three-argument constructor supplies another code. Written as a
		 * number inside <k>.
		 */
		private int key = 6;
		public String jing = "";
		public String wei = "";
		public String b = "";
		public String cloc = "";

		public AwakeSleepXML(Context ct) {
			super(ct);
		}

		public AwakeSleepXML(Context ct, String uid, int k) {
			this(ct);
			this.uid = uid;
			key = k;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());// 取得基础的
			sbf.append("<k>").append(key).append("</k>");
			// Same single-quoted, escaped location element as PostCommentXML. Empty defaults give
			// <cloc j='' w='' b='' ></cloc>.
			sbf.append("<cloc j='" + escapeXml(jing) + "' w='" + escapeXml(wei) + "' b='" + escapeXml(b) + "' >").append(escapeXml(cloc)).append("</cloc>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Listing under "signinlist". Its getters return the raw fields, so any setter not called
	 * leaves "null" in the body.
	 */
	public static class SignedUserListXML extends BaseXML {
		private String key = "signinlist";
		private String w;
		private String k1;
		private String g1;

		public SignedUserListXML(Context ct) {
			super(ct);
		}

		public String getW() {
			return w;
		}

		public void setW(String w) {
			this.w = w;
		}

		public String getK1() {
			return k1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public String getG1() {
			return g1;
		}

		public void setG1(String g1) {
			this.g1 = g1;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>" + key + "</k>");
			sbf.append("<w>" + getW() + "</w>");
			sbf.append("<k1>" + getK1() + "</k1>");
			sbf.append("<g1>" + getG1() + "</g1>");

			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	public static class RecMusicXML extends BaseXML {
		private String x1;
		private String k1;
		private int g1;

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public void setG1(int g1) {
			this.g1 = g1;
		}

		public RecMusicXML(Context ct) {
			super(ct);
		}

		/**
		 * Only delegates to BaseXML.setUid, so unlike PathXML the value here reaches the header
		 * <ui>.
		 */
		@Override
		public void setUid(String uid) {
			super.setUid(uid);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>recmusic</k>");
			if (x1 != null && !x1.equals("")) {
				sbf.append("<x1>" + x1 + "</x1>");
			}
			// k1 becomes "null" when unset; g1 is 0 when unset.
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Music search. z always goes through Base64Coder.encodeString, even when setZ was never
	 * called.
	 */
	public static class SchMusicXML extends BaseXML {
		private String z;
		private String x1;
		private String k1;
		private int g1;

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public void setG1(int g1) {
			this.g1 = g1;
		}

		public void setZ(String z) {
			this.z = z;
		}

		public SchMusicXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>schmusic</k>");
			if (x1 != null && !x1.equals("")) {
				sbf.append("<x1>" + x1 + "</x1>");
			}
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("<z>" + Base64Coder.encodeString(z) + "</z>");
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Home listing with operation code "hom" and the optional x1.
	 */
	public static class ZennotecMainXML extends BaseXML {
		public int f;
		private String x1;
		private String k1;
		private int g1;

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public void setK1(String k1) {
			this.k1 = k1;
		}

		public void setG1(int g1) {
			this.g1 = g1;
		}

		public ZennotecMainXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>hom</k>");
			if (x1 != null && !x1.equals("")) {
				sbf.append("<x1>" + x1 + "</x1>");
			}
			// Only f equal to 1 writes the flag; 0 or any other value leaves it out.
			if (f == 1) {
				sbf.append("<f>1</f>");// 标示是否开始加载数据
			}
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Clipboard-style posts. All five methods share content and la_lo, but toBytes sends only
	 * toXml, which uses code 0.
	 */
	public static class PasteXML extends BaseXML {
		private String content;
		private double[] la_lo;
		private String musName;
		private String musUrl;

		public void setContent(String content) {

			this.content = content;
		}

		public void setLa_lo(double[] la_lo) {
			this.la_lo = la_lo;
		}

		public void setMusName(String musName) {
			this.musName = musName;
		}

		public void setMusUrl(String musUrl) {
			this.musUrl = musUrl;
		}

		public PasteXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>0</k>");
			sbf.append("<z>" + escapeXml(content) + "</z>");
			// When a coordinate pair is set, the same pair is written twice, as self-closing <wz>
			// and <cloc> elements. The array needs at least two elements.
			if (la_lo != null) {
				sbf.append("<wz j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
				sbf.append("<cloc j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
			}
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

		/**
		 * Identical to toXml except that the code is 1. SelectFrdPaasteXml and SelectLoPasteXml
		 * differ in the same way, with codes 2 and 3.
		 */
		public String PhotoPasteXml() { // 照相粘贴板
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>1</k>");
			sbf.append("<z>" + escapeXml(content) + "</z>");
			if (la_lo != null) {
				sbf.append("<wz j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
				sbf.append("<cloc j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
			}
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

		public String SelectFrdPaasteXml() { // 选择好友粘贴板
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>2</k>");
			sbf.append("<z>" + escapeXml(content) + "</z>");
			if (la_lo != null) {
				sbf.append("<wz j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
				sbf.append("<cloc j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
			}
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

		public String SelectLoPasteXml() { // 选择位置粘帖板
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>3</k>");
			sbf.append("<z>" + escapeXml(content) + "</z>");
			if (la_lo != null) {
				sbf.append("<wz j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
				sbf.append("<cloc j='" + la_lo[0] + "' w='" + la_lo[1] + "'/>");
			}
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}

		/**
		 * Code 4 sends only the escaped music name and address, with no text and no location.
		 */
		public String SelectMusPasteXml() { // 选择音乐粘贴板
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>4</k>");
			sbf.append("<mu1>" + escapeXml(musName) + "</mu1>");// 歌名
			sbf.append("<mu2>" + escapeXml(musUrl) + "</mu2>");// 歌曲地址
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * 主页和虚拟路径请求上报类
	 * 
	 */

	public static class PathAndHomeXML extends BaseXML {
		/**
		 * Defaults to "hom" when the one-argument constructor is used.
		 */
		private String key = "hom";
		private String otherUid;
		private int k1;
		private int g1;
		private String x1;
		public String fx;

		public PathAndHomeXML(Context ct) {
			super(ct);
		}

		/**
		 * As in UpdatePathAndHomeXML, the uid argument names the other user for <uid>, and the
		 * header uid becomes the stored id of the sender.
		 */
		public PathAndHomeXML(Context ct, String k, String uid, int k1, int g1, String x1) {
			this(ct);
			this.key = k;
			this.uid = HSetting.getUserUid(ct);
			otherUid = uid;
			this.k1 = k1;
			this.g1 = g1;
			this.x1 = x1;

		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>").append(key).append("</k>");
			if (otherUid != null && !"".equals(otherUid)) {
				sbf.append("<uid>").append(otherUid).append("</uid>");
			}

			if (x1 != null && !"".equals(x1)) {
				sbf.append("<x1>").append(x1).append("</x1>");
			}
			if (fx != null && !"".equals(fx)) {
				sbf.append("<fx>").append(fx).append("</fx>");
			}
			// Passing k1 = -1 or less omits <k1>. Passing 0 writes <k1>0</k1>, which is also what
			// the one-argument constructor leaves.
			if (k1 > -1) {
				sbf.append("<k1>").append(k1).append("</k1>");
			}

			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	public static class GetTopsFsXML extends BaseXML {
		/**
		 * This uid hides BaseXML.uid, so it reaches only <uid> in the body. The header <ui> keeps
		 * the stored id.
		 */
		private String uid;
		private String murl;
		private String sid;

		public void setMurl(String murl) {
			this.murl = murl;
		}

		@Override
		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public GetTopsFsXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());

			sbf.append("<k>getopsfs</k>");
			// murl is escaped; uid and sid are not, and they become "null" when unset.
			sbf.append("<murl>" + escapeXml(murl) + "</murl>");// 音乐url
			sbf.append("<uid>" + uid + "</uid>");// 用户uid
			sbf.append("<sid>" + sid + "</sid>");// 音乐ID
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}

	}

	/**
	 * Header-only request with operation code "wogive".
	 */
	public static class MeGiveXML extends BaseXML {
		public MeGiveXML(Context ct) {
			super(ct);
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());

			sbf.append("<k>wogive</k>");
			sbf.append("</c>");
			Log.i(tag, sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Statistics report with one element per counter and a list of Lomo entries.
	 */
	public static class StatisticsXML extends BaseXML {
		private String key = "tj";
		private String pc;// 为程序启动时的时间戳
		private String fe;// 为前台访问总时间
		private String af;
		private String zx;// 蓝牙打开时间
		private String mea;// 蓝牙链接时间
		private String gaz;// 陀螺仪启动时间
		private String gmi;// 陀螺仪有信号的时间时间
		private String fa;// 人脸调用时间
		private String mt;// 语音输入启动时间
		private String ft;// 人脸识别启动时间
		private String sti;// 步容器步数
		private String ext;// 系统Log地址
		private String hd;// 最高抬肩步数
		private String qf;// 起床总人数
		private String pz;// 室内定位成功次数
		private String fm;// 陀螺仪摇晃次数
		private String set;// 陀螺仪记录时间
		private String scraw;// 划屏手势次数
		private List<Lomo> lomos;

		public StatisticsXML(Context ct) {
			super(ct);
		}

		public void setPc(String pc) {
			this.pc = pc;
		}

		public void setFe(String fe) {
			this.fe = fe;
		}

		public void setAf(String af) {
			this.af = af;
		}

		public void setZx(String zx) {
			this.zx = zx;
		}

		public void setMea(String mea) {
			this.mea = mea;
		}

		public void setGaz(String gaz) {
			this.gaz = gaz;
		}

		public void setGmi(String gmi) {
			this.gmi = gmi;
		}

		public void setFa(String fa) {
			this.fa = fa;
		}

		public void setMt(String mt) {
			this.mt = mt;
		}

		public void setFt(String ft) {
			this.ft = ft;
		}

		public void setSti(String sti) {
			this.sti = sti;
		}

		public void setExt(String ext) {
			this.ext = ext;
		}

		public void setHd(String hd) {
			this.hd = hd;
		}

		public void setQf(String qf) {
			this.qf = qf;
		}

		public void setPz(String pz) {
			this.pz = pz;
		}

		public void setFm(String fm) {
			this.fm = fm;
		}

		public void setSet(String set) {
			this.set = set;
		}

		public void setScraw(String scraw) {
			this.scraw = scraw;
		}

		public void setLomos(List<Lomo> lomos) {
			this.lomos = lomos;
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());

			sbf.append("<k>" + key + "</k>");
			// Every counter is always written, unescaped, with "null" for any setter that was
			// never called. scraw is sent under <ty>.
			sbf.append("<pc>" + pc + "</pc>");
			sbf.append("<fe>" + fe + "</fe>");
			sbf.append("<af>" + af + "</af>");
			sbf.append("<zx>" + zx + "</zx>");
			sbf.append("<mea>" + mea + "</mea>"); // 蓝牙链接时间
			sbf.append("<gaz>" + gaz + "</gaz>");
			sbf.append("<gmi>" + gmi + "</gmi>");
			sbf.append("<fa>" + fa + "</fa>");
			sbf.append("<mt>" + mt + "</mt>");
			sbf.append("<ft>" + ft + "</ft>");
			sbf.append("<sti>" + sti + "</sti>");
			sbf.append("<ext>" + ext + "</ext>");
			sbf.append("<hd>" + hd + "</hd>");
			sbf.append("<qf>" + qf + "</qf>");
			sbf.append("<pz>" + pz + "</pz>");
			sbf.append("<fm>" + fm + "</fm>");
			sbf.append("<set>" + set + "</set>");// 设置次数
			sbf.append("<ty>" + scraw + "</ty>");// 划屏手势次数
			sbf.append("<v>");
			// setLomos must be called first or this loop throws. Each Lomo becomes <lomoc> with
			// its type as id, its escaped name and its number as text; an empty list leaves
			// <v></v>.
			for (Lomo lomo : lomos) {
				sbf.append("<lomoc id=\"" + lomo.getType() + "\" name= \"" + escapeXml(lomo.getName()) + "\">" + lomo.getNum() + "</lomoc>");
			}
			sbf.append("</v>");
			sbf.append("</c>");
			Log.e("xml", sbf.toString());
			return sbf.toString();
		}
	}

	/**
	 * Location report whose coordinates are captured once, when the object is constructed.
	 */
	public static class UploadPlaceJWXML extends BaseXML {
		private String tp;
		public double w;
		public double j;

		public void setTp(String tp) {
			this.tp = tp;
		}

		public UploadPlaceJWXML(Context ct) {
			super(ct);
			// If Hutils returns no location, j and w stay 0.0 and go out as "0.0". A location that
			// changes after construction is not picked up unless j and w are assigned again.
			Hutils hutils = new Hutils();
			Location l = hutils.getLocation(ct);
			if (l != null) {
				w = l.getLatitude();
				j = l.getLongitude();
			}
		}

		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXML());
			sbf.append("<k>uplcloc</k>");
			// j holds the longitude and w the latitude, so longitude 116.4 and latitude 39.9 give
			// <cloc j="116.4" w="39.9"></cloc>.
			sbf.append("<cloc j=\"" + j + "\" w=\"" + w + "\"></cloc>");
			// tp comes from setTp, unescaped, and becomes "null" when unset.
			sbf.append("<tp>" + tp + "</tp>");
			sbf.append("</c>");
			Log.i("xml", sbf.toString());
			return sbf.toString();
		}
	}
}
