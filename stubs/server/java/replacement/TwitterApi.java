/*
 * Replacement, for tests and local runs, of the events API, push server and Twitter that the app calls.
 * This class is Twitter as twitter4j 3.0.6 calls it: search/tweets.json and statuses/update.json.
 * Signatures are not checked; every signed-in client acts as the user named "me" in data.json.
 */
package replacement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TwitterApi {

	private static final Pattern HASHTAG = Pattern.compile("#\\w+");

	private final String mBase;
	private final String mMe;
	private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
	/** Oldest first: {"id", "user" (screen name), "text", "time"}. */
	private final List<JSONObject> mTweets = new ArrayList<JSONObject>();
	private long mNextId = 300000000000000000L;

	TwitterApi(String base, JSONObject data) throws JSONException {
		mBase = base;
		JSONObject twitter = data.getJSONObject("twitter");
		mMe = twitter.getString("me");
		JSONArray users = twitter.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			mUsers.put(users.getJSONObject(i).getString("screen_name"), users.getJSONObject(i));
		JSONArray tweets = twitter.getJSONArray("tweets");
		long now = System.currentTimeMillis();
		for (int i = 0; i < tweets.length(); i++) {
			JSONObject t = tweets.getJSONObject(i);
			mTweets.add(new JSONObject().put("id", mNextId++).put("user", t.getString("user")).put("text", t.getString("text"))
					.put("time", now - t.getLong("minutesAgo") * 60000L));
		}
	}

	ReplacementServer.Reply call(String path, String method, Map<String, String> q, Map<String, String> form)
			throws JSONException, UnsupportedEncodingException {
		if (path.equals("1.1/search/tweets.json"))
			return search(q);
		if (path.equals("1.1/statuses/update.json") && method.equals("POST"))
			return update(form.get("status"));
		return error(404, 34, "Sorry, that page does not exist");
	}

	/** Alternatives split by " OR ", each a list of words a tweet must all contain. */
	private ReplacementServer.Reply search(Map<String, String> q) throws JSONException, UnsupportedEncodingException {
		String query = q.get("q");
		if (query == null || query.trim().length() == 0)
			return error(400, 25, "Query parameters are missing");
		// TwitterFragment hands over its hashtag still URL-encoded ("%23a+OR+%23b")
		if (query.matches(".*%[0-9A-Fa-f]{2}.*"))
			query = URLDecoder.decode(query, "UTF-8");
		// twitter4j sends no count, so Twitter's default of 15 holds
		int count = 15;

		JSONArray statuses = new JSONArray();
		long foundMax = 0;
		for (int i = mTweets.size() - 1; i >= 0 && statuses.length() < count; i--) {
			JSONObject t = mTweets.get(i);
			if (matches(t.getString("text"), query)) {
				statuses.put(status(t));
				foundMax = Math.max(foundMax, t.getLong("id"));
			}
		}
		String encoded = URLEncoder.encode(query, "UTF-8");
		JSONObject meta = new JSONObject().put("completed_in", 0.001).put("max_id", foundMax).put("max_id_str", String.valueOf(foundMax))
				.put("since_id", 0).put("since_id_str", "0").put("query", encoded)
				.put("refresh_url", "?since_id=" + foundMax + "&q=" + encoded).put("count", count);
		return ReplacementServer.Reply.json(200, new JSONObject().put("statuses", statuses).put("search_metadata", meta));
	}

	private static boolean matches(String text, String query) {
		String lower = text.toLowerCase(Locale.US);
		for (String alternative : query.split(" OR ")) {
			boolean all = alternative.trim().length() != 0;
			for (String word : alternative.trim().split("\\s+"))
				all &= lower.contains(word.toLowerCase(Locale.US));
			if (all)
				return true;
		}
		return false;
	}

	private ReplacementServer.Reply update(String text) throws JSONException {
		if (text == null || text.trim().length() == 0)
			return error(403, 170, "Missing required parameter: status");
		if (text.codePointCount(0, text.length()) > 140)
			return error(403, 186, "Status is over 140 characters");
		for (int i = mTweets.size() - 1; i >= 0; i--)
			if (mTweets.get(i).getString("user").equals(mMe)) {
				if (mTweets.get(i).getString("text").equals(text))
					return error(403, 187, "Status is a duplicate");
				break;
			}
		JSONObject t = new JSONObject().put("id", mNextId++).put("user", mMe).put("text", text).put("time", System.currentTimeMillis());
		mTweets.add(t);
		return ReplacementServer.Reply.json(200, status(t));
	}

	private JSONObject status(JSONObject t) throws JSONException {
		String text = t.getString("text");
		JSONArray hashtags = new JSONArray();
		Matcher m = HASHTAG.matcher(text);
		while (m.find())
			hashtags.put(new JSONObject().put("text", m.group().substring(1)).put("indices", new JSONArray().put(m.start()).put(m.end())));
		return new JSONObject().put("id", t.getLong("id")).put("id_str", String.valueOf(t.getLong("id"))).put("text", text)
				.put("created_at", date(t.getLong("time"))).put("source", "web").put("truncated", false)
				.put("favorited", false).put("retweeted", false).put("retweet_count", 0).put("favorite_count", 0)
				.put("lang", "en").put("user", user(t.getString("user")))
				.put("entities", new JSONObject().put("hashtags", hashtags).put("urls", new JSONArray())
						.put("user_mentions", new JSONArray()).put("symbols", new JSONArray()));
	}

	private JSONObject user(String screenName) throws JSONException {
		JSONObject u = mUsers.get(screenName);
		int count = 0;
		for (JSONObject t : mTweets)
			if (t.getString("user").equals(screenName))
				count++;
		String image = mBase + "/" + u.getString("image");
		return new JSONObject().put("id", u.getLong("id")).put("id_str", String.valueOf(u.getLong("id")))
				.put("name", u.getString("name")).put("screen_name", screenName).put("location", u.optString("location"))
				.put("description", "").put("protected", false).put("verified", false).put("followers_count", 0)
				.put("friends_count", 0).put("statuses_count", count).put("lang", "en")
				.put("created_at", date(0)).put("profile_image_url", image).put("profile_image_url_https", image);
	}

	private static ReplacementServer.Reply error(int code, int twitterCode, String message) throws JSONException {
		return ReplacementServer.Reply.json(code, new JSONObject().put("errors",
				new JSONArray().put(new JSONObject().put("code", twitterCode).put("message", message))));
	}

	/** The date format twitter4j parses: "EEE MMM dd HH:mm:ss Z yyyy", in English and UTC. */
	private static String date(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}
}
