/*
 * Replacement, for tests and local runs, of the events API, push server and Twitter that the app calls.
 * This class is the events API (/api?api=..., as ApiDataProvider sends it) and the web pages its
 * links open (/web/...). Everything the calls make is kept in memory.
 */
package replacement;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventsApi {

	/** People per page of the network and checked-in lists. */
	static final int PAGE_SIZE = 4;

	// registration states, as Event.getScenario reads isRegistered
	static final int CONFIRMED = 1;
	static final int PENDING = 0;
	static final int PAYMENT = -2;
	static final int NOT_REGISTERED = -1;
	static final int NOT_LOGGED_IN = -3;

	private final String mBase;
	private final JSONObject mData;
	private final Map<String, JSONObject> mAccounts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> mEvents = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Map<String, Integer>> mRegistrations = new HashMap<String, Map<String, Integer>>();
	private final Map<String, Set<String>> mCheckIns = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, JSONArray>> mVotes = new HashMap<String, Map<String, JSONArray>>();
	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
	private final List<JSONObject> mQuestions = new ArrayList<JSONObject>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	private final Map<String, String> mDevices = new HashMap<String, String>();
	private final Map<String, byte[]> mPictures = new HashMap<String, byte[]>();
	private int mNextId = 1;

	EventsApi(String base, JSONObject data) throws JSONException {
		mBase = base;
		mData = data;
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			mAccounts.put(accounts.getJSONObject(i).getString("id"), accounts.getJSONObject(i));
		JSONArray events = data.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject ev = events.getJSONObject(i);
			String id = ev.getString("id");
			mEvents.put(id, ev);
			Map<String, Integer> regs = new LinkedHashMap<String, Integer>();
			JSONObject given = ev.optJSONObject("registrations");
			for (Iterator<?> k = given == null ? Collections.emptyIterator() : given.keys(); k.hasNext(); ) {
				String userId = (String) k.next();
				regs.put(userId, state(given.getString(userId)));
			}
			mRegistrations.put(id, regs);
			Set<String> checkedIn = new LinkedHashSet<String>();
			JSONArray givenCheckedIn = ev.optJSONArray("checkedIn");
			for (int j = 0; givenCheckedIn != null && j < givenCheckedIn.length(); j++)
				checkedIn.add(givenCheckedIn.getString(j));
			mCheckIns.put(id, checkedIn);
			mVotes.put(id, new HashMap<String, JSONArray>());
		}
	}

	private static int state(String registration) {
		if (registration.equals("confirmed"))
			return CONFIRMED;
		if (registration.equals("pending"))
			return PENDING;
		return PAYMENT;
	}

	/** One API call: query holds the GET values, form the POST fields (requestInfo, or login's). */
	JSONArray call(Map<String, String> q, Map<String, String> form) throws Exception {
		String api = value(q, "api");
		String info = form.get("requestInfo");
		JSONArray infoArray = info == null ? new JSONArray() : new JSONArray(info);
		JSONObject in = infoArray.length() > 0 && infoArray.opt(0) instanceof JSONObject ? infoArray.getJSONObject(0) : new JSONObject();

		if (api.equals("login"))
			return one(login(value(form, "username"), value(form, "password"), value(form, "registrationId")));
		if (api.equals("register"))
			return one(register(in));
		if (api.equals("getEvents") || api.equals("getFeaturedEvents"))
			return events(value(q, "userId"), api.equals("getFeaturedEvents"), false);
		if (api.equals("getMyEvents"))
			return events(value(q, "userId"), false, true);
		if (api.equals("forgotpassword"))
			return one(new JSONObject().put("link", mBase + "/web/forgotpassword"));
		if (api.equals("eventRegister"))
			return one(eventRegister(value(q, "userId"), value(q, "eventId")));
		if (api.equals("getEventItems"))
			return eventItem(value(q, "itemId"), value(q, "eventId"), value(q, "userId"), value(q, "page"));
		if (api.equals("getMyContacts"))
			return contacts(value(q, "userId"));
		if (api.equals("getMyProfile"))
			return one(profile(value(q, "userId")));
		if (api.equals("sendMyProfile"))
			return one(sendProfile(in));
		if (api.equals("getMyQrcode"))
			return one(mAccounts.containsKey(value(q, "userId"))
					? status(1, "").put("icon", mBase + "/img/qr/" + value(q, "userId") + ".png")
					: status(0, "Unknown user"));
		if (api.equals("sendQuestion"))
			return one(question(value(q, "userId"), value(q, "eventId"), in.optString("question")));
		if (api.equals("sendmessage"))
			return one(message(value(q, "userId"), value(q, "eventId"), value(q, "id"), value(q, "type"), in.optString("message")));
		if (api.equals("getMymessages"))
			return messages(value(q, "userId"), value(q, "type"));
		if (api.equals("deleteMessage") || api.equals("readMessage"))
			return one(changeMessage(value(q, "userId"), value(q, "messageId"), api.equals("deleteMessage")));
		if (api.equals("sendMyProfilePic"))
			return one(picture(in.optString("userId"), in.optString("icon")));
		if (api.equals("getNews"))
			return news(null);
		if (api.equals("getNewsInfo"))
			return news(value(q, "articleId"));
		if (api.equals("checkmein"))
			return one(checkIn(value(q, "userId"), value(q, "eventId")));
		if (api.equals("getCheckedInUsers"))
			return one(people(value(q, "eventId"), value(q, "userId"), value(q, "page"), true));
		if (api.equals("getVoting"))
			return one(voting(value(q, "userId"), value(q, "eventId")));
		if (api.equals("setVoting"))
			return one(vote(value(q, "userId"), value(q, "eventId"), infoArray));
		if (api.equals("sendRegId"))
			return one(device(in.optString("registrationId"), in.optString("userId")));
		return one(status(0, "Unknown api " + api));
	}

	// ---- accounts

	private JSONObject login(String email, String password, String registrationId) throws JSONException {
		JSONObject account = byEmail(email);
		if (account == null)
			return session(0, "", "", "No account is registered with this email");
		if (!account.getString("password").equals(password))
			return session(0, "", "", "Wrong password");
		String id = account.getString("id");
		String sessionId = UUID.randomUUID().toString();
		mSessions.put(sessionId, id);
		if (registrationId.length() != 0)
			mDevices.put(registrationId, id);
		return session(1, id, sessionId, "Welcome back, " + account.getString("first_name"));
	}

	private JSONObject register(JSONObject in) throws JSONException {
		String email = in.optString("email").trim();
		String refusal = checkProfile(in);
		if (refusal == null && (email.length() == 0 || in.optString("password").length() == 0))
			refusal = "Required fields missing";
		else if (refusal == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			refusal = "This email address is not valid";
		else if (refusal == null && byEmail(email) != null)
			refusal = "This email is already registered";
		if (refusal != null)
			return session(0, "", "", refusal);

		int number = mAccounts.size() + 1;
		while (mAccounts.containsKey("u" + number))
			number++;
		String id = "u" + number;
		JSONObject account = new JSONObject();
		account.put("id", id);
		account.put("email", email);
		account.put("password", in.optString("password"));
		copyProfile(in, account);
		account.put("icon", "img/avatar_default.png");
		account.put("allowToContact", 1);
		account.put("fromMobile", "a".equals(in.optString("deviceType")) ? 1 : 0);
		mAccounts.put(id, account);
		String sessionId = UUID.randomUUID().toString();
		mSessions.put(sessionId, id);
		if (in.optString("registrationId").length() != 0)
			mDevices.put(in.optString("registrationId"), id);
		return session(1, id, sessionId, "Your account has been created. Your password has been sent to " + email);
	}

	/** The fields register and sendMyProfile share; null when they are acceptable. */
	private String checkProfile(JSONObject in) throws JSONException {
		for (String key : new String[] { "salutation", "first_name", "last_name", "country" })
			if (in.optString(key).trim().length() == 0)
				return "Required fields missing";
		if (!contains(mData.getJSONArray("salutations"), in.optString("salutation")))
			return "Unknown salutation " + in.optString("salutation");
		if (country(in.optString("country")) == null)
			return "Unknown country " + in.optString("country");
		return null;
	}

	private static void copyProfile(JSONObject from, JSONObject to) throws JSONException {
		for (String key : new String[] { "salutation", "first_name", "last_name", "telephone", "mobile", "title", "company", "city", "country" })
			to.put(key, from.optString(key).trim());
	}

	private JSONObject profile(String userId) throws JSONException {
		JSONObject account = mAccounts.get(userId);
		if (account == null)
			return status(0, "Unknown user");
		JSONObject o = status(1, "");
		o.put("email", account.getString("email"));
		for (String key : new String[] { "salutation", "first_name", "last_name", "telephone", "mobile", "title", "company", "city", "country" })
			o.put(key, account.optString(key));
		o.put("Icon", url(account.getString("icon")));
		return o;
	}

	private JSONObject sendProfile(JSONObject in) throws JSONException {
		JSONObject account = mAccounts.get(in.optString("userId"));
		if (account == null)
			return status(0, "Unknown user");
		String refusal = checkProfile(in);
		if (refusal != null)
			return status(0, refusal);
		copyProfile(in, account);
		if (in.optString("password").length() != 0)
			account.put("password", in.optString("password"));
		return status(1, "Your profile has been updated");
	}

	private JSONObject picture(String userId, String icon) throws JSONException {
		JSONObject account = mAccounts.get(userId);
		if (account == null)
			return status(0, "Unknown user");
		int comma = icon.indexOf(',');
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(icon.substring(comma + 1));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		boolean jpeg = bytes.length > 3 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
		if (!icon.startsWith("data:image/") || comma < 0 || !(png || jpeg))
			return status(0, "The picture could not be read");
		// a new name for every upload, so image caches load the new picture
		String name = "profile/" + userId + "-" + (mNextId++) + (png ? ".png" : ".jpg");
		mPictures.put(name, bytes);
		account.put("icon", "img/" + name);
		return status(1, "Your picture has been updated");
	}

	private JSONObject device(String registrationId, String userId) throws JSONException {
		if (registrationId.length() == 0)
			return status(0, "Missing registration id");
		if (userId.length() != 0 && !mAccounts.containsKey(userId))
			return status(0, "Unknown user");
		mDevices.put(registrationId, userId);
		return status(1, "");
	}

	// ---- events

	private JSONArray events(String userId, boolean featured, boolean mine) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject ev : mEvents.values()) {
			if (featured && !ev.optBoolean("featured"))
				continue;
			if (mine && !mRegistrations.get(ev.getString("id")).containsKey(userId))
				continue;
			result.put(event(ev, userId));
		}
		return result;
	}

	private JSONObject event(JSONObject ev, String userId) throws JSONException {
		String id = ev.getString("id");
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("name", ev.getString("name"));
		o.put("date", dateText(ev));
		o.put("startDate", ymd(ev.getInt("startDay")));
		o.put("endDate", ymd(ev.getInt("endDay")));
		o.put("icon", url(ev.getString("icon")));
		o.put("phone", ev.getLong("phone"));
		o.put("email", ev.getString("email"));
		o.put("link", link(ev, userId));
		o.put("location", ev.getString("location"));
		if (ev.has("latitude")) {
			o.put("latitude", ev.getDouble("latitude"));
			o.put("longitude", ev.getDouble("longitude"));
		}
		o.put("countryIcon", url(country(ev.getString("country")).getString("flag")));
		o.put("openForRegistration", open(ev) ? 1 : 0);
		o.put("isRegistered", registration(userId, id));
		JSONArray items = new JSONArray();
		for (JSONObject item : items(ev)) {
			items.put(new JSONObject().put("id", item.getString("id")).put("eventId", id)
					.put("name", item.getString("name")).put("weight", item.getInt("weight")));
		}
		o.put("eventItems", items);
		return o;
	}

	private JSONObject eventRegister(String userId, String eventId) throws JSONException {
		JSONObject ev = mEvents.get(eventId);
		int state = registration(userId, eventId);
		JSONObject o = status(0, "").put("redirect", "");
		if (state == NOT_LOGGED_IN)
			return o.put("msg", "Please log in to register");
		if (ev == null)
			return o.put("msg", "No such event");
		if (!open(ev))
			return o.put("msg", "Registration for this event is closed");
		if (state == CONFIRMED)
			return o.put("msg", "You are already registered for this event");
		if (state == PENDING)
			return o.put("msg", "Your registration is waiting for the organisers' confirmation");

		String mode = ev.getString("registration");
		if (mode.equals("payment")) {
			mRegistrations.get(eventId).put(userId, PAYMENT);
			return o.put("status", 1).put("redirect", link(ev, userId))
					.put("msg", "Please pay " + ev.optString("price") + " to confirm your registration");
		}
		if (mode.equals("approval")) {
			mRegistrations.get(eventId).put(userId, PENDING);
			return o.put("status", 1).put("msg", "Your registration has been received and waits for the organisers' confirmation");
		}
		mRegistrations.get(eventId).put(userId, CONFIRMED);
		return o.put("status", 1).put("msg", "You are registered for " + ev.getString("name"));
	}

	private JSONObject checkIn(String userId, String eventId) throws JSONException {
		JSONObject ev = mEvents.get(eventId);
		int state = registration(userId, eventId);
		if (state == NOT_LOGGED_IN)
			return status(0, "Please log in to check in");
		if (ev == null)
			return status(0, "No such event");
		if (state == NOT_REGISTERED)
			return status(0, "You are not registered for this event");
		if (state == PENDING)
			return status(0, "Your registration is not confirmed yet");
		if (state == PAYMENT)
			return status(0, "Your registration is not paid yet");
		if (!running(ev))
			return status(0, "Check-in is open only while the event runs");
		if (!mCheckIns.get(eventId).add(userId))
			return status(0, "You are already checked in");
		return status(1, "You are checked in at " + ev.getString("name"));
	}

	private JSONArray eventItem(String itemId, String eventId, String userId, String page) throws JSONException {
		JSONObject ev = mEvents.get(eventId);
		JSONObject item = null;
		for (JSONObject i : ev == null ? new ArrayList<JSONObject>() : items(ev))
			if (i.getString("id").equals(itemId))
				item = i;
		if (item == null)
			return one(status(0, "No such event item"));

		if (itemId.equals("info") || itemId.equals("register")) {
			JSONObject o = new JSONObject();
			o.put("name", ev.getString("name"));
			o.put("date", dateText(ev));
			o.put("startDate", ymd(ev.getInt("startDay")));
			o.put("endDate", ymd(ev.getInt("endDay")));
			o.put("description", ev.getString("description"));
			o.put("icon", images(ev.optJSONArray("images")));
			o.put("phone", ev.getLong("phone"));
			o.put("email", ev.getString("email"));
			o.put("openForRegistration", open(ev) ? 1 : 0);
			o.put("isRegistered", registration(userId, eventId));
			o.put("link", link(ev, userId));
			return one(o);
		}
		if (itemId.equals("speakers")) {
			JSONArray speakers = persons(ev.optJSONArray("speakers"));
			JSONObject o = speakers.length() == 0 ? status(0, "The speakers have not been announced yet") : status(1, "");
			return one(o.put("speakers", speakers));
		}
		if (itemId.equals("networks"))
			return one(people(eventId, userId, page, false));
		if (itemId.equals("agenda"))
			return agenda(ev);
		if (itemId.equals("participate")) {
			JSONObject o = registration(userId, eventId) == CONFIRMED ? status(1, "")
					: status(0, "Questions to the speakers are open to confirmed attendees");
			return one(o.put("hashtag", ev.getString("hashtag")));
		}
		JSONObject o = new JSONObject();
		o.put("name", item.getString("name"));
		o.put("description", item.getString("description"));
		o.put("icon", images(item.optJSONArray("images")));
		o.put("link", url(item.getString("link")));
		return one(o);
	}

	/** The network (confirmed attendees) or the checked-in attendees, a page at a time. */
	private JSONObject people(String eventId, String userId, String page, boolean checkedIn) throws JSONException {
		JSONObject o = status(1, "").put("nextpage", "");
		if (!mEvents.containsKey(eventId))
			return o.put("status", 0).put("msg", "No such event").put("networks", new JSONArray());
		if (registration(userId, eventId) != CONFIRMED)
			return o.put("status", 0).put("msg", "The attendee list is open to confirmed attendees").put("networks", new JSONArray());
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Integer> reg : mRegistrations.get(eventId).entrySet())
			if (reg.getValue() == CONFIRMED && !reg.getKey().equals(userId)
					&& (!checkedIn || mCheckIns.get(eventId).contains(reg.getKey())))
				ids.add(reg.getKey());
		int number = 1;
		try {
			number = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			// first page
		}
		int from = Math.min(ids.size(), (number - 1) * PAGE_SIZE);
		int to = Math.min(ids.size(), from + PAGE_SIZE);
		o.put("networks", persons(new JSONArray(ids.subList(from, to))));
		if (to < ids.size())
			o.put("nextpage", String.valueOf(number + 1));
		return o;
	}

	private JSONArray agenda(JSONObject ev) throws JSONException {
		JSONArray days = new JSONArray();
		JSONArray given = ev.getJSONArray("agenda");
		SimpleDateFormat format = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.US);
		for (int i = 0; i < given.length(); i++) {
			JSONObject day = given.getJSONObject(i);
			JSONArray items = new JSONArray();
			JSONArray givenItems = day.getJSONArray("items");
			for (int j = 0; j < givenItems.length(); j++) {
				JSONObject item = givenItems.getJSONObject(j);
				JSONObject o = new JSONObject().put("id", item.getString("id")).put("name", item.getString("name"))
						.put("start", item.getString("start")).put("end", item.getString("end"));
				JSONArray givenFeatures = item.optJSONArray("features");
				if (givenFeatures != null) {
					JSONArray features = new JSONArray();
					for (int k = 0; k < givenFeatures.length(); k++) {
						JSONObject f = givenFeatures.getJSONObject(k);
						JSONObject feature = new JSONObject().put("id", f.getString("id")).put("name", f.getString("name"))
								.put("title", f.getString("title")).put("description", f.getString("description"));
						if (f.has("speakers") || f.has("moderators"))
							feature.put("speakersInfo", new JSONArray()
									.put(new JSONObject().put("moderators", persons(f.optJSONArray("moderators"))))
									.put(new JSONObject().put("speakers", persons(f.optJSONArray("speakers")))));
						features.put(feature);
					}
					o.put("features", features);
				}
				items.put(o);
			}
			days.put(new JSONObject().put("id", day.getString("id")).put("name", day.getString("name"))
					.put("date", format.format(day(ev.getInt("startDay") + day.getInt("day")).getTime()))
					.put("agendaItems", items));
		}
		return days;
	}

	// ---- questions, messages, contacts

	private JSONObject question(String userId, String eventId, String question) throws JSONException {
		if (registration(userId, eventId) != CONFIRMED)
			return status(0, "Questions are open to confirmed attendees");
		if (question.trim().length() == 0)
			return status(0, "The question is empty");
		mQuestions.add(new JSONObject().put("id", String.valueOf(mNextId++)).put("eventId", eventId)
				.put("userId", userId).put("question", question).put("date", now()));
		return status(1, "Your question has been sent to the speakers");
	}

	private JSONObject message(String userId, String eventId, String toId, String type, String text) throws JSONException {
		JSONObject from = mAccounts.get(userId);
		JSONObject to = mAccounts.get(toId);
		JSONObject ev = mEvents.get(eventId);
		// a speaker opened from an agenda item comes without the event: the speaker's event is taken
		for (JSONObject e : mEvents.values())
			if (ev == null && type.equals("speaker") && contains(e.optJSONArray("speakers"), toId))
				ev = e;
		if (from == null)
			return status(0, "Please log in to send messages");
		if (ev == null)
			return status(0, "No such event");
		boolean speaker = type.equals("speaker") && contains(ev.optJSONArray("speakers"), toId);
		boolean network = type.equals("network") && registration(toId, eventId) == CONFIRMED;
		if (to == null || !(speaker || network))
			return status(0, "This person is not a " + (type.equals("speaker") ? "speaker" : "participant") + " of this event");
		if (to.getInt("allowToContact") != 1)
			return status(0, name(to) + " does not accept messages");
		if (text.trim().length() == 0)
			return status(0, "The message is empty");
		JSONObject m = new JSONObject();
		m.put("id", String.valueOf(mNextId++));
		m.put("eventId", ev.getString("id"));
		m.put("fromId", userId);
		m.put("toId", toId);
		m.put("subject", "Message from " + name(from) + " (" + ev.getString("name") + ")");
		m.put("message", text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>"));
		m.put("date", now());
		m.put("isRead", 0);
		m.put("senderDeleted", false);
		m.put("recipientDeleted", false);
		mMessages.add(m);
		return status(1, "Your message has been sent to " + name(to));
	}

	private JSONArray messages(String userId, String type) throws JSONException {
		boolean inbox = type.equals("inbox");
		JSONArray result = new JSONArray();
		for (int i = mMessages.size() - 1; i >= 0; i--) {
			JSONObject m = mMessages.get(i);
			boolean mine = inbox ? m.getString("toId").equals(userId) && !m.getBoolean("recipientDeleted")
					: m.getString("fromId").equals(userId) && !m.getBoolean("senderDeleted");
			if (mine)
				result.put(new JSONObject().put("id", m.getString("id"))
						.put("from", name(mAccounts.get(m.getString("fromId"))))
						.put("to", name(mAccounts.get(m.getString("toId"))))
						.put("subject", m.getString("subject")).put("date", m.getString("date"))
						.put("message", m.getString("message")).put("isRead", m.getInt("isRead")));
		}
		return result;
	}

	private JSONObject changeMessage(String userId, String messageId, boolean delete) throws JSONException {
		for (JSONObject m : mMessages) {
			if (!m.getString("id").equals(messageId))
				continue;
			boolean recipient = m.getString("toId").equals(userId) && !m.getBoolean("recipientDeleted");
			boolean sender = m.getString("fromId").equals(userId) && !m.getBoolean("senderDeleted");
			if (!delete && recipient) {
				m.put("isRead", 1);
				return status(1, "");
			}
			if (delete && (recipient || sender)) {
				m.put(recipient ? "recipientDeleted" : "senderDeleted", true);
				return status(1, "The message has been deleted");
			}
		}
		return status(0, "No such message");
	}

	/** The people the user exchanged messages with, by event. */
	private JSONArray contacts(String userId) throws JSONException {
		Map<String, Set<String>> byEvent = new LinkedHashMap<String, Set<String>>();
		for (JSONObject m : mMessages) {
			String other = m.getString("fromId").equals(userId) ? m.getString("toId")
					: m.getString("toId").equals(userId) ? m.getString("fromId") : null;
			if (other == null)
				continue;
			if (!byEvent.containsKey(m.getString("eventId")))
				byEvent.put(m.getString("eventId"), new LinkedHashSet<String>());
			byEvent.get(m.getString("eventId")).add(other);
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, Set<String>> e : byEvent.entrySet()) {
			JSONObject ev = mEvents.get(e.getKey());
			JSONArray contacts = new JSONArray();
			for (String id : e.getValue()) {
				JSONObject a = mAccounts.get(id);
				contacts.put(new JSONObject().put("id", id).put("name", name(a)).put("companyName", a.optString("company"))
						.put("position", a.optString("title")).put("country", a.optString("country"))
						.put("icon", url(a.getString("icon"))).put("mail", a.getString("email")));
			}
			result.put(new JSONObject().put("event", ev.getString("name"))
					.put("flag", url(country(ev.getString("country")).getString("flag")))
					.put("date", dateText(ev)).put("contacts", contacts));
		}
		return result;
	}

	// ---- voting

	private JSONObject voting(String userId, String eventId) throws JSONException {
		JSONObject refusal = votingRefusal(userId, eventId);
		if (refusal != null)
			return refusal;
		JSONObject given = mEvents.get(eventId).getJSONObject("voting");
		JSONArray questions = new JSONArray();
		for (int i = 0; i < given.getJSONArray("questions").length(); i++) {
			JSONObject q = given.getJSONArray("questions").getJSONObject(i);
			questions.put(new JSONObject().put("questionId", q.getString("questionId")).put("questionCid", given.getString("cid"))
					.put("question", q.getString("question")).put("mandatory", q.getInt("mandatory"))
					.put("type", q.getString("type")).put("answers", new JSONArray().put(q.getJSONObject("answers"))));
		}
		return status(1, "").put("questions", questions);
	}

	private JSONObject votingRefusal(String userId, String eventId) throws JSONException {
		JSONObject ev = mEvents.get(eventId);
		if (ev == null || !ev.has("voting"))
			return status(0, "There is no voting for this event");
		if (registration(userId, eventId) != CONFIRMED)
			return status(0, "Voting is open to confirmed attendees");
		if (mVotes.get(eventId).containsKey(userId))
			return status(0, "You have already voted");
		return null;
	}

	private JSONObject vote(String userId, String eventId, JSONArray ballot) throws JSONException {
		JSONObject refusal = votingRefusal(userId, eventId);
		if (refusal != null)
			return refusal;
		JSONObject given = mEvents.get(eventId).getJSONObject("voting");
		JSONArray questions = given.getJSONArray("questions");
		JSONArray kept = new JSONArray();
		Set<String> answered = new LinkedHashSet<String>();
		for (int i = 0; i < ballot.length(); i++) {
			JSONObject b = ballot.getJSONObject(i);
			JSONObject q = null;
			for (int j = 0; j < questions.length(); j++)
				if (questions.getJSONObject(j).getString("questionId").equals(b.optString("questionId")))
					q = questions.getJSONObject(j);
			if (q == null || !given.getString("cid").equals(b.optString("questionCid")))
				return status(0, "Unknown question " + b.optString("questionId"));
			JSONArray values = b.optJSONArray("answer");
			JSONArray keys = new JSONArray();
			for (int j = 0; values != null && j < values.length(); j++) {
				String key = keyOf(q.getJSONObject("answers"), values.getJSONObject(j).optString("value"));
				if (key == null)
					return status(0, "Unknown answer " + values.getJSONObject(j).optString("value"));
				keys.put(key);
			}
			if (keys.length() > 1 && !q.getString("type").equals("checkboxes"))
				return status(0, "Only one answer is allowed for: " + q.getString("question"));
			if (keys.length() > 0)
				answered.add(q.getString("questionId"));
			kept.put(new JSONObject().put("questionId", q.getString("questionId")).put("answers", keys));
		}
		for (int j = 0; j < questions.length(); j++)
			if (questions.getJSONObject(j).getInt("mandatory") == 1 && !answered.contains(questions.getJSONObject(j).getString("questionId")))
				return status(0, "Please answer: " + questions.getJSONObject(j).getString("question"));
		mVotes.get(eventId).put(userId, kept);
		return status(1, "Thank you for voting");
	}

	private static String keyOf(JSONObject answers, String value) throws JSONException {
		for (Iterator<?> k = answers.keys(); k.hasNext(); ) {
			String key = (String) k.next();
			if (answers.getString(key).equals(value))
				return key;
		}
		return null;
	}

	// ---- news

	private JSONArray news(String articleId) throws JSONException {
		JSONArray given = mData.getJSONArray("news");
		JSONArray result = new JSONArray();
		SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", Locale.US);
		for (int i = 0; i < given.length(); i++) {
			JSONObject n = given.getJSONObject(i);
			JSONObject o = new JSONObject().put("id", n.getString("id")).put("name", n.getString("name"))
					.put("description", n.getString("description")).put("link", url(n.getString("link")));
			if (articleId == null) {
				// the list gives the article's text without its tags; getNewsInfo keeps the HTML
				o.put("description", n.getString("description").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
				result.put(o.put("date", format.format(day(n.getInt("day")).getTime())).put("icon", url(n.getString("icon"))));
			} else if (n.getString("id").equals(articleId)) {
				JSONArray images = new JSONArray();
				JSONArray givenImages = n.getJSONArray("images");
				for (int j = 0; j < givenImages.length(); j++)
					images.put(new JSONObject().put("id", n.getString("id") + "-" + (j + 1))
							.put("icon", url(givenImages.getString(j))).put("link", url(givenImages.getString(j))));
				return one(o.put("images", images));
			}
		}
		return articleId == null ? result : one(status(0, "No such article"));
	}

	// ---- images and pages

	/** An uploaded profile picture or a user's QR code; null for the files shipped in img/. */
	byte[] image(String name) throws Exception {
		if (mPictures.containsKey(name))
			return mPictures.get(name);
		if (!name.startsWith("qr/") || !name.endsWith(".png") || !mAccounts.containsKey(name.substring(3, name.length() - 4)))
			return null;
		BitMatrix matrix = new QRCodeWriter().encode(name.substring(3, name.length() - 4), BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++)
			for (int y = 0; y < matrix.getHeight(); y++)
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The pages the app's links open in a browser or web view. */
	ReplacementServer.Reply page(String name, String method, Map<String, String> q, Map<String, String> form) throws JSONException {
		if (name.equals("event") && mEvents.containsKey(value(q, "id"))) {
			JSONObject ev = mEvents.get(value(q, "id"));
			return ReplacementServer.Reply.html(ev.getString("name"), "<p>" + dateText(ev) + ", " + ev.getString("location") + "</p>" + ev.getString("description"));
		}
		if (name.equals("pay")) {
			Map<String, String> p = method.equals("POST") ? form : q;
			String eventId = value(p, "eventId");
			String userId = value(p, "userId");
			if (registration(userId, eventId) != PAYMENT)
				return ReplacementServer.Reply.html("Payment", "<p>There is nothing to pay.</p>");
			JSONObject ev = mEvents.get(eventId);
			if (method.equals("POST")) {
				mRegistrations.get(eventId).put(userId, CONFIRMED);
				return ReplacementServer.Reply.html("Payment received", "<p>You are registered for " + ev.getString("name") + ".</p>");
			}
			return ReplacementServer.Reply.html("Payment", "<p>" + ev.getString("name") + ": " + ev.optString("price") + "</p>"
					+ "<form method=\"post\" action=\"pay\"><input type=\"hidden\" name=\"eventId\" value=\"" + eventId + "\"/>"
					+ "<input type=\"hidden\" name=\"userId\" value=\"" + userId + "\"/><input type=\"submit\" value=\"Pay\"/></form>");
		}
		if (name.equals("forgotpassword")) {
			if (method.equals("POST")) {
				String email = value(form, "email");
				return ReplacementServer.Reply.html("Forgot password", byEmail(email) == null ? "<p>No account is registered with this email.</p>"
						: "<p>Instructions to reset your password have been sent to " + email + ".</p>");
			}
			return ReplacementServer.Reply.html("Forgot password", "<form method=\"post\" action=\"forgotpassword\">"
					+ "<input type=\"email\" name=\"email\"/><input type=\"submit\" value=\"Send\"/></form>");
		}
		return ReplacementServer.Reply.notFound();
	}

	// ---- helpers

	private int registration(String userId, String eventId) {
		if (!mAccounts.containsKey(userId))
			return NOT_LOGGED_IN;
		Map<String, Integer> regs = mRegistrations.get(eventId);
		Integer state = regs == null ? null : regs.get(userId);
		return state == null ? NOT_REGISTERED : state;
	}

	/** Open while the organiser says so and the event has not ended. */
	private boolean open(JSONObject ev) throws JSONException {
		return ev.optBoolean("openForRegistration") && System.currentTimeMillis() < day(ev.getInt("endDay") + 1).getTimeInMillis();
	}

	/** From the first day's start to the last day's end. */
	private boolean running(JSONObject ev) throws JSONException {
		long now = System.currentTimeMillis();
		return now >= day(ev.getInt("startDay")).getTimeInMillis() && now < day(ev.getInt("endDay") + 1).getTimeInMillis();
	}

	private String link(JSONObject ev, String userId) throws JSONException {
		if (registration(userId, ev.getString("id")) == PAYMENT)
			return mBase + "/web/pay?eventId=" + ev.getString("id") + "&userId=" + userId;
		return url(ev.getString("link"));
	}

	private List<JSONObject> items(JSONObject ev) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < ev.getJSONArray("items").length(); i++)
			items.add(ev.getJSONArray("items").getJSONObject(i));
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("weight") - b.optInt("weight");
			}
		});
		return items;
	}

	/** Speakers and network members: accounts, as getSpeakers and parseNetworks read them. */
	private JSONArray persons(JSONArray ids) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject a = mAccounts.get(ids.getString(i));
			result.put(new JSONObject().put("id", a.getString("id")).put("name", name(a))
					.put("companyName", a.optString("company")).put("position", a.optString("title"))
					.put("country", a.optString("country")).put("icon", url(a.getString("icon")))
					.put("description", a.optString("bio")).put("allowToContact", a.getInt("allowToContact"))
					.put("isFromMobile", a.optInt("fromMobile")));
		}
		return result;
	}

	private JSONArray images(JSONArray given) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; given != null && i < given.length(); i++)
			result.put(new JSONObject().put("imgLink", url(given.getString(i))));
		return result;
	}

	private JSONObject byEmail(String email) throws JSONException {
		for (JSONObject a : mAccounts.values())
			if (a.getString("email").equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	private JSONObject country(String name) throws JSONException {
		JSONArray countries = mData.getJSONArray("countries");
		for (int i = 0; i < countries.length(); i++)
			if (countries.getJSONObject(i).getString("name").equals(name))
				return countries.getJSONObject(i);
		return null;
	}

	private static boolean contains(JSONArray array, String value) throws JSONException {
		for (int i = 0; array != null && i < array.length(); i++)
			if (array.getString(i).equals(value))
				return true;
		return false;
	}

	private static String name(JSONObject account) throws JSONException {
		return account.getString("first_name") + " " + account.getString("last_name");
	}

	private String url(String path) {
		return path.startsWith("http") ? path : mBase + "/" + path;
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/** The startDate/endDate format Event.setStartDate parses. */
	private static String ymd(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(offset).getTime());
	}

	private static String dateText(JSONObject ev) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", Locale.US);
		String start = format.format(day(ev.getInt("startDay")).getTime());
		String end = format.format(day(ev.getInt("endDay")).getTime());
		return start.equals(end) ? start : start + " - " + end;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Calendar.getInstance().getTime());
	}

	private static String value(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	private static JSONObject status(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	private static JSONObject session(int status, String id, String sessionId, String msg) throws JSONException {
		return status(status, msg).put("id", id).put("sessionId", sessionId);
	}

	private static JSONArray one(JSONObject o) {
		return new JSONArray().put(o);
	}
}
