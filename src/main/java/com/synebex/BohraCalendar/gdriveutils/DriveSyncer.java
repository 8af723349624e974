/*
 * Keeps the app's calendar data in step with one plain-text JSON file in the user's Google Drive.
 * The constructor builds a Drive client for the account. If getting the token fails with a
 * recoverable auth error, it posts a notification so the user can grant access, and the client
 * stays null, so performSync does nothing. performSync calls createOrUpdateFile, which finds the
 * file id, taken from the cached "fileId" preference or found by listing. If there is no file, it
 * uploads the database as JSON. Otherwise it downloads the remote JSON into the database and
 * uploads the merged database back. Drive failures reset the cached id to "invalid" so a later run
 * searches again, and failed rounds retry a bounded number of times.
 */
package com.synebex.BohraCalendar.gdriveutils;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.synebex.BohraCalendar.utils.IConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class DriveSyncer {

	private static final String TAG = "DriveSyncAdapter";

	// Global class instance variables
	private Context mContext;
	private ContentProviderClient mProvider;
	private Account mAccount;
	private Drive mService;

	/**
	 * Title given to the uploaded file, and the original filename searchFileId matches against.
	 */
	private static final String _FILE_NAME = "BohraCalendarApp";
	/**
	 * Retry counter for createOrUpdateFile. It is never reset on an instance, so the retry budget
	 * is shared across performSync calls.
	 */
	int count = 0;
	JsonUtils jsonUtils;
	/**
	 * Holds "invalid" when no Drive file id is known yet.
	 */
	private String fileId;

	public DriveSyncer(Context context, ContentProviderClient provider,
			Account account) {
		mContext = context;
		mProvider = provider;
		mAccount = account;
		// May be null after an auth failure; performSync checks for this before doing any work.
		mService = getDriveService();

		jsonUtils = new JsonUtils(mContext);
		fileId = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString("fileId", "invalid");
	}

	public void performSync() {
		// Connect to the REST API and sync up the data with Android
		if (mService != null) {
			// Re-read so that an id reset by an earlier failed run takes effect here.
			fileId = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("fileId", "invalid");
			if (IConstants._DEBUG == true) {
				Log.e(TAG, "Performing sync for " + mAccount.name);
			}

			createOrUpdateFile();

			if (IConstants._DEBUG == true) {
				Log.e(TAG, "Done performing sync for " + mAccount.name);
			}
		}

	}

	private void createOrUpdateFile() {

		// App-private scratch file, deleted and recreated empty on each call before any JSON is
		// written.
		File tempFile = new File(mContext.getDir("Temp", Context.MODE_PRIVATE)
				.getAbsolutePath() + File.separator + "MyFile.txt");
		if (tempFile.exists()) {

			tempFile.delete();
		}
		try {
			tempFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace(); 
		}

		String _fileID = fileId;
		// Listing runs only when no id is cached; searchFileId also caches any id it finds.
		if (fileId.equalsIgnoreCase("invalid"))
			try {
				_fileID = searchFileId();
			} catch (IOException e) {
				// Listing failed, so whether the file exists is unknown: no new file is created.
				return;
			}

		// Tests the field rather than _fileID, so a new file is uploaded only when nothing was
		// cached and the search found nothing.
		if (fileId.equalsIgnoreCase("invalid") && _fileID == null) {

			JSONArray jsonArray = jsonUtils.createJsonFromDataBase();
			BufferedWriter buf;
			try {
				buf = new BufferedWriter(new FileWriter(tempFile));
				try {
					buf.write(jsonArray.toString());
				} finally {
					buf.close();
				}
				// On success createNewFile stores the new id in both the field and preferences.
				createNewFile(tempFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			fileId = _fileID;

			// Downloading first merges remote events into the database before updateFile exports
			// it. In the other order the upload would overwrite remote changes before they were
			// read.
			if (downloadSync() == true) {
				com.google.api.services.drive.model.File file = updateFile(tempFile);

				if (file != null) {

					if (IConstants._DEBUG == true) {
						Log.e(TAG, file.getDownloadUrl());
					}

				} else {

					// Retries run while count is 0, 1 and 2, so there are at most four attempts in
					// all; once count reaches 3, failures just return.
					if (count <= 2) {
						count++;
						createOrUpdateFile();
					}

				}

			} else {

				// The retry reuses the fileId field, which still holds the id; the "invalid"
				// preference written on failure is only picked up when performSync re-reads it.
				if (count <= 2) {
					count++;
					createOrUpdateFile();
				}

			}

		}
	}

	/**
	 * Returns true only when metadata fetch, download and database write all succeed. Only an
	 * IOException clears the cached id; any other exception just returns false.
	 */
	private boolean downloadSync() {
		try {
			com.google.api.services.drive.model.File file = mService.files()
					.get(fileId).execute();
			String remoteContent = getFileContent(file);

			jsonUtils.writeEventIntoDataBase(remoteContent);
			return true;

		} catch (IOException e) {
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString("fileId", "invalid").commit();
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return false;
	}

	private boolean createNewFile(String file) {
		try {
			// The about call supplies the root folder id, so new files are placed in the Drive
			// root.
			About about = mService.about().get().execute();

			if (about == null) {
				return false;
			} else {

				com.google.api.services.drive.model.File file2 = insertFile(
						mService, _FILE_NAME, "Bohar app",
						about.getRootFolderId(), "text/plain", file);
				if (file2 != null) {

					// Caching the id means later runs update this file instead of listing again.
					fileId = file2.getId();
					if (IConstants._DEBUG == true)
						Log.e("fileId", fileId);
					PreferenceManager.getDefaultSharedPreferences(mContext)
							.edit().putString("fileId", fileId).commit();
					return true;

				}
			}

		} catch (IOException e1) {
			System.out.println("An error occurred: " + e1);
		}

		return false;

	}

	/**
	 * Writes the current database as JSON into tempFile, then fetches the file's metadata and
	 * sends it back unchanged with the new content, keeping the remote mime type. Returns null on
	 * any failure, and only an IOException also clears the cached id.
	 */
	private com.google.api.services.drive.model.File updateFile(File tempFile) {

		com.google.api.services.drive.model.File updatedFile = null;

		try {
			JSONArray jsonArray = jsonUtils.createJsonFromDataBase();
			BufferedWriter buf = new BufferedWriter(new FileWriter(tempFile));
			try {
				buf.write(jsonArray.toString());
			} finally {
				buf.close();
			}

			// First retrieve the file from the API.
			com.google.api.services.drive.model.File file = mService.files()
					.get(fileId).execute();
			FileContent mediaContent = new FileContent(file.getMimeType(),
					tempFile);

			// Send the request to the API.
			updatedFile = mService.files().update(fileId, file, mediaContent)
					.execute();

		} catch (IOException e) {
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString("fileId", "invalid").commit();
			updatedFile = null;

		} catch (Exception e) {
			updatedFile = null;
		}
		return updatedFile;
	}

	private com.google.api.services.drive.model.File insertFile(Drive service,
			String title, String description, String parentId,
			String mimeType, String filename) {
		com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		body.setTitle(title);
		body.setDescription(description);
		body.setMimeType(mimeType);
		// Set the parent folder.
		if (parentId != null && parentId.length() > 0) {
			body.setParents(Arrays.asList(new ParentReference()
					.setId(parentId)));
		}

		// File's content.
		java.io.File fileContent = new java.io.File(filename);
		FileContent mediaContent = new FileContent(mimeType, fileContent);
		com.google.api.services.drive.model.File file = null;

		try {
			// An IOException here returns null and leaves the cached id as it is; only other
			// exceptions reset it to "invalid".
			file = service.files().insert(body, mediaContent).execute();

		} catch (IOException e) {
			System.out.println("An error occured: " + e);
		} catch (Exception e) {
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString("fileId", "invalid").commit();
			file = null;
		}
		return file;
	}

	/**
	 * Returns null when the file has no download URL or the request fails. Otherwise it reads the
	 * whole body in 1024-character chunks using the platform's default charset.
	 */
	public String getFileContent(com.google.api.services.drive.model.File file) {
		String fileText = null;
		if (file.getDownloadUrl() != null
				&& file.getDownloadUrl().length() > 0) {
			try {
				GenericUrl downloadUrl = new GenericUrl(file.getDownloadUrl());
				HttpResponse resp = mService.getRequestFactory()
						.buildGetRequest(downloadUrl).execute();
				InputStream is = null;
				try {
					is = resp.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder builder = new StringBuilder();
					char[] buffer = new char[1024];
					// read returns -1 at end of stream, which ends the loop; each pass appends the
					// chunk just read.
					for (int read; (read = reader.read(buffer)) > 0; builder
							.append(buffer, 0, read))
						;

					fileText = builder.toString();

				} finally {
					if (is != null)
						is.close();
				}

			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return fileText;
	}

	/**
	 * Helper method to get a Drive client with an {@link Account}.
	 * 
	 * @return The Drive API client.
	 */
	private Drive getDriveService() {
		// The client is built only once per instance; later calls return the cached one or null.
		if (mService == null) {
			try {

				GoogleAccountCredential credential = GoogleAccountCredential
						.usingOAuth2(mContext,
								"https://www.googleapis.com/auth/drive.file");
				// The drive.file scope limits access to files this app created or opened.
				credential.setSelectedAccountName(mAccount.name);

				// Trying to get a token right away to see if we are authorized
				// token could be null sometimes when syncing in background
				credential.getToken();

				// The "drive_root_url" setting points the client at another Drive server.
				mService = new Drive.Builder(AndroidHttp
						.newCompatibleTransport(), new GsonFactory(),
						credential).setRootUrl(PreferenceManager
						.getDefaultSharedPreferences(mContext).getString(
								"drive_root_url", Drive.DEFAULT_ROOT_URL))
						.setApplicationName("Bohra Calendar").build();
			} catch (Exception e) {
				if (IConstants._DEBUG == true) {
					Log.e(TAG, "Failed to get token");
				}
				// Only recoverable auth errors notify the user; any other failure is just printed,
				// and mService stays null.
				if (e instanceof UserRecoverableAuthException) {

					// Notify the user that authorization is needed
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						showNotificationJellybean(e);
					} else {
						try {
							showNotificationV4(e);
						} catch (Exception e1) {
							e1.printStackTrace();
							showNotificationICS(e);
						}
					}

				} else {
					e.printStackTrace();
				}
			}
		}
		return mService;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotificationJellybean(Exception e) {
		UserRecoverableAuthException servicesException = (UserRecoverableAuthException) e;

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = servicesException.getIntent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
				Intent.FLAG_FROM_BACKGROUND);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		// Adding options to easily cancel the notification
		// or solve permission request
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setTicker("Permission requested").setContentTitle(
						"Permission requested").setContentText(
						"for account " + mAccount.name).setContentIntent(
						pendingIntent).setAutoCancel(true).build();

		// All three notification paths use id 0, so a new prompt replaces any earlier one.
		notificationManager.notify(0, notification);
	}

	private void showNotificationV4(Exception e) throws Exception {
		UserRecoverableAuthException servicesException = (UserRecoverableAuthException) e;

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = servicesException.getIntent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
				Intent.FLAG_FROM_BACKGROUND);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		// Adding options to easily cancel the notification
		// or solve permission request
		Notification notification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setTicker("Permission requested").setContentTitle(
						"Permission requested").setContentText(
						"for account " + mAccount.name).setContentIntent(
						pendingIntent).setAutoCancel(true).build();

		notificationManager.notify(0, notification);
	}

	@SuppressWarnings("deprecation")
	private void showNotificationICS(Exception e) {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		UserRecoverableAuthException servicesException = (UserRecoverableAuthException) e;

		Notification notification = new Notification();
		notification.icon = android.R.drawable.ic_dialog_alert;
		notification.when = System.currentTimeMillis();

		Intent notificationIntent = servicesException.getIntent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
				Intent.FLAG_FROM_BACKGROUND);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(mContext, "Permission requested",
				"for account " + mAccount.name, pendingIntent);
		// Setting flags
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Auto-cancel removes the prompt once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);
	}

	/**
	 * The first matching file wins, and its id is cached in preferences. Returns null when nothing
	 * matches, and throws when listing fails.
	 */
	private String searchFileId() throws IOException {

		String fileID = null;
		try {

			List<com.google.api.services.drive.model.File> fileList = retrieveAllFiles(mService);
			for (com.google.api.services.drive.model.File f : fileList) {
				// Skips entries with no description or mime type before comparing strings.
				if (f != null && f.getDescription() != null
						&& f.getDescription() != null
						&& f.getMimeType() != null) {
					// Matches the description and mime type that createNewFile uploads with.
					if (f.getDescription().equalsIgnoreCase("Bohar app")
							&& f.getOriginalFilename().equalsIgnoreCase(
									_FILE_NAME)
							&& f.getMimeType().equals("text/plain")) {

						fileID = f.getId();
						if (IConstants._DEBUG == true) {
							Log.e("FileID", f.toString());
						}

						PreferenceManager.getDefaultSharedPreferences(mContext)
								.edit().putString("fileId", fileID).commit();

						break;
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so createOrUpdateFile returns without creating a duplicate file.
			throw e;
		}
		return fileID;

	}

	/**
	 * Follows page tokens until none is returned. An IOException ends paging and is thrown on.
	 */
	private List<com.google.api.services.drive.model.File> retrieveAllFiles(
			Drive service) throws IOException {
		List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
		// No query is set, so every page of files the credential can see is collected before
		// matching.
		Drive.Files.List request = service.files().list();

		do {
			try {
				FileList files = request.execute();

				result.addAll(files.getItems());
				// A null or empty next-page token ends the loop after this page.
				request.setPageToken(files.getNextPageToken());
			} catch (IOException e) {
				System.out.println("An error occurred: " + e);
				throw e;
			}
		} while (request.getPageToken() != null
				&& request.getPageToken().length() > 0);

		return result;
	}
}
