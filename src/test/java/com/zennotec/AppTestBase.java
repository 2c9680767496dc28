package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.act.EntryPointActivity;
import com.zennotec.utils.HSetting;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Store;
import stubs.StubServer;

/**
 * Runs the app under Robolectric against the server replacement: starts from EntryPointActivity as
 * the launcher does and follows the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null)
			server = StubServer.start();
	}

	@Before
	public void signedOut() {
		MyApplication.uId = "";
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		Contacts.rows.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The device's access points, which the app asks for before each request. */
	public static class Carriers extends Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor apn = new MatrixCursor(new String[] { "apn" });
			apn.addRow(new Object[] { "internet" });
			return apn;
		}
	}

	/** The phone's contacts: rows of name, phone, email, which a test fills. */
	public static class Contacts extends Provider {
		static final List<String[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "photo_id" });
				for (int i = 0; i < rows.size(); i++)
					c.addRow(new Object[] { i + 1, rows.get(i)[0], rows.get(i)[1].isEmpty() ? "0" : "1", null });
				return c;
			}
			if (args != null) {
				MatrixCursor c = new MatrixCursor(new String[] { "mimetype", "data1" });
				String[] row = rows.get(Integer.parseInt(args[0]) - 1);
				if (!row[1].isEmpty())
					c.addRow(new Object[] { args[1], row[1] });
				if (!row[2].isEmpty())
					c.addRow(new Object[] { args[2], row[2] });
				return c;
			}
			String[] row = rows.get(Integer.parseInt(selection.replaceAll("\\D", "")) - 1);
			MatrixCursor c = new MatrixCursor(new String[] { "data1", "data2", "data3" });
			c.addRow(new Object[] { uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? row[1] : row[2], 0, "" });
			return c;
		}
	}

	/** A provider of the host's that only answers queries. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A user the server knows, with the password "secret" and all settings on. */
	protected static Store.User user(String name) {
		Store store = server.store();
		synchronized (store) {
			Store.User u = new Store.User();
			u.uid = String.valueOf(store.nextId());
			u.email = name.toLowerCase() + u.uid + "@mail.example";
			u.name = name;
			u.password = "secret";
			u.regTime = System.currentTimeMillis();
			for (String k : Store.SETTING_KEYS)
				u.settings.put(k, "1");
			store.users.put(u.uid, u);
			return u;
		}
	}

	/** Leaves the app signed in as that user, as a successful sign-in stores it. */
	protected static void signIn(Store.User u) {
		HSetting.saveUserUid(u.uid, app());
		HSetting.saveUserName(u.name, app());
		HSetting.saveUserEmail(u.email, app());
	}

	/** Makes two users friends on the server. */
	protected static void befriend(Store.User a, Store.User b) {
		Store store = server.store();
		synchronized (store) {
			store.relations.computeIfAbsent(a.uid, k -> new java.util.LinkedHashMap<>()).put(b.uid, 0);
			store.relations.computeIfAbsent(b.uid, k -> new java.util.LinkedHashMap<>()).put(a.uid, 0);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app as the launcher does and returns the screen EntryPointActivity opens. */
	protected static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(EntryPointActivity.class, intent).setup();
		return next();
	}

	/** Builds and shows the activity the app started last, which must resolve through the manifest. */
	protected static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertNotNull("not in the manifest: " + intent, app().getPackageManager().resolveActivity(intent, 0));
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, its clock and the background replies until the condition holds. */
	protected static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** A loopback port that nothing listens on. */
	protected static String deadPort() throws IOException {
		try (ServerSocket gone = new ServerSocket(0)) {
			return String.valueOf(gone.getLocalPort());
		}
	}

	/** Runs the step with plain http leading nowhere, so only what the app sends over https arrives. */
	protected static void httpsOnly(Runnable step) throws IOException {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", deadPort());
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Lets delayed main-looper tasks (splash fades, timers) of the next period run. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Asserts the view shows the server's one-colour picture of this name: the centre pixels agree. */
	protected static void assertShows(String picture, ImageView view) {
		byte[] data;
		synchronized (server.store()) {
			data = server.store().pictures.get(picture);
		}
		Bitmap stored = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
