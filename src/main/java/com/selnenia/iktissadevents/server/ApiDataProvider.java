/*
 * Wraps every call the app makes to the events server. Each public method builds an
 * HttpDownloadRequest against URL_BASE with the operation named in the api parameter, takes the
 * result returned by HttpDownload.startSync, and turns the JSON reply into model objects.
 * Arguments travel either as GET parameters or as a single POSTed requestInfo field holding a JSON
 * array, and every reply is parsed as a JSON array after a leading byte order mark is stripped. A
 * failed transfer becomes ConnectivityException with text resolved through the stored Context, and
 * any reply that does not fit the expected keys becomes DataException. getEventItem picks one of
 * the private static parse helpers by item id, and those helpers share the nested agenda, feature
 * and speaker readers.
 */
package com.selnenia.iktissadevents.server;

import android.content.Context;
import android.util.Log;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.server.objects.Agenda;
import com.selnenia.iktissadevents.server.objects.AgendaDay;
import com.selnenia.iktissadevents.server.objects.AgendaItem;
import com.selnenia.iktissadevents.server.objects.Answer;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.EventItemDefault;
import com.selnenia.iktissadevents.server.objects.EventItemInfoRegister;
import com.selnenia.iktissadevents.server.objects.EventRegistration;
import com.selnenia.iktissadevents.server.objects.EventVoting;
import com.selnenia.iktissadevents.server.objects.Feature;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.server.objects.MyContact;
import com.selnenia.iktissadevents.server.objects.MyContactsEvent;
import com.selnenia.iktissadevents.server.objects.MyEvent;
import com.selnenia.iktissadevents.server.objects.MyMessage;
import com.selnenia.iktissadevents.server.objects.MyProfile;
import com.selnenia.iktissadevents.server.objects.Network;
import com.selnenia.iktissadevents.server.objects.Networks;
import com.selnenia.iktissadevents.server.objects.NewsItem;
import com.selnenia.iktissadevents.server.objects.NewsItemImage;
import com.selnenia.iktissadevents.server.objects.Participate;
import com.selnenia.iktissadevents.server.objects.Question;
import com.selnenia.iktissadevents.server.objects.Session;
import com.selnenia.iktissadevents.server.objects.Speaker;
import com.selnenia.iktissadevents.server.objects.Speakers;
import com.selnenia.iktissadevents.server.objects.SpeakersInfo;
import com.selnenia.lib.common.networking.HttpDownload;
import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadRequest;
import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadResult;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold nothing but the Context. Every method builds and runs its own request, so no
 * state carries over from one call to the next, and calls do not depend on one another's order.
 */
public class ApiDataProvider {

  //	URLs and Strings (the system property iktissad.api.url points the app at another server)
  public static final String URL_BASE = System.getProperty("iktissad.api.url", "https://www.events-portal.example/api");

  public static final String MESSAGE_SPEAKER = "speaker";
  public static final String MESSAGE_NETWORK = "network";

  /**
   * removeUTF8BOM checks every reply against this one character, so the text handed to JSONArray
   * begins with the JSON itself rather than with the mark.
   */
  public static final String UTF8_BOM = "\uFEFF";

//	API Names
  public static final String API_LOGIN = "login";
  public static final String API_REGISTER = "register";
  public static final String API_GET_EVENTS = "getEvents";
  public static final String API_GET_MY_EVENTS = "getMyEvents";
  public static final String API_FORGOT_PASSWORD = "forgotpassword";
  public static final String API_EVENT_REGISTER = "eventRegister";
  public static final String API_GET_EVENT_ITEMS = "getEventItems";
  public static final String API_GET_MY_CONTACTS = "getMyContacts";
  public static final String API_GET_MY_PROFILE = "getMyProfile";
  public static final String API_SEND_MY_PROFILE = "sendMyProfile";
  public static final String API_GET_MY_QR_CODE = "getMyQrcode";
  public static final String API_SEND_QUESTION = "sendQuestion";
  public static final String API_SEND_MESSAGE = "sendmessage";
  public static final String API_GET_MY_MESSAGES = "getMymessages";
  public static final String API_DELETE_MESSAGE = "deleteMessage";
  public static final String API_READ_MESSAGE = "readMessage";
  public static final String API_SEND_MY_PROFILE_PIC = "sendMyProfilePic";
  public static final String API_GET_NEWS = "getNews";
  public static final String API_GET_NEWS_INFO = "getNewsInfo";
  public static final String API_CHECK_ME_IN = "checkmein";
  public static final String API_GET_CHECKED_IN_USERS = "getCheckedInUsers";
  public static final String API_GET_FEATURED_EVENTS = "getFeaturedEvents";
  public static final String API_GET_VOTING = "getVoting";
  public static final String API_SET_VOTING = "setVoting";
  public static final String API_SEND_REG_ID = "sendRegId";

//	Parameters

  public static final String PARAM_API = "api";
  public static final String PARAM_USERNAME = "username";
  public static final String PARAM_PASSWORD = "password";
  public static final String PARAM_USER_ID = "userId";
  public static final String PARAM_EVENT_ID = "eventId";
  public static final String PARAM_SALUTATION = "salutation";
  public static final String PARAM_FIRST_NAME = "first_name";
  public static final String PARAM_LAST_NAME = "last_name";
  public static final String PARAM_TELEPHONE = "telephone";
  public static final String PARAM_MOBILE = "mobile";
  public static final String PARAM_COMPANY = "company";
  public static final String PARAM_TITLE = "title";
  public static final String PARAM_CITY = "city";
  public static final String PARAM_COUNTRY = "country";
  public static final String PARAM_ICON = "icon";
  public static final String PARAM_DEVICE_TYPE = "deviceType";
  public static final String PARAM_EMAIL = "email";
  public static final String PARAM_REGISTRATION_ID = "registrationId";
  public static final String PARAM_NETWORKS = "networks";
  public static final String PARAM_SPEAKERS = "speakers";
  public static final String PARAM_AGENDA_ITEMS = "agendaItems";
  public static final String PARAM_QUESTION = "question";
  public static final String PARAM_QUESTIONS = "questions";
  public static final String PARAM_QUESTION_CID = "questionCid";
  public static final String PARAM_QUESTION_ID = "questionId";
  public static final String PARAM_ANSWER = "answer";
  public static final String PARAM_IS_FROM_MOBILE = "isFromMobile";
  public static final String PARAM_IS_READ = "isRead";
  public static final String PARAM_MESSAGE = "message";
  public static final String PARAM_MESSAGE_ID = "messageId";
  /**
   * Differs from PARAM_ICON only in its capital letter. getMyProfile reads the profile picture
   * under this key, while every other reply uses the lower-case icon key.
   */
  public static final String PARAM_IICON = "Icon";
  public static final String PARAM_ARTICLE_ID = "articleId";
  public static final String PARAM_ITEM_ID = "itemId";
  public static final String PARAM_IS_REGISTERED = "isRegistered";
  public static final String PARAM_OPEN_FOR_REGISTRATION = "openForRegistration";

