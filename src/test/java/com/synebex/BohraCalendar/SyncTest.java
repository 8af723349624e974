/*
 * Runs the sync adapter end to end against a DriveServer, which the app reaches through the
 * drive_root_url preference, while a second Drive client acts as another device signed in to the
 * same Drive. sync() binds DriveSyncService, starts a sync through the ISyncAdapter binder and
 * blocks until onFinished reports the result. Tests read the uploaded file through the other
 * client, edit its JSON, upload it again and sync once more, checking that the local store and the
 * file end with the same live events. setUpDrive stores the account and the server URL before each
 * test, and stopDrive shuts the server down.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.synebex.BohraCalendar.gdriveutils.DriveSyncService;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.CalendarProvider;
import com.synebex.BohraCalendar.utils.CalendarUtils;

import drivestub.DriveServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

public class SyncTest extends AppTest {
	private final Account account = new Account("user@gmail.com", "com.google");
	private DriveServer drive;
	private Context context;

	@Before
	public void setUpDrive() throws Exception {
		context = RuntimeEnvironment.getApplication();
		drive = new DriveServer();
		shadowOf(AccountManager.get(context)).addAccount(account);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("selected_account_preference", account.name)
				.putString("drive_root_url", drive.getRootUrl()).commit();
	}

	@After
	public void stopDrive() {
		drive.stop();
	}

	/** Runs a sync of the account as Android does: through the adapter the service binds. */
	private SyncResult sync(Account account) throws Exception {
		DriveSyncService service = Robolectric.buildService(DriveSyncService.class).create().get();
		// The SyncAdapter action selects the adapter's binder, which asInterface wraps as an
		// ISyncAdapter.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent(
				"android.content.SyncAdapter")));
		// The one-element array lets the anonymous callback hand back its result, and the latch
		// blocks until onFinished is called, possibly from another thread.
		final SyncResult[] result = new SyncResult[1];
		final CountDownLatch finished = new CountDownLatch(1);
		// startSync runs with the system uid as its caller, and the uid is reset afterwards so
		// later binder calls are not affected.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
				finished.countDown();
			}
		}, MainActivity.PROVIDER, account, new Bundle());
		// Fails the test if the sync has not finished within 60 seconds.
		assertTrue(finished.await(60, TimeUnit.SECONDS));
		ShadowBinder.reset();
		return result[0];
	}

	/** Another device's Drive client, signed in to the same Drive. */
	private Drive otherDevice() {
		return new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
				new HttpRequestInitializer() {
					@Override
					public void initialize(HttpRequest request) {
						// The other device authorizes with its own bearer token rather than the
						// app's account.
						request.getHeaders().setAuthorization("Bearer other-device");
					}
				}).setRootUrl(drive.getRootUrl()).setApplicationName("test").build();
	}

	private String download(Drive client, File file) throws Exception {
		// The client's own request factory is used, so the download carries that client's
		// authorization.
		return client.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
				.execute().parseAsString();
	}

	/** The names of the events that are not deleted, sorted. */
	private static List<String> names(JSONArray events) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < events.length(); i++) {
			// Deleted events stay in the file with deleted=1, so only live ones are counted.
			if (events.getJSONObject(i).getInt("deleted") == 0) {
				names.add(events.getJSONObject(i).getString("event"));
			}
		}
		Collections.sort(names);
		return names;
	}

	private List<String> localNames() {
		List<String> names = new ArrayList<String>();
		for (Event e : CalendarUtils.readLocalEvents(context)) {
			names.add(e.getTitle());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void firstSyncUploadsTheEventsAndALaterOneMergesTheOtherDevicesChanges()
			throws Exception {
		Calendar today = Calendar.getInstance();
		addEvent("Urs", today, Event.COLOR_ISLAM);
		addEvent("Milad", today, Event.COLOR_FAMILY);
		startApp();
		// Starting the app with an account only requests a sync; sync() then runs one.
		assertTrue(ShadowContentResolver.getStatus(account, MainActivity.PROVIDER).syncRequests > 0);
		sync(account);

		Drive other = otherDevice();
		List<File> files = other.files().list().execute().getItems();
		assertEquals(1, files.size());
		File file = files.get(0);
		assertEquals("BohraCalendarApp", file.getTitle());
		assertEquals("Bohar app", file.getDescription());
		assertEquals("text/plain", file.getMimeType());
		// The id of the uploaded file is kept in the fileId preference for later syncs.
		assertEquals(file.getId(), PreferenceManager.getDefaultSharedPreferences(context)
				.getString("fileId", null));
		JSONArray remote = new JSONArray(download(other, file));
		assertEquals(List.of("Milad", "Urs"), names(remote));

		// the other device renames Milad, adds Niyaz and an event it has since deleted
		int milad = remote.getJSONObject(0).getString("event").equals("Milad") ? 0 : 1;
		remote.getJSONObject(milad).put("event", "Milad Mubarak");
		// Niyaz copies the first event with new ids and starts one second later; Gone copies Niyaz
		// marked deleted, so the merge must not add it.
		JSONObject niyaz = new JSONObject(remote.getJSONObject(0).toString());
		niyaz.put("event", "Niyaz").put("unique_id", "otherdevice_1")
				.put("referenceid", "otherdevice_1").put("start", today.getTimeInMillis() + 1000);
		JSONObject gone = new JSONObject(niyaz.toString());
		gone.put("event", "Gone").put("unique_id", "otherdevice_2")
				.put("referenceid", "otherdevice_2").put("deleted", 1);
		remote.put(niyaz).put(gone);
		other.files().update(file.getId(), file,
				new ByteArrayContent("text/plain", remote.toString().getBytes("UTF-8")))
				.execute();

		sync(account);
		// The rename wins, Niyaz is added and Gone is not, and the merged list is written back
		// into the same single file.
		assertEquals(List.of("Milad Mubarak", "Niyaz", "Urs"), localNames());
		assertEquals(1, other.files().list().execute().getItems().size());
		assertEquals(List.of("Milad Mubarak", "Niyaz", "Urs"), names(new JSONArray(download(
				other, other.files().get(file.getId()).execute()))));

		// the other device deletes Urs and rebuilds Niyaz as a yearly series
		remote = new JSONArray(download(other, other.files().get(file.getId()).execute()));
		for (int i = 0; i < remote.length(); i++) {
			JSONObject event = remote.getJSONObject(i);
			if (List.of("Urs", "Niyaz").contains(event.getString("event"))) {
				event.put("deleted", 1);
			}
		}
		// The yearly series is two entries that share referenceid otherdevice_3, with unique ids
		// otherdevice_3 and otherdevice_4, one year apart (365 × 86400000 ms).
		for (int year = 0; year < 2; year++) {
			remote.put(new JSONObject(niyaz.toString()).put("unique_id", "otherdevice_" + (3 + year))
					.put("referenceid", "otherdevice_3").put("recursiontype", 3)
					.put("start", today.getTimeInMillis() + year * 365L * 86400000L));
		}
		other.files().update(file.getId(), file,
				new ByteArrayContent("text/plain", remote.toString().getBytes("UTF-8")))
				.execute();

		sync(account);
		// Both entries of the new Niyaz series are kept, while the old Niyaz and Urs are gone on
		// both sides.
		assertEquals(List.of("Milad Mubarak", "Niyaz", "Niyaz"), localNames());
		assertEquals(List.of("Milad Mubarak", "Niyaz", "Niyaz"), names(new JSONArray(download(
				other, other.files().get(file.getId()).execute()))));
	}

	@Test
	public void anotherDeviceFindsTheFileAndBothEndWithTheSameEvents() throws Exception {
		addEvent("Urs", Calendar.getInstance(), Event.COLOR_ISLAM);
		sync(account);
		String first = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"fileId", null);

		// this database now stands for a new device: another id, no file id, its own event
		context.getContentResolver().delete(CalendarProvider.CONTENT_URI, null, null);
		context.getSharedPreferences("masterpass", Context.MODE_PRIVATE).edit().clear().commit();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
				"0a1b2c3d4e5f6071");
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("fileId").commit();
		addEvent("Majlis", Calendar.getInstance(), Event.COLOR_OTHERS);
		sync(account);

		// The new device finds the existing file instead of creating another, and stores the same
		// fileId.
		assertEquals(first, PreferenceManager.getDefaultSharedPreferences(context).getString(
				"fileId", null));
		// Both sides end with the union of the two devices' events.
		assertEquals(List.of("Majlis", "Urs"), localNames());
		Drive other = otherDevice();
		assertEquals(1, other.files().list().execute().getItems().size());
		assertEquals(List.of("Majlis", "Urs"), names(new JSONArray(download(other, other.files()
				.get(first).execute()))));
	}

	@Test
	public void anAccountThatCannotSignInGetsAPermissionNotification() throws Exception {
		// This account was never added to the AccountManager, so signing in fails; the sync must
		// post a permission notification, upload nothing and store no fileId.
		sync(new Account("gone@gmail.com", "com.google"));
		List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Permission requested", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("for account gone@gmail.com", shadowOf(posted.get(0)).getContentText());
		assertTrue(otherDevice().files().list().execute().getItems().isEmpty());
		assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("fileId",
				null));
	}
}
