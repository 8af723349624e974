/*
 * Checks the round trip between the local event store and the JSON array used for sync.
 * createJsonFromDataBase serializes the stored events, and writeEventIntoDataBase merges an array
 * back into the store. The stored() helper renders each event as title/color/start/deleted and
 * sorts the rows, so comparisons do not depend on storage order. remote() copies an exported
 * object under a new name and id so it acts as an event created on another device. Each test uses
 * the Context and JsonUtils made fresh in setUpJson.
 */
package com.synebex.BohraCalendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synebex.BohraCalendar.gdriveutils.JsonUtils;
import com.synebex.BohraCalendar.model.Event;
import com.synebex.BohraCalendar.utils.CalendarUtils;
import com.synebex.BohraCalendar.utils.DeviceIdReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JsonUtilsTest extends AppTest {
	private Context context;
	private JsonUtils json;

	@Before
	public void setUpJson() {
		context = RuntimeEnvironment.getApplication();
		json = new JsonUtils(context);
	}

	/** Each stored event as name/color/start/deleted, sorted. */
	private List<String> stored() {
		List<String> rows = new ArrayList<String>();
		for (Event e : CalendarUtils.readAllLocalEvents(context)) {
			rows.add(e.getTitle() + "/" + e.getColor() + "/" + e.getStartInMillis() + "/"
					+ e.getDeleted());
		}
		// Sorting makes the list independent of the order in which the store returns events, so
		// two snapshots can be compared with equals.
		Collections.sort(rows);
		return rows;
	}

	private static JSONObject remote(JSONObject like, String name, String uniqueId)
			throws Exception {
		// Going through toString gives an independent copy, so changing it leaves like untouched;
		// unique_id and referenceid both get the new id.
		return new JSONObject(like.toString()).put("event", name).put("unique_id", uniqueId)
				.put("referenceid", uniqueId);
	}

	@Test
	public void theJsonCarriesEveryStoredFieldAndReadsBackToTheSameEvents() throws Exception {
		Calendar start = Calendar.getInstance();
		// The event is stored with reminder type 2 and calendar type 1, the values the assertions
		// below expect back under REMINDER_TYPE and CALENDAR_TYPE.
		CalendarUtils.addEvents(context, "Urs", day(start), day(start), Event.COLOR_ISLAM, 2, 1,
				Event.RECURSION_TYPE_NONE);
		JSONArray array = json.createJsonFromDataBase();
		JSONObject urs = array.getJSONObject(0);
		Event stored = CalendarUtils.readAllLocalEvents(context).get(0);
		assertEquals(stored.getEventId(), urs.getLong(JsonUtils.ID));
		assertEquals("Urs", urs.getString(JsonUtils.EVENT));
		assertEquals(stored.getStartInMillis(), urs.getLong(JsonUtils.START));
		assertEquals(Event.COLOR_ISLAM, urs.getInt(JsonUtils.COLOR));
		assertEquals(2, urs.getInt(JsonUtils.REMINDER_TYPE));
		assertEquals(1, urs.getInt(JsonUtils.CALENDAR_TYPE));
		assertEquals(Event.RECURSION_TYPE_NONE, urs.getInt(JsonUtils.RECCURENCE_TYPE));
		assertEquals(stored.getUnique_id(), urs.getString(JsonUtils.UNIQUE_ID));
		assertEquals(stored.getRefernceId(), urs.getString(JsonUtils.REFERENCE_ID));
		assertEquals(0, urs.getInt(JsonUtils.DELETED));
		assertEquals(-1, urs.getLong(JsonUtils.REMINDER_TIME));

		// Writing the exported array straight back must leave the store unchanged: an event
		// already present with the same fields is neither duplicated nor altered.
		List<String> before = stored();
		json.writeEventIntoDataBase(array.toString());
		assertEquals(before, stored());
	}

	@Test
	public void mergeAddsNewEventsUpdatesChangedOnesAndSkipsDeletedOnes() throws Exception {
		Calendar start = Calendar.getInstance();
		addEvent("Urs", start, Event.COLOR_ISLAM);
		addEvent("Milad", start, Event.COLOR_FAMILY);
		JSONArray array = json.createJsonFromDataBase();
		// The export order is not fixed, so Urs's index is found by name and Milad takes the other
		// of the two slots.
		int urs = array.getJSONObject(0).getString("event").equals("Urs") ? 0 : 1;
		JSONObject ursJson = array.getJSONObject(urs);
		JSONObject miladJson = array.getJSONObject(1 - urs);
		long miladStart = miladJson.getLong("start");
		// Milad, deleted here since the upload, was changed on the other device
		CalendarUtils.deleteLocalEventRefById(context, miladJson.getString("referenceid"));
		miladJson.put("color", Event.COLOR_PERSONAL);
		// Urs moves one minute (60000 ms) later and changes color; Niyaz and Gone are copied from
		// ursJson after this change, so Niyaz expects Urs's new start too.
		ursJson.put("color", Event.COLOR_OTHERS).put("start", start.getTimeInMillis() + 60000);
		array.put(remote(ursJson, "Niyaz", "otherdevice_7"));
		// Gone arrives already deleted and never existed here, so the merge must not store it at
		// all.
		array.put(remote(ursJson, "Gone", "otherdevice_8").put("deleted", 1));
		json.writeEventIntoDataBase(array.toString());

		long ursStart = ursJson.getLong("start");
		// Milad keeps deleted=1 and its original start but takes the remote color, Niyaz is added,
		// Urs takes the remote color and start, and Gone is absent.
		assertEquals(List.of("Milad/" + Event.COLOR_PERSONAL + "/" + miladStart + "/1", "Niyaz/"
				+ Event.COLOR_OTHERS + "/" + ursStart + "/0", "Urs/" + Event.COLOR_OTHERS + "/"
				+ ursStart + "/0"), stored());
	}

	@Test
	public void thisDevicesOwnEventsComeBackOnlyWhileItHasNone() throws Exception {
		// An id of the form device + "_" + number marks an event as created on this device.
		String device = DeviceIdReceiver.getDeviceId(context);
		JSONArray array = new JSONArray();
		Calendar start = Calendar.getInstance();
		JSONObject own = new JSONObject().put(JsonUtils.ID, 3).put(JsonUtils.EVENT, "Mine")
				.put(JsonUtils.START, start.getTimeInMillis()).put(JsonUtils.COLOR, 0)
				.put(JsonUtils.REMINDER_TYPE, 0).put(JsonUtils.CALENDAR_TYPE, 0)
				.put(JsonUtils.RECCURENCE_TYPE, 0).put(JsonUtils.REMINDER_TIME, -1)
				.put(JsonUtils.DELETED, 0).put(JsonUtils.UNIQUE_ID, device + "_3")
				.put(JsonUtils.REFERENCE_ID, device + "_3");
		array.put(own);
		json.writeEventIntoDataBase(array.toString());
		// While the store is empty, an event carrying this device's id is restored from the JSON.
		assertEquals(1, CalendarUtils.readLocalEvents(context).size());

		array.put(remote(own, "Mine too", device + "_9"));
		json.writeEventIntoDataBase(array.toString());
		// The store now holds an event, so the second event with this device's id is not added,
		// even though it is new, and the count stays at one.
		assertEquals(1, CalendarUtils.readLocalEvents(context).size());
	}
}