  //	Parameters
  public static final String PARAM_ID = "id";
  public static final String PARAM_STATUS = "status";
  public static final String PARAM_MSG = "msg";
  public static final String PARAM_SESSION_ID = "sessionId";
  public static final String PARAM_EVENT = "event";
  public static final String PARAM_NAME = "name";
  public static final String PARAM_DATE = "date";
  public static final String PARAM_DESCRIPTION = "description";
  public static final String PARAM_LINK = "link";
  public static final String PARAM_COUNTRY_ICON = "countryIcon";
  public static final String PARAM_CONTACTS = "contacts";
  public static final String PARAM_COMPANY_NAME = "companyName";
  public static final String PARAM_POSITION = "position";
  public static final String PARAM_REDIRECT = "redirect";
  public static final String PARAM_EVENT_ITEMS = "eventItems";
  public static final String PARAM_FEATURES = "features";
  public static final String PARAM_SPEAKERS_INFO = "speakersInfo";
  public static final String PARAM_ALLOW_TO_CONTACT = "allowToContact";
  public static final String PARAM_MAIL = "mail";
  public static final String PARAM_FLAG = "flag";
  public static final String PARAM_TYPE = "type";
  public static final String PARAM_FROM = "from";
  public static final String PARAM_TO = "to";
  public static final String PARAM_SUBJECT = "subject";
  public static final String PARAM_IMG_LINK = "imgLink";
  public static final String PARAM_IMAGES = "images";
  public static final String PARAM_START = "start";
  public static final String PARAM_END = "end";
  public static final String PARAM_WEIGHT = "weight";
  public static final String PARAM_PAGE = "page";
  /**
   * Read only by parseNetworks, which takes its value with getString, so a numeric value such as 2
   * comes back as the text "2".
   */
  public static final String PARAM_NEXT_PAGE = "nextpage";
  public static final String PARAM_HASHTAG = "hashtag";
  public static final String PARAM_MODERATORS = "moderators";
  public static final String PARAM_MANDATORY = "mandatory";
  public static final String PARAM_PHONE = "phone";
  public static final String PARAM_LOCATION = "location";
  public static final String PARAM_LATITUDE = "latitude";
  public static final String PARAM_LONGITUDE = "longitude";
  public static final String PARAM_START_DATE = "startDate";
  public static final String PARAM_END_DATE = "endDate";
  public static final String PARAM_ANSWERS = "answers";
  public static final String PARAM_VALUE = "value";

  /**
   * Resource id of the same text that every method resolves through mContext when a transfer
   * fails.
   */
  public static final int MSG_CONNECTIVITY_EXCEPTION = R.string.connectivity_exception;
  /**
   * Item ids that getEventItem recognises. They are matched with equals, so the comparison is
   * exact and case-sensitive, and any other id falls through to parseDefaultEventItem.
   */
  public static final String EVENT_ITEM_INFO = "info";
  public static final String EVENT_ITEM_REGISTER = "register";
  public static final String EVENT_ITEM_SPEAKERS = "speakers";
  public static final String EVENT_ITEM_NETWORKS = "networks";
  public static final String EVENT_ITEM_AGENDA = "agenda";
  public static final String EVENT_ITEM_PARTICIPATE = "participate";

  /**
   * Used only to resolve the connectivity error text. It is only touched when a transfer fails,
   * and it must be non-null at that point.
   */
  private Context mContext;

  public ApiDataProvider(Context context) {
    mContext = context;
  }

  private static String removeUTF8BOM(String s) {
    if (s.startsWith(UTF8_BOM)) {
      s = s.substring(1);
    }
    return s;
  }

  /**
   * Creates an account by posting every profile field as one JSON object. It then reads status,
   * id, sessionId and msg from the first reply element; if any one of those four keys is missing,
   * the whole call fails with DataException.
   */
  public Session register(
      String email,
      String password,
      String salutation,
      String firstName,
      String lastName,
      String telephone,
      String mobile,
      String title,
      String company,
      String city,
      String country,
      String registrationId
  )
      throws DataException, ConnectivityException {
		/* Prepare Request */
    String url = URL_BASE + "?" + PARAM_API + "=" + API_REGISTER;
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONObject jsonPost = new JSONObject();
    String jsonString;

    try {
      jsonPost.put(PARAM_EMAIL, email);
      jsonPost.put(PARAM_PASSWORD, password);
      jsonPost.put(PARAM_SALUTATION, salutation);
      jsonPost.put(PARAM_FIRST_NAME, firstName);
      jsonPost.put(PARAM_LAST_NAME, lastName);
      jsonPost.put(PARAM_TELEPHONE, telephone);
      jsonPost.put(PARAM_MOBILE, mobile);
      jsonPost.put(PARAM_TITLE, title);
      jsonPost.put(PARAM_COMPANY, company);
      jsonPost.put(PARAM_CITY, city);
      jsonPost.put(PARAM_COUNTRY, country);
      jsonPost.put(PARAM_REGISTRATION_ID, registrationId);
      // The same literal device type is also sent by login and sendRegId.
      jsonPost.put(PARAM_DEVICE_TYPE, "a");
      jsonString = jsonPost.toString();
    } catch (JSONException je) {
      throw new DataException("Error creating Json Object");
    }

    // Wraps the object text in square brackets, so {"email":"x",...} is sent as
    // [{"email":"x",...}], a one-element JSON array under the single requestInfo form field.
    downloadRequest.addPostParam("requestInfo", "[" + jsonString + "]");


    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    Session session = new Session();

    // The transfer is checked before any parsing. DataException therefore always means that a
    // reply did arrive but did not have the expected shape.
    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }
    try {
      String resultJson = result.getStringData();
      // Replies are arrays, and only element 0 is read; any further elements are ignored. An empty
      // array makes getJSONObject(0) throw, which surfaces as DataException.
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      session.setStatus(rootObject.getInt(PARAM_STATUS));
      session.setUserId(rootObject.getString(PARAM_ID));
      session.setSessionId(rootObject.getString(PARAM_SESSION_ID));
      session.setMessage(rootObject.getString(PARAM_MSG));

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return session;
  }

