/*
 * Converts between the local event store, read and written through CalendarUtils, and a JSON array
 * of event objects keyed by the constants below. createJsonFromDataBase serialises every local
 * event. writeEventIntoDataBase parses such an array and merges it into the store: it adds events
 * whose unique id is unknown and updates those whose unique id matches but whose other compared
 * fields differ. The device id is read once, at construction, and is used to filter which new
 * events get added.
 */
package com.synebex.BohraCalendar.gdriveutils;

import android.content.Context;

import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.DeviceIdReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * These keys are shared by parseJson and createJsonFromDataBase. Each key is both written and
	 * required on read, so renaming one here changes the JSON format in both directions.
	 */
	public static final String EVENT = "event";
	public static final String START = "start";
	public static final String ID = "event_id";
	public static final String REFERENCE_ID = "referenceid";
	public static final String REMINDER_TIME = "remindertime";
	public static final String RECCURENCE_TYPE = "recursiontype";
	public static final String COLOR = "color";
	public static final String REMINDER_TYPE = "remindertype";
	public static final String CALENDAR_TYPE = "calendartype";
	public static final String UNIQUE_ID = "unique_id";
	public static final String DELETED = "deleted";

	private Context mContext;
	private String deviceID;

	public JsonUtils(Context context) {
		mContext = context;
		deviceID = DeviceIdReceiver.getDeviceId(mContext);
	}

	/**
	 * Parsing finishes before merging starts. A malformed string yields an empty or partial list,
	 * so the merge then adds or updates fewer events rather than failing.
	 */
	public void writeEventIntoDataBase(String jsonContent) {
		List<Event> remoteEvents = parseJson(jsonContent);
		mergeEvents(remoteEvents);
	}

	private void mergeEvents(List<Event> remoteEvents) {
		long maxId = CalendarUtils.getMaxId(mContext, deviceID);
		List<Event> events = CalendarUtils.readAllLocalEvents(mContext);
		List<Event> eventsToAdd = new ArrayList<Event>();
		List<Event> eventsToUpdate = new ArrayList<Event>();
		// Each remote event is checked against every local one. A full match under Event.equals
		// marks it as already present, stops the scan and overrides any earlier unique-id match.
		// Otherwise, any local event with the same unique id marks it for update. Example: remote
		// A has the same unique id as local B but a new name, so toUpdate becomes true and A goes
		// to eventsToUpdate.
		for (Event e1 : remoteEvents) {
			boolean already = false;
			boolean toUpdate = false;
			for (Event e2 : events) {
				if (e1.equals(e2)) {
					already = true;
					toUpdate = false;
					break;
				}
				if (!already && e1.getUnique_id().equals(e2.getUnique_id())) {
					toUpdate = true;
				}
			}
			if (toUpdate) {
				eventsToUpdate.add(e1);
			}
			if (!already && !toUpdate) {
				eventsToAdd.add(e1);
			}
		}

		if (eventsToAdd != null && eventsToAdd.size() > 0) {
			for (Event e : eventsToAdd) {
				// A new event is stored only when its deleted value is not 1 and either maxId is
				// not positive or its unique id does not begin with this device's id. With maxId
				// 0, every non-deleted new event is added.
				if (e.getDeleted() != 1
						&& (!(maxId > 0) || !e.getUnique_id().startsWith(
								deviceID))) {
					CalendarUtils.addEvent(mContext, e);
				}
			}
		}

		if (eventsToUpdate != null && eventsToUpdate.size() > 0) {
			for (Event e : eventsToUpdate) {
				// Updates are applied even when the remote copy has deleted set, so this is the
				// path by which the deleted flag reaches a stored event.
				CalendarUtils.updateEvent(mContext, e);
			}
		}

	}

	private List<Event> parseJson(String jsonContent) {
		List<Event> localEvents = new ArrayList<Event>();
		try {
			JSONArray jsonArray = new JSONArray(jsonContent);

			for (int i = 0; i < jsonArray.length(); i++) {

				// Each getter here throws when its key is missing or has the wrong type. The catch
				// below then ends the loop, keeping only the objects parsed before the failing
				// one. The -1 passed first becomes the event's calendar id.
				JSONObject job = jsonArray.getJSONObject(i);

				Event item = new Event(-1, job.getLong(ID),
						job.getLong(START), job.getString(UNIQUE_ID),
						job.getString(REFERENCE_ID));
				item.setCalendarType(job.getInt(CALENDAR_TYPE));
				item.setColor(job.getInt(COLOR));
				item.setName(job.getString(EVENT));
				item.setRecursionType(job.getInt(RECCURENCE_TYPE));
				item.setReminderTime(job.getLong(REMINDER_TIME));
				item.setReminderType(job.getInt(REMINDER_TYPE));
				item.setDeleted(job.getInt(DELETED));
				localEvents.add(item);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localEvents;
	}

	public JSONArray createJsonFromDataBase() {
		List<Event> events = CalendarUtils.readAllLocalEvents(mContext);
		JSONArray jsonArray = new JSONArray();
		// Each local event becomes one object at the same array index. A JSONException skips the
		// put for that event only.
		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			JSONObject job = new JSONObject();
			try {
				job.put(ID, event.getEventId());
				job.put(EVENT, event.getTitle());
				job.put(RECCURENCE_TYPE, event.getRecursionType());
				job.put(REMINDER_TIME, event.getReminderTime());
				job.put(REFERENCE_ID, event.getRefernceId());
				job.put(COLOR, event.getColor());
				job.put(CALENDAR_TYPE, event.getCalendarType());
				job.put(START, event.getStartInMillis());
				job.put(REMINDER_TYPE, event.getReminderType());
				job.put(DELETED, event.getDeleted());
				job.put(UNIQUE_ID, event.getUnique_id());
				jsonArray.put(i, job);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonArray;
	}

}