  /**
   * Unlike register, this sends separate plain POST fields instead of a requestInfo JSON array.
   * The reply is read the same way, with all four keys required.
   */
  public Session login(String username, String password, String registrationId) throws DataException, ConnectivityException {
    // The credentials go in the POST body, not in the URL.
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE + "?" + PARAM_API + "=" + API_LOGIN, HttpDownloadRequest.METHOD_POST);
    downloadRequest.addPostParam(PARAM_USERNAME, username);
    downloadRequest.addPostParam(PARAM_PASSWORD, password);
    downloadRequest.addPostParam(PARAM_REGISTRATION_ID, registrationId);
    downloadRequest.addPostParam(PARAM_DEVICE_TYPE, "a");

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    Session session = new Session();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      session.setUserId(rootObject.getString(PARAM_ID));
      session.setSessionId(rootObject.getString(PARAM_SESSION_ID));
      session.setStatus(rootObject.getInt(PARAM_STATUS));
      session.setMessage(rootObject.getString(PARAM_MSG));

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return session;
  }

  /**
   * Regular and featured lists share this parser; only the value of the api parameter differs. The
   * result keeps the server's order, and an empty reply array gives an empty list rather than an
   * error.
   */
  public ArrayList<Event> getEvents(String userId, boolean featured) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, featured ? API_GET_FEATURED_EVENTS : API_GET_EVENTS);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    ArrayList<Event> events = new ArrayList<Event>();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));

      for (int eventIndex = 0; eventIndex < rootArray.length(); ++eventIndex) {
        JSONObject jsonEvent = rootArray.getJSONObject(eventIndex);

        Event event = new Event();

        event.setId(jsonEvent.getString(PARAM_ID));
        event.setName(jsonEvent.getString(PARAM_NAME));
        event.setDate(jsonEvent.getString(PARAM_DATE));
        event.setStartDate(jsonEvent.getString(PARAM_START_DATE));
        event.setEndDate(jsonEvent.getString(PARAM_END_DATE));
        event.setIconLink(jsonEvent.getString(PARAM_ICON));
        // The phone is read through getLong and turned back into text, so a leading zero cannot
        // survive and a value such as 96112345 becomes "96112345". A value that cannot be read as
        // a number throws, which fails the whole call rather than only this event.
        event.setPhone(String.valueOf(jsonEvent.getLong(PARAM_PHONE)));
        event.setEmail(jsonEvent.getString(PARAM_EMAIL));
        event.setEventLink(jsonEvent.getString(PARAM_LINK));
        event.setLocation(jsonEvent.getString(PARAM_LOCATION));
        // If either coordinate is missing or not numeric, both are set to 200, even when longitude
        // was already read successfully. Callers therefore see the value 200 instead of an
        // exception.
        try {
          event.setLongitude(jsonEvent.getDouble(PARAM_LONGITUDE));
          event.setLatitude(jsonEvent.getDouble(PARAM_LATITUDE));
        } catch (JSONException e) {
          event.setLongitude(200);
          event.setLatitude(200);
        }
        event.setCountryIconLink(jsonEvent.getString(PARAM_COUNTRY_ICON));
        // openForRegistration is required and fails the call if it is absent. isRegistered is
        // optional and defaults to 0.
        event.setOpenForRegistration(jsonEvent.getInt(PARAM_OPEN_FOR_REGISTRATION));
        try {
          event.setRegistered(jsonEvent.getInt(PARAM_IS_REGISTERED));
        } catch (JSONException e) {
          event.setRegistered(0);
        }

        ArrayList<EventItem> items = new ArrayList<EventItem>();

        // This block decides whether the event is kept. The event is added only after its whole
        // eventItems array has parsed, so a missing array or one bad item drops that event with a
        // debug log line, while the other events still load.
        try {

          JSONArray itemsarray = jsonEvent.getJSONArray(PARAM_EVENT_ITEMS);
          for (int itemIndex = 0; itemIndex < itemsarray.length(); ++itemIndex) {
            JSONObject jsonItem = itemsarray.getJSONObject(itemIndex);

            EventItem item = new EventItem();

            item.setId(jsonItem.getString(PARAM_ID));
            item.setEventId(jsonItem.getString(PARAM_EVENT_ID));
            item.setName(jsonItem.getString(PARAM_NAME));
            // The weight is stored as given. Nothing in this method sorts the items by it.
            item.setWeight(jsonItem.getInt(PARAM_WEIGHT));

            items.add(item);
          }
          event.setItems(items);
          events.add(event);
        } catch (JSONException e) {
          Log.d("ApiDataProvider", "eventItems jsonexception");
        }
      }

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    } catch (ParseException e) {
      throw new DataException("Wrong date format");
    }

    return events;
  }

  /**
   * Parses MyEvent the same way getEvents parses Event, but without the start/end dates and the
   * openForRegistration flag. There is no ParseException path here, so only JSON shape errors can
   * fail the call.
   */
  public ArrayList<MyEvent> getMyEvents(String userId)
      throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_MY_EVENTS);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    ArrayList<MyEvent> myEvents = new ArrayList<MyEvent>();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));

      for (int eventIndex = 0; eventIndex < rootArray.length(); ++eventIndex) {
        JSONObject jsonEvent = rootArray.getJSONObject(eventIndex);
        MyEvent event = new MyEvent();

        event.setId(jsonEvent.getString(PARAM_ID));
        event.setName(jsonEvent.getString(PARAM_NAME));
        event.setDate(jsonEvent.getString(PARAM_DATE));
        event.setIconLink(jsonEvent.getString(PARAM_ICON));
        event.setPhone(String.valueOf(jsonEvent.getLong(PARAM_PHONE)));
        event.setEmail(jsonEvent.getString(PARAM_EMAIL));
        event.setEventLink(jsonEvent.getString(PARAM_LINK));
        event.setLocation(jsonEvent.getString(PARAM_LOCATION));
        try {
          event.setLongitude(jsonEvent.getDouble(PARAM_LONGITUDE));
          event.setLatitude(jsonEvent.getDouble(PARAM_LATITUDE));
        } catch (JSONException e) {
          event.setLongitude(200);
          event.setLatitude(200);
        }
        event.setCountryIconLink(jsonEvent.getString(PARAM_COUNTRY_ICON));
        try {
          event.setRegistered(jsonEvent.getInt(PARAM_IS_REGISTERED));
        } catch (JSONException e) {
          event.setRegistered(0);
        }
        ArrayList<EventItem> items = new ArrayList<EventItem>();

        try {

          JSONArray itemsarray = jsonEvent.getJSONArray(PARAM_EVENT_ITEMS);
          for (int itemIndex = 0; itemIndex < itemsarray.length(); ++itemIndex) {
            JSONObject jsonItem = itemsarray.getJSONObject(itemIndex);

            EventItem item = new EventItem();

            item.setId(jsonItem.getString(PARAM_ID));
            item.setEventId(jsonItem.getString(PARAM_EVENT_ID));
            item.setName(jsonItem.getString(PARAM_NAME));
            item.setWeight(jsonItem.getInt(PARAM_WEIGHT));

            items.add(item);

          }
          event.setItems(items);
          myEvents.add(event);
        } catch (JSONException e) {
          Log.d("ApiDataProvider", "eventItems jsonexception");
        }
      }

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return myEvents;
  }

  /**
   * Registers the user for an event with a plain GET request. The reply's status, redirect and msg
   * are all required, so a reply lacking redirect fails even when registration itself succeeded on
   * the server.
   */
  public EventRegistration eventRegister(String userId, String eventId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_EVENT_REGISTER);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    downloadRequest.addGetParam(PARAM_EVENT_ID, eventId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    EventRegistration reg = new EventRegistration();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      reg.setStatus(rootObject.getInt(PARAM_STATUS));
      reg.setRedirect(rootObject.getString(PARAM_REDIRECT));
      reg.setMessage(rootObject.getString(PARAM_MSG));
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return reg;
  }

  /**
   * Fetches one section of an event. The id of itemsource both names the content requested from
   * the server and chooses the parser below, and its eventId is copied into the result. page must
   * be non-null; an empty string leaves the page parameter out of the request.
   */
  public EventItem getEventItem(EventItem itemsource, String userId, String page) throws DataException, ConnectivityException {

    String itemId = itemsource.getId();
    String eventId = itemsource.getEventId();
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_EVENT_ITEMS);
    downloadRequest.addGetParam(PARAM_ITEM_ID, itemId);
    downloadRequest.addGetParam(PARAM_EVENT_ID, eventId);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    if (page.length() != 0)
      downloadRequest.addGetParam(PARAM_PAGE, page);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();


    EventItem eventItem = new EventItem();
    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }
    // The byte order mark is stripped once here, because the parse helpers below take plain text
    // and build their own JSONArray from it.
    String s = result.getStringData();
    s = removeUTF8BOM(s);
    try {
      // info and register share one parser. For speakers, networks, agenda and participate, the
      // item name is copied from itemsource rather than read from the reply, while the
      // info/register and default parsers take the name from the reply itself.
      if (itemId.equals(EVENT_ITEM_INFO) || itemId.equals(EVENT_ITEM_REGISTER)) {
        eventItem = parseInfoRegister(s, eventId, itemId);
      } else if (itemId.equals(EVENT_ITEM_SPEAKERS)) {
        eventItem = parseSpeakers(s, eventId, itemId, itemsource.getName());
      } else if (itemId.equals(EVENT_ITEM_NETWORKS)) {
        eventItem = parseNetworks(s, eventId, itemId, itemsource.getName());
      } else if (itemId.equals(EVENT_ITEM_AGENDA)) {
        eventItem = parseAgenda(s, eventId, itemId, itemsource.getName());
      } else if (itemId.equals(EVENT_ITEM_PARTICIPATE)) {
        eventItem = parseParticipate(s, eventId, itemId, itemsource.getName());
      } else {
        eventItem = parseDefaultEventItem(s, eventId, itemId);
      }
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    } catch (ParseException e) {
      throw new DataException("Wrong date format");
    }

    return eventItem;
  }

  /**
   * Reads the first reply element into a detail view. icon must be an array of objects, each
   * contributing its imgLink in array order. name, date, the start and end dates, description,
   * phone, email, both flags and link are all required.
   */
  private static EventItemInfoRegister parseInfoRegister(String s, String eventId, String itemId) throws JSONException, ParseException {
    EventItemInfoRegister eventItem = new EventItemInfoRegister();
    JSONArray rootArray = new JSONArray(s);
    JSONObject jsonItem = rootArray.getJSONObject(0);

    eventItem.setName(jsonItem.getString(PARAM_NAME));
    eventItem.setDate(jsonItem.getString(PARAM_DATE));
    eventItem.setStartDate(jsonItem.getString(PARAM_START_DATE));
    eventItem.setEndDate(jsonItem.getString(PARAM_END_DATE));
    eventItem.setDescription(jsonItem.getString(PARAM_DESCRIPTION));

    JSONArray jsonIcons = jsonItem.getJSONArray(PARAM_ICON);
    ArrayList<String> icons = new ArrayList<String>();
    for (int i = 0; i < jsonIcons.length(); ++i) {
      JSONObject jsonIcon = jsonIcons.getJSONObject(i);

      icons.add(jsonIcon.getString(PARAM_IMG_LINK));
    }

    eventItem.setIcons(icons);

    eventItem.setPhone(jsonItem.getLong(PARAM_PHONE));
    eventItem.setEmail(jsonItem.getString(PARAM_EMAIL));
    // Only exactly 1 counts as open; 0, 2 or any other number gives false. isRegistered, on the
    // next line, is kept as the raw integer.
    eventItem.setOpenForRegistration((jsonItem.getInt(PARAM_OPEN_FOR_REGISTRATION) == 1));
    eventItem.setRegistered(jsonItem.getInt(PARAM_IS_REGISTERED));
    eventItem.setLink(jsonItem.getString(PARAM_LINK));

    eventItem.setEventId(eventId);
    eventItem.setId(itemId);

    return eventItem;
  }

  /**
   * Fallback for unrecognised item ids. It reads name, description, an icon array of imgLink
   * objects and link from element 0, all of them required.
   */
  private static EventItemDefault parseDefaultEventItem(String s, String eventId, String itemId) throws JSONException {
    EventItemDefault eventItem = new EventItemDefault();
    JSONArray rootArray = new JSONArray(s);
    JSONObject jsonItem = rootArray.getJSONObject(0);

    eventItem.setName(jsonItem.getString(PARAM_NAME));
    eventItem.setDescription(jsonItem.getString(PARAM_DESCRIPTION));

    JSONArray jsonIcons = jsonItem.getJSONArray(PARAM_ICON);
    ArrayList<String> icons = new ArrayList<String>();
    for (int i = 0; i < jsonIcons.length(); ++i) {
      JSONObject jsonIcon = jsonIcons.getJSONObject(i);

      icons.add(jsonIcon.getString(PARAM_IMG_LINK));
    }

    eventItem.setIcons(icons);

    eventItem.setLink(jsonItem.getString(PARAM_LINK));

    eventItem.setEventId(eventId);
    eventItem.setId(itemId);

    return eventItem;
  }

  /**
   * The speakers array is read before the status is checked, so it must be present even when
   * status is not 1. Only status 1 fills the list; any other status leaves it empty, and the
   * message is still recorded.
   */
  private static Speakers parseSpeakers(String s, String eventId, String itemId, String itemName) throws JSONException {
    Speakers eventItem = new Speakers();
    JSONArray rootArray = new JSONArray(s);
    JSONObject jsonItem = rootArray.getJSONObject(0);
    eventItem.setId(itemId);
    eventItem.setName(itemName);
    eventItem.setEventId(eventId);
    eventItem.setStatus(jsonItem.getInt(PARAM_STATUS));
    eventItem.setMessage(jsonItem.getString(PARAM_MSG));

    JSONArray jsonSpeakers = jsonItem.getJSONArray(PARAM_SPEAKERS);
    ArrayList<Speaker> speakers = new ArrayList<Speaker>();
    if (eventItem.getStatus() == 1) {
      speakers = getSpeakers(jsonSpeakers);
    }
    eventItem.setSpeakers(speakers);

    return eventItem;
  }

  /**
   * Reads only status, msg and hashtag from element 0. All three are required whatever the status
   * value is.
   */
  private static Participate parseParticipate(String s, String eventId, String itemId, String itemName) throws JSONException, ParseException {
    Participate eventItem = new Participate();
    JSONArray rootArray = new JSONArray(s);
    JSONObject jsonItem = rootArray.getJSONObject(0);
    eventItem.setId(itemId);
    eventItem.setName(itemName);
    eventItem.setEventId(eventId);

    eventItem.setStatus(jsonItem.getInt(PARAM_STATUS));
    eventItem.setMessage(jsonItem.getString(PARAM_MSG));
    eventItem.setHashtag(jsonItem.getString(PARAM_HASHTAG));

    return eventItem;
  }

  /**
   * Shared by getEventItem and getCheckedInUsers. status, msg, nextpage and the networks array are
   * all required. The entries are parsed only when status is exactly 1; otherwise the list stays
   * empty.
   */
  private static Networks parseNetworks(String s, String eventId, String itemId, String itemName) throws JSONException {
    Networks eventItem = new Networks();
    JSONArray rootArray = new JSONArray(s);
    JSONObject jsonItem = rootArray.getJSONObject(0);
    eventItem.setId(itemId);
    eventItem.setName(itemName);
    eventItem.setEventId(eventId);

    eventItem.setStatus(jsonItem.getInt(PARAM_STATUS));
    eventItem.setMessage(jsonItem.getString(PARAM_MSG));

    eventItem.setNextPage(jsonItem.getString(PARAM_NEXT_PAGE));

    JSONArray jsonNetworks = jsonItem.getJSONArray(PARAM_NETWORKS);
    ArrayList<Network> networks = new ArrayList<Network>();
    if (eventItem.getStatus() == 1) {
      for (int networkIndex = 0; networkIndex < jsonNetworks.length(); ++networkIndex) {
        JSONObject jsonNetwork = jsonNetworks.getJSONObject(networkIndex);

        Network network = new Network();

        network.setId(jsonNetwork.getString(PARAM_ID));
        network.setName(jsonNetwork.getString(PARAM_NAME));
        network.setCompany(jsonNetwork.getString(PARAM_COMPANY_NAME));
        network.setPosition(jsonNetwork.getString(PARAM_POSITION));
        network.setCountry(jsonNetwork.getString(PARAM_COUNTRY));
        network.setIcon(jsonNetwork.getString(PARAM_ICON));
        // Both flags are optional for networks entries and default to false. Only the value 1
        // turns either of them on.
        try{
        network.setFromMobile(jsonNetwork.getInt(PARAM_IS_FROM_MOBILE) == 1);
        } catch(JSONException e) {
          network.setFromMobile(false);
        }
        try {
          network.setAllowToContact(jsonNetwork.getInt(PARAM_ALLOW_TO_CONTACT) == 1);
        } catch(JSONException e) {
          network.setAllowToContact(false);
        }

        networks.add(network);
      }
    }
    eventItem.setNetworks(networks);

    return eventItem;
  }

  /**
   * Unlike the other sections, the reply root here is the list of days itself, with no status
   * wrapper, and every element is read. Each day needs id, name, date and an agendaItems array, or
   * the whole agenda fails.
   */
  private static Agenda parseAgenda(String s, String eventId, String itemId, String itemName) throws JSONException {
    Agenda eventItem = new Agenda();
    eventItem.setId(itemId);
    eventItem.setName(itemName);
    eventItem.setEventId(eventId);

    ArrayList<AgendaDay> days = new ArrayList<AgendaDay>();

    JSONArray rootArray = new JSONArray(s);
    for (int dayIndex = 0; dayIndex < rootArray.length(); ++dayIndex) {
      JSONObject jsonDay = rootArray.getJSONObject(dayIndex);
      AgendaDay day = new AgendaDay();
      day.setId(jsonDay.getString(PARAM_ID));
      day.setName(jsonDay.getString(PARAM_NAME));
      day.setDate(jsonDay.getString(PARAM_DATE));
      day.setAgendaItems(getAgendaItems(jsonDay.getJSONArray(PARAM_AGENDA_ITEMS)));
      days.add(day);
    }

    eventItem.setDays(days);

    return eventItem;
  }

  /**
   * Builds the sessions of one day in server order. id, name, start and end are required. If
   * features is missing, setFeatures is never called, so the item keeps whatever default
   * AgendaItem starts with.
   */
  private static ArrayList<AgendaItem> getAgendaItems(JSONArray array) throws JSONException {
    ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
    for (int agendaItemIndex = 0; agendaItemIndex < array.length(); ++agendaItemIndex) {
      AgendaItem agendaItem = new AgendaItem();
      JSONObject jsonAgendaItem = array.getJSONObject(agendaItemIndex);

      agendaItem.setId(jsonAgendaItem.getString(PARAM_ID));
      agendaItem.setName(jsonAgendaItem.getString(PARAM_NAME));
      agendaItem.setStart(jsonAgendaItem.getString(PARAM_START));
      agendaItem.setEnd(jsonAgendaItem.getString(PARAM_END));
      // The catch also covers a feature that fails inside getFeatures. One malformed feature
      // therefore discards every feature of this agenda item, not just itself.
      try{
      agendaItem.setFeatures(getFeatures(jsonAgendaItem.getJSONArray(PARAM_FEATURES)));
      } catch (JSONException e){
        // features are optional
      }
      agendaItems.add(agendaItem);
    }

    return agendaItems;
  }

  /**
   * Same pattern one level down: id, name, title and description are required, while speakersInfo
   * is optional and skipped silently. A failure anywhere inside getSpeakersInfo that escapes as
   * JSONException drops only that feature's speaker block.
   */
  private static ArrayList<Feature> getFeatures(JSONArray array) throws JSONException {
    ArrayList<Feature> features = new ArrayList<Feature>();

    for (int featureIndex = 0; featureIndex < array.length(); ++featureIndex) {
      Feature feature = new Feature();
      JSONObject jsonFeature = array.getJSONObject(featureIndex);

      feature.setId(jsonFeature.getString(PARAM_ID));
      feature.setName(jsonFeature.getString(PARAM_NAME));
      feature.setTitle(jsonFeature.getString(PARAM_TITLE));
      feature.setDescription(jsonFeature.getString(PARAM_DESCRIPTION));
      try {
        feature.setSpeakersInfo(getSpeakersInfo(jsonFeature.getJSONArray(PARAM_SPEAKERS_INFO)));
      } catch (JSONException e) {
        // speakers info is optional
      }
      features.add(feature);
    }

    return features;
  }

  /**
   * Expects a two-element array, with moderators under element 0 and speakers under element 1.
   * Each JSONException from the two lookups is caught on its own and printed, so a bad or absent
   * half leaves that list unset while the other half is still filled.
   */
  private static SpeakersInfo getSpeakersInfo(JSONArray array) throws JSONException, IndexOutOfBoundsException {
    SpeakersInfo speakersInfo = new SpeakersInfo();
    try {
      speakersInfo.setModerators(getSpeakers(array.getJSONObject(0).getJSONArray(PARAM_MODERATORS)));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      speakersInfo.setSpeakers(getSpeakers(array.getJSONObject(1).getJSONArray(PARAM_SPEAKERS)));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return speakersInfo;
  }

  /**
   * Every field is required here, including allowToContact. A single incomplete speaker therefore
   * throws, and the caller loses the whole list.
   */
  private static ArrayList<Speaker> getSpeakers(JSONArray array) throws JSONException {
    ArrayList<Speaker> speakers = new ArrayList<Speaker>();

    for (int speakerIndex = 0; speakerIndex < array.length(); ++speakerIndex) {
      Speaker speaker = new Speaker();
      JSONObject jsonSpeaker = array.getJSONObject(speakerIndex);

      speaker.setId(jsonSpeaker.getString(PARAM_ID));
      speaker.setName(jsonSpeaker.getString(PARAM_NAME));
      speaker.setCompany(jsonSpeaker.getString(PARAM_COMPANY_NAME));
      speaker.setPosition(jsonSpeaker.getString(PARAM_POSITION));
      speaker.setCountry(jsonSpeaker.getString(PARAM_COUNTRY));
      speaker.setIcon(jsonSpeaker.getString(PARAM_ICON));
      speaker.setDescription(jsonSpeaker.getString(PARAM_DESCRIPTION));
      speaker.setAllowToContact(jsonSpeaker.getInt(PARAM_ALLOW_TO_CONTACT) == 1);

      speakers.add(speaker);
    }

    return speakers;
  }

  /**
   * Returns contacts grouped by event. Each group needs event, flag and date. A group whose
   * contacts array is missing, or holds a malformed contact, is logged and skipped, while the
   * other groups still load.
   */
  public ArrayList<MyContactsEvent> getMyContacts(String userId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_MY_CONTACTS);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    ArrayList<MyContactsEvent> myEvents = new ArrayList<MyContactsEvent>();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      JSONArray rootArray = new JSONArray(removeUTF8BOM(result.getStringData()));

      for (int eventIndex = 0; eventIndex < rootArray.length(); ++eventIndex) {
        JSONObject jsonEvent = rootArray.getJSONObject(eventIndex);

        MyContactsEvent event = new MyContactsEvent();

        event.setEvent(jsonEvent.getString(PARAM_EVENT));
        event.setFlag(jsonEvent.getString(PARAM_FLAG));
        event.setDate(jsonEvent.getString(PARAM_DATE));

        ArrayList<MyContact> contacts = new ArrayList<MyContact>();

        try {

          JSONArray contactsarray = jsonEvent.getJSONArray(PARAM_CONTACTS);
          for (int contactIndex = 0; contactIndex < contactsarray.length(); ++contactIndex) {
            JSONObject jsonContact = contactsarray.getJSONObject(contactIndex);

            MyContact contact = new MyContact();

            contact.setId(jsonContact.getString(PARAM_ID));
            contact.setName(jsonContact.getString(PARAM_NAME));
            contact.setCompany(jsonContact.getString(PARAM_COMPANY_NAME));
            contact.setPosition(jsonContact.getString(PARAM_POSITION));
            contact.setCountry(jsonContact.getString(PARAM_COUNTRY));
            contact.setIcon(jsonContact.getString(PARAM_ICON));
            // Contacts carry their address under the mail key, not under the email key used
            // elsewhere.
            contact.setEmail(jsonContact.getString(PARAM_MAIL));
            contacts.add(contact);
          }
          event.setContacts(contacts);
          myEvents.add(event);
        } catch (JSONException e) {
          Log.d("ApiDataProvider", "contacts jsonexception");
        }
      }

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return myEvents;
  }

  /**
   * Reads the first reply element into a profile. All eleven keys are required, and the picture
   * comes from the capitalised Icon key.
   */
  public MyProfile getMyProfile(String userId)
      throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_MY_PROFILE);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    MyProfile profile = new MyProfile();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      profile.setEmail(rootObject.getString(PARAM_EMAIL));
      profile.setSalutation(rootObject.getString(PARAM_SALUTATION));
      profile.setFirstName(rootObject.getString(PARAM_FIRST_NAME));
      profile.setLastName(rootObject.getString(PARAM_LAST_NAME));
      profile.setTelephone(rootObject.getString(PARAM_TELEPHONE));
      profile.setMobile(rootObject.getString(PARAM_MOBILE));
      profile.setTitle(rootObject.getString(PARAM_TITLE));
      profile.setCompany(rootObject.getString(PARAM_COMPANY));
      profile.setCity(rootObject.getString(PARAM_CITY));
      profile.setCountry(rootObject.getString(PARAM_COUNTRY));
      profile.setIcon(rootObject.getString(PARAM_IICON));
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return profile;
  }

  /**
   * Returns the icon field of the first reply element exactly as received. No decoding or image
   * handling happens here.
   */
  public String getMyQRcode(String userId)
      throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_MY_QR_CODE);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      JSONArray rootArray = new JSONArray(removeUTF8BOM(result.getStringData()));
      JSONObject rootObject = rootArray.getJSONObject(0);

      return rootObject.getString(PARAM_ICON);
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  /**
   * userId and eventId are appended to the URL text exactly as given, with no encoding applied
   * here, so they must contain no spaces, & or = characters. The question text travels in the
   * requestInfo body, where JSONObject escapes it.
   */
  public GeneralResp sendQuestion(String userId, String eventId, String question)
      throws DataException, ConnectivityException {
    StringBuilder sbUrl = new StringBuilder(URL_BASE);
    sbUrl.append("?");
    sbUrl.append(PARAM_API).append("=").append(API_SEND_QUESTION).append("&");
    sbUrl.append(PARAM_USER_ID).append("=").append(userId).append("&");
    sbUrl.append(PARAM_EVENT_ID).append("=").append(eventId);

    String url = sbUrl.toString();

		/* Prepare Request */
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONObject jsonPost = new JSONObject();
    String jsonString;

    try {
      jsonPost.put(PARAM_QUESTION, question);
      jsonString = jsonPost.toString();
    } catch (JSONException je) {
      throw new DataException("Error creating Json Object");
    }

    downloadRequest.addPostParam("requestInfo", "[" + jsonString + "]");

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    GeneralResp resp = new GeneralResp();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      resp.setStatus(rootObject.getInt(PARAM_STATUS));
      resp.setMessage(rootObject.getString(PARAM_MSG));
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return resp;
  }

  /**
   * The speaker or network id goes in the id parameter and type is appended last. All four query
   * values are inserted raw, while the message text itself is posted as JSON.
   */
  public GeneralResp sendMessage(String userId, String type, String eventId, String speakerNetworkId, String message)
      throws DataException, ConnectivityException {
    StringBuilder sbUrl = new StringBuilder(URL_BASE);
    sbUrl.append("?");
    sbUrl.append(PARAM_API).append("=").append(API_SEND_MESSAGE).append("&");
    sbUrl.append(PARAM_USER_ID).append("=").append(userId).append("&");
    sbUrl.append(PARAM_EVENT_ID).append("=").append(eventId).append("&");
    sbUrl.append(PARAM_ID).append("=").append(speakerNetworkId).append("&");
    sbUrl.append(PARAM_TYPE).append("=").append(type);

    String url = sbUrl.toString();

		/* Prepare Request */
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONObject jsonPost = new JSONObject();
    String jsonString;

    try {
      jsonPost.put(PARAM_MESSAGE, message);
      jsonString = jsonPost.toString();
    } catch (JSONException je) {
      throw new DataException("Error creating Json Object");
    }

    downloadRequest.addPostParam("requestInfo", "[" + jsonString + "]");

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    GeneralResp resp = new GeneralResp();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      resp.setStatus(rootObject.getInt(PARAM_STATUS));
      resp.setMessage(rootObject.getString(PARAM_MSG));
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return resp;
  }

  /**
   * Each message needs id, from, to, subject, date, message and isRead. One incomplete message
   * fails the whole call rather than being skipped.
   */
  public ArrayList<MyMessage> getMyMessages(String userId, MyMessage.Type type) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_MY_MESSAGES);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    // Only INBOX maps to "inbox"; every other Type value is sent as "outbox".
    downloadRequest.addGetParam(PARAM_TYPE, type.equals(MyMessage.Type.INBOX) ? "inbox" : "outbox");

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    ArrayList<MyMessage> myMessages = new ArrayList<MyMessage>();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      JSONArray rootArray = new JSONArray(removeUTF8BOM(result.getStringData()));

      for (int messageIndex = 0; messageIndex < rootArray.length(); ++messageIndex) {
        JSONObject jsonMessage = rootArray.getJSONObject(messageIndex);

        MyMessage myMessage = new MyMessage();

        myMessage.setId(jsonMessage.getString(PARAM_ID));
        myMessage.setFrom(jsonMessage.getString(PARAM_FROM));
        myMessage.setTo(jsonMessage.getString(PARAM_TO));
        myMessage.setSubject(jsonMessage.getString(PARAM_SUBJECT));
        myMessage.setDate(jsonMessage.getString(PARAM_DATE));
        myMessage.setMessage(jsonMessage.getString(PARAM_MESSAGE));
        myMessage.setRead(jsonMessage.getInt(PARAM_IS_READ));

        myMessages.add(myMessage);
      }

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return myMessages;
  }

  /**
   * Returns the raw status integer from element 0; this method does not interpret it.
   * deleteMessage and readMessage differ only in the api value.
   */
  public int deleteMessage(String userId, String messageId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_DELETE_MESSAGE);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    downloadRequest.addGetParam(PARAM_MESSAGE_ID, messageId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      return rootObject.getInt(PARAM_STATUS);
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  public int readMessage(String userId, String messageId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_READ_MESSAGE);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    downloadRequest.addGetParam(PARAM_MESSAGE_ID, messageId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }


    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      return rootObject.getInt(PARAM_STATUS);
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  /**
   * The picture is posted together with the user id in requestInfo, so the URL carries only the
   * api name.
   */
  public GeneralResp sendMyProfilePic(String userId, String picCode) throws DataException, ConnectivityException {


    StringBuilder sbUrl = new StringBuilder(URL_BASE);
    sbUrl.append("?");
    sbUrl.append(PARAM_API).append("=").append(API_SEND_MY_PROFILE_PIC);

    String url = sbUrl.toString();

		/* Prepare Request */
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONObject jsonPost = new JSONObject();
    String jsonString;

    try {
      jsonPost.put(PARAM_USER_ID, userId);
      // The data-URI header is added here, so picCode must be bare base64 text. Passing a value
      // that already starts with the header would send it twice.
      jsonPost.put(PARAM_ICON, "data:image/png;base64," + picCode);
      jsonString = jsonPost.toString();
    } catch (JSONException e) {
      throw new DataException("Error creating Json Object");
    }

    downloadRequest.addPostParam("requestInfo", "[" + jsonString + "]");
    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }


    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      GeneralResp resp = new GeneralResp();
      resp.setStatus(rootObject.getInt(PARAM_STATUS));
      resp.setMessage(rootObject.getString(PARAM_MSG));

      return resp;
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  /**
   * Same body layout as register, but it is keyed by userId instead of email and sends no
   * registrationId or device type. status and msg are required in the reply.
   */
  public GeneralResp sendMyProfile(
      String userId,
      String password,
      String salutation,
      String firstName,
      String lastName,
      String telephone,
      String mobile,
      String title,
      String company,
      String city,
      String country
  )
      throws DataException, ConnectivityException {
		/* Prepare Request */
    String url = URL_BASE + "?" + PARAM_API + "=" + API_SEND_MY_PROFILE;
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONObject jsonPost = new JSONObject();
    String jsonString;

    try {
      jsonPost.put(PARAM_USER_ID, userId);
      jsonPost.put(PARAM_PASSWORD, password);
      jsonPost.put(PARAM_SALUTATION, salutation);
      jsonPost.put(PARAM_FIRST_NAME, firstName);
      jsonPost.put(PARAM_LAST_NAME, lastName);
      jsonPost.put(PARAM_TELEPHONE, telephone);
      jsonPost.put(PARAM_MOBILE, mobile);
      jsonPost.put(PARAM_TITLE, title);
      jsonPost.put(PARAM_COMPANY, company);
      jsonPost.put(PARAM_CITY, city);
      jsonPost.put(PARAM_COUNTRY, country);
      jsonString = jsonPost.toString();
    } catch (JSONException je) {
      throw new DataException("Error creating Json Object");
    }

    downloadRequest.addPostParam("requestInfo", "[" + jsonString + "]");


    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();


    GeneralResp resp = new GeneralResp();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      resp.setStatus(rootObject.getInt(PARAM_STATUS));
      resp.setMessage(rootObject.getString(PARAM_MSG));

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return resp;
  }

  /**
   * Needs no user id. Every article must have id, name, description, date, icon and link, or the
   * whole list fails.
   */
  public ArrayList<NewsItem> getNews() throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_NEWS);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    ArrayList<NewsItem> items = new ArrayList<NewsItem>();
    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));

      for (int articleIndex = 0; articleIndex < rootArray.length(); ++articleIndex) {
        JSONObject jsonArticle = rootArray.getJSONObject(articleIndex);

        NewsItem item = new NewsItem();

        item.setId(jsonArticle.getString(PARAM_ID));
        item.setName(jsonArticle.getString(PARAM_NAME));
        item.setDescription(jsonArticle.getString(PARAM_DESCRIPTION));
        item.setDate(jsonArticle.getString(PARAM_DATE));
        item.setIcon(jsonArticle.getString(PARAM_ICON));
        item.setLink(jsonArticle.getString(PARAM_LINK));

        items.add(item);
      }

    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return items;
  }

  /**
   * Reads one article from element 0. The date is not read here, and each entry of the images
   * array must supply id, icon and link.
   */
  public NewsItem getNewsInfo(String articleId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_NEWS_INFO);
    downloadRequest.addGetParam(PARAM_ARTICLE_ID, articleId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject jsonArticle = rootArray.getJSONObject(0);

      NewsItem article = new NewsItem();
      article.setId(jsonArticle.getString(PARAM_ID));
      article.setName(jsonArticle.getString(PARAM_NAME));
      article.setDescription(jsonArticle.getString(PARAM_DESCRIPTION));
      article.setLink(jsonArticle.getString(PARAM_LINK));

      JSONArray jsonIcons = jsonArticle.getJSONArray(PARAM_IMAGES);
      ArrayList<NewsItemImage> icons = new ArrayList<NewsItemImage>();
      for (int i = 0; i < jsonIcons.length(); ++i) {
        JSONObject jsonIcon = jsonIcons.getJSONObject(i);

        NewsItemImage icon = new NewsItemImage();
        icon.setId(jsonIcon.getString(PARAM_ID));
        icon.setIcon(jsonIcon.getString(PARAM_ICON));
        icon.setLink(jsonIcon.getString(PARAM_LINK));

        icons.add(icon);
      }

      article.setIcons(icons);

      return article;
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  /**
   * Uses the same GET-then-first-element pattern as eventRegister, but only status and msg are
   * read from the reply.
   */
  public GeneralResp checkMeIn(String userId, String eventId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_CHECK_ME_IN);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    downloadRequest.addGetParam(PARAM_EVENT_ID, eventId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    GeneralResp resp = new GeneralResp();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      resp.setStatus(rootObject.getInt(PARAM_STATUS));
      resp.setMessage(rootObject.getString(PARAM_MSG));
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return resp;
  }

  /**
   * Shares parseNetworks with the networks section, so the reply must have the same shape. The
   * same empty-string page rule applies as in getEventItem.
   */
  public Networks getCheckedInUsers(String userId, String eventId, String page) throws DataException, ConnectivityException {

    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_CHECKED_IN_USERS);
    downloadRequest.addGetParam(PARAM_EVENT_ID, eventId);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);
    if (page.length() != 0)
      downloadRequest.addGetParam(PARAM_PAGE, page);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();


    Networks eventItem = new Networks();
    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }
    String s = result.getStringData();
    s = removeUTF8BOM(s);
    try {
      // An empty item id and name are passed, so the returned Networks always has "" for both, and
      // eventId is taken from the argument.
      eventItem = parseNetworks(s, eventId, "", "");
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return eventItem;
  }

  /**
   * Sends no user data at all and returns the link field from the first reply element.
   */
  public String forgotPassword() throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_FORGOT_PASSWORD);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);
      return rootObject.getString(PARAM_LINK);
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  /**
   * Builds the voting form. When status is 0, the questions key is never read and the result
   * carries an empty question list together with the message.
   */
  public EventVoting getVoting(String userId, String eventId) throws DataException, ConnectivityException {
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(URL_BASE, HttpDownloadRequest.METHOD_GET);
    downloadRequest.addGetParam(PARAM_API, API_GET_VOTING);
    downloadRequest.addGetParam(PARAM_EVENT_ID, eventId);
    downloadRequest.addGetParam(PARAM_USER_ID, userId);

    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    EventVoting voting = new EventVoting();
    ArrayList<Question> questions = new ArrayList<Question>();
    // The list is attached before parsing and filled in place below, so the returned object sees
    // every question the loop adds.
    voting.setQuestions(questions);
    Question q = new Question();
    ArrayList<Answer> answers = new ArrayList<Answer>();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      voting.setStatus(rootObject.getInt(PARAM_STATUS));
      voting.setMessage(rootObject.getString(PARAM_MSG));

      if (voting.getStatus() != 0) {
        JSONArray jQuestions = rootObject.getJSONArray(PARAM_QUESTIONS);

        for (int questionIndex = 0; questionIndex < jQuestions.length(); ++questionIndex) {
          JSONObject jQuestion = jQuestions.getJSONObject(questionIndex);
          q = new Question();
          q.setId(jQuestion.getString(PARAM_QUESTION_ID));
          q.setCid(jQuestion.getString(PARAM_QUESTION_CID));
          q.setQuestion(jQuestion.getString(PARAM_QUESTION));
          q.setMandatory(jQuestion.getInt(PARAM_MANDATORY) == 1);
          q.setType(jQuestion.getString(PARAM_TYPE));
          // Only the first element of the answers array is read. Each of its keys becomes an
          // answer key and the matching value becomes its text, so {"1":"Yes","2":"No"} gives two
          // answers.
          JSONObject jAnswers = jQuestion.getJSONArray(PARAM_ANSWERS).getJSONObject(0);

          // each key of the answers object is an answer key, its value the answer text
          answers = new ArrayList<Answer>();
          // The answers follow the key iteration order of the JSONObject.
          for (Iterator<?> i = jAnswers.keys(); i.hasNext(); ) {
            String k = String.valueOf(i.next());
            String v = jAnswers.getString(k);
            Answer a = new Answer(k, v);
            answers.add(a);
          }
          q.setAnswers(answers);
          questions.add(q);
        }

        return voting;
      } else {
        return voting;
      }
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }

  /**
   * Posts the user's choices. Each question becomes {questionId, questionCid, answer:[...]}, and
   * the answer array holds one {"value": ...} object for each answer whose isSelected is true.
   * With answers A selected and B not, answer is [{"value": A's value}]; a question with nothing
   * selected is still sent, with an empty answer array.
   */
  public GeneralResp sendVoting(String userId, String eventId, EventVoting voting) throws DataException, ConnectivityException {
    StringBuilder sbUrl = new StringBuilder(URL_BASE);
    sbUrl.append("?");
    sbUrl.append(PARAM_API).append("=").append(API_SET_VOTING).append("&");
    sbUrl.append(PARAM_USER_ID).append("=").append(userId).append("&");
    sbUrl.append(PARAM_EVENT_ID).append("=").append(eventId);
    String url = sbUrl.toString();
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONArray jVoting = new JSONArray();

    String jsonString;

    try {
      for (Question q : voting.getQuestions()) {
        JSONObject jQuestion = new JSONObject();
        jQuestion.put(PARAM_QUESTION_ID, q.getId());
        jQuestion.put(PARAM_QUESTION_CID, q.getCid());
        JSONArray jAnswer = new JSONArray();

        for (Answer a : q.getAnswers()) {
          if (a.isSelected()) {
            JSONObject jValue = new JSONObject();
            jValue.put(PARAM_VALUE, a.getValue());
            jAnswer.put(jValue);
          }
        }

        jQuestion.put(PARAM_ANSWER, jAnswer);
        jVoting.put(jQuestion);
      }

      jsonString = jVoting.toString();
    } catch (JSONException je) {
      throw new DataException("Error creating Json Object");
    }

    // Unlike the other POST calls, no brackets are added, because jVoting is already a JSON array
    // of question objects.
    downloadRequest.addPostParam("requestInfo", jsonString);
    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    GeneralResp resp = new GeneralResp();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);

      resp.setStatus(rootObject.getInt(PARAM_STATUS));
      resp.setMessage(rootObject.getString(PARAM_MSG));
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }

    return resp;
  }

  /**
   * Posts the registration id, the device type and the user id in requestInfo, and returns the
   * reply's raw status integer without interpreting it.
   */
  public int sendRegId(String registrationId, String userId) throws DataException, ConnectivityException {
    StringBuilder sbUrl = new StringBuilder(URL_BASE);
    sbUrl.append("?");
    sbUrl.append(PARAM_API).append("=").append(API_SEND_REG_ID);
    String url = sbUrl.toString();
    HttpDownloadRequest downloadRequest = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_POST);
    JSONObject jsonPost = new JSONObject();
    String jsonString;

    try {
      jsonPost.put(PARAM_REGISTRATION_ID, registrationId);
      jsonPost.put(PARAM_DEVICE_TYPE, "a");
      jsonPost.put(PARAM_USER_ID, userId);
      jsonString = jsonPost.toString();
    } catch (JSONException je) {
      throw new DataException("Error creating Json Object");
    }

    downloadRequest.addPostParam("requestInfo", "[" + jsonString + "]");


    HttpDownload http = new HttpDownload(downloadRequest);
    HttpDownloadResult result = http.startSync();

    if (result.getSuccess() == false) {
      throw new ConnectivityException(mContext.getString(R.string.connectivity_exception));
    }

    try {
      String resultJson = result.getStringData();
      JSONArray rootArray = new JSONArray(removeUTF8BOM(resultJson));
      JSONObject rootObject = rootArray.getJSONObject(0);
      return rootObject.getInt(PARAM_STATUS);
    } catch (JSONException e) {
      throw new DataException("Wrong response format");
    }
  }
}
