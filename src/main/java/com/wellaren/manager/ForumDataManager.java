/*
 * Keeps one ForumModule per id and fills it from the forum server over HTTP. Every request goes
 * through call, which prefixes the configured server URL, sends the stored cookie and keeps any
 * new one, so the cookie from sign-in rides on later /me, /profile and /topics requests. The load
 * methods store results on the module, and getStatistics reads them back, with the failure reasons
 * kept in statisticsErrors. Requests block the calling thread; the shown caller runs them in a
 * BackgroundTask.
 */
package com.wellaren.manager;

import com.wellaren.context.AppConstants;
import com.wellaren.context.ConfigManager;
import com.wellaren.core.result.ServiceResult;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.ProfileField;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum modules and what their server tells of them. The server answers JSON
 * {"success": true, "data": ...} or {"success": false, "message": ...}; the session is a cookie
 * that sign-in sets.
 */
public final class ForumDataManager
{
    /** The session held since sign-in, and the cookie that carries it; null when none is held. */
    public volatile String cachedSession;
    /**
     * Holds only the part before the first ';' of a Set-Cookie value, e.g. "sid=abc" from
     * "sid=abc; Path=/". It is volatile because requests run on worker threads.
     */
    public volatile String cachedCookie;

    private final ConfigManager configManager;
    /**
     * Entries are created on first request by getForumModule, under its lock, and never removed.
     */
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
    /**
     * Last failure reason per module id. getStatistics reads it only while that module's
     * statistics is null.
     */
    private final Map<Long, String> statisticsErrors = new HashMap<Long, String>();

    public ForumDataManager(ConfigManager configManager)
    {
        this.configManager = configManager;
    }

    /**
     * Returns the same instance for an id every time. It is synchronized so two threads asking for
     * a new id get one module, not two.
     */
    public synchronized ForumModule getForumModule(long moduleId)
    {
        ForumModule module = modules.get(moduleId);
        if (module == null)
        {
            module = new ForumModule(moduleId);
            modules.put(moduleId, module);
        }
        return module;
    }

    public void loadForumInfo(long moduleId) throws IOException, JSONException
    {
        JSONObject data = call("/forum-info", null).data;
        ForumModule.ForumInfo info = new ForumModule.ForumInfo();
        // Each flag stays as the server's string, or null when the key is absent; ForumModule
        // compares them with "1".
        info.signUpEnabled = data.optString("signUpEnabled", null);
        info.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
        info.guestSearchEnabled = data.optString("guestSearchEnabled", null);
        info.messagesEnabled = data.optString("messagesEnabled", null);
        info.conversationsEnabled = data.optString("conversationsEnabled", null);
        info.peopleHidden = data.optString("peopleHidden", null);
        // The whole info object is swapped in at once, so readers see either the old object or the
        // new one.
        getForumModule(moduleId).forumInfo = info;
    }

    public boolean hasSavedCredentials()
    {
        // True once some saveCredentials sign-in has succeeded in this process; only the session
        // string is checked.
        return cachedSession != null;
    }

    /** Signs in when both are given; a refused sign-in leaves no session. */
    public void saveCredentials(String userName, String password) throws IOException, JSONException
    {
        // Either value missing means no request at all, and any earlier session stays.
        if (userName == null || password == null)
            return;
        // POSTs the name and password as a URL-encoded form. call keeps the reply's cookie even
        // when sign-in is refused.
        ServiceResult<JSONObject> result = call("/sign-in", form("name", userName, "password", password));
        // A refused sign-in leaves cachedSession as it was, rather than clearing it.
        if (result.success)
            cachedSession = result.data.getString("session");
    }

    /** Asks the server who holds the session: the module's current user, or null. */
    public void loadForumAccount(long moduleId) throws IOException, JSONException
    {
        // The server identifies the user by the cookie from earlier calls; any unsuccessful reply
        // sets currentUser to null.
        ServiceResult<JSONObject> result = call("/me", null);
        ForumModule.User user = null;
        if (result.success)
        {
            user = new ForumModule.User();
            // name and userId must be present, or getString throws JSONException; avatarUrl may be
            // missing.
            user.name = result.data.getString("name");
            user.userId = result.data.getString("userId");
            user.avatarUrl = result.data.optString("avatarUrl", null);
        }
        getForumModule(moduleId).currentUser = user;
    }

    /** Ends the session on the server; false when that failed. */
    public boolean signOut(long moduleId)
    {
        try
        {
            // An empty, non-null form makes call send a POST with an empty body; any exception is
            // logged and reported as false.
            return call("/sign-out", "").success;
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
            return false;
        }
    }

    /** Fills the module's statistics; on failure keeps the reason for getStatistics. */
    public void loadStatistics(long moduleId)
    {
        try
        {
            ServiceResult<JSONObject> result = call("/statistics", null);
            if (!result.success)
            {
                // The server's message, possibly null, is kept for getStatistics, and earlier
                // statistics on the module stay.
                statisticsErrors.put(moduleId, result.message);
                return;
            }
            ForumStatistics statistics = new ForumStatistics();
            // Each count is null when its key is absent, via integer().
            statistics.totalThreads = integer(result.data, "totalThreads");
            statistics.totalPosts = integer(result.data, "totalPosts");
            statistics.totalMembers = integer(result.data, "totalMembers");
            statistics.activeMembers = integer(result.data, "activeMembers");
            statistics.totalOnline = integer(result.data, "totalOnline");
            statistics.guestOnline = integer(result.data, "guestOnline");
            getForumModule(moduleId).statistics = statistics;
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
            // Network and JSON errors store the exception's message instead, which can be null.
            statisticsErrors.put(moduleId, e.getMessage());
        }
    }

    /**
     * Reads only what loadStatistics left. It returns the statistics when present; otherwise
     * success false with the stored reason, which is null if no load has failed yet.
     */
    public ServiceResult<ForumStatistics> getStatistics(long moduleId)
    {
        ForumStatistics statistics = getForumModule(moduleId).statistics;
        if (statistics == null)
            return new ServiceResult<ForumStatistics>(false, null, statisticsErrors.get(moduleId));
        return new ServiceResult<ForumStatistics>(true, statistics, null);
    }

    /** A user's profile by name or id; an unknown user gives the server's message. */
    public ServiceResult<UserProfile> getUserProfile(long moduleId, String userName, String userId)
            throws IOException, JSONException
    {
        // Both keys are optional because form drops null values: a name "x" with a null id gives
        // "/profile?name=x", and two nulls give a bare "/profile?".
        ServiceResult<JSONObject> result = call("/profile?" + form("name", userName, "id", userId), null);
        if (!result.success)
            return new ServiceResult<UserProfile>(false, null, result.message);

        JSONObject data = result.data;
        UserProfile profile = new UserProfile();
        profile.displayName = data.optString("displayName", null);
        profile.avatarUrl = data.optString("avatarUrl", null);
        // Absent keys give null rather than false or 0; times are read as epoch milliseconds, the
        // unit of the Date constructor.
        profile.online = data.has("online") ? data.getBoolean("online") : null;
        profile.lastActivity = data.has("lastActivity") ? new Date(data.getLong("lastActivity")) : null;
        profile.registeredOn = data.has("registeredOn") ? new Date(data.getLong("registeredOn")) : null;
        profile.postCount = integer(data, "postCount");
        profile.followingCount = integer(data, "followingCount");
        profile.followerCount = integer(data, "followerCount");
        // Always a list, empty when customFields is missing, so callers can iterate without a null
        // check.
        profile.customFields = new ArrayList<ProfileField>();
        JSONArray fields = data.optJSONArray("customFields");
        for (int i = 0; fields != null && i < fields.length(); i++)
        {
            ProfileField field = new ProfileField();
            field.label = fields.getJSONObject(i).optString("label", null);
            field.value = fields.getJSONObject(i).optString("value", null);
            profile.customFields.add(field);
        }
        return new ServiceResult<UserProfile>(true, profile, null);
    }

    /** The titles of the topics a user started or replied to. */
    public ServiceResult<List<String>> getUserTopics(long moduleId, String userName, String userId,
            AppConstants.DisplayMode mode) throws IOException, JSONException
    {
        // Any mode other than StartedBy, null included, is sent as replied; e.g. name "x", null id
        // and StartedBy give "name=x&mode=started".
        String query = form("name", userName, "id", userId, "mode",
                mode == AppConstants.DisplayMode.StartedBy ? "started" : "replied");
        ServiceResult<JSONObject> result = call("/topics?" + query, null);
        if (!result.success)
            return new ServiceResult<List<String>>(false, null, result.message);

        List<String> titles = new ArrayList<String>();
        // A successful reply must carry a topics array, or getJSONArray throws JSONException.
        JSONArray topics = result.data.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++)
            titles.add(topics.getString(i));
        return new ServiceResult<List<String>>(true, titles, null);
    }

    /** A GET, or a POST of the form when one is given, with the session cookie; keeps a new one. */
    private ServiceResult<JSONObject> call(String path, String form) throws IOException, JSONException
    {
        // The path must start with '/', since the configured URL has no trailing slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(configManager.config.ForumServerUrl + path).openConnection();
        try
        {
            // cachedCookie stays null until some reply has set a cookie, so requests before that
            // carry none.
            if (cachedCookie != null)
                connection.setRequestProperty("Cookie", cachedCookie);
            // setDoOutput turns the request into a POST; with a null form it stays a GET.
            if (form != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // For status 400 and above HttpURLConnection puts the body on the error stream, and
            // getInputStream would throw, so the server's JSON reason can still be read.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The "\\A" delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException.
            JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Only the cookie's name=value part is kept; attributes such as Path are dropped.
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null)
                cachedCookie = cookie.split(";")[0];
            // A reply without "success" throws JSONException; data and message are null when
            // absent.
            return new ServiceResult<JSONObject>(reply.getBoolean("success"), reply.optJSONObject("data"),
                    reply.optString("message", null));
        }
        finally
        {
            // Runs on every path, exceptions included, so the connection is always released.
            connection.disconnect();
        }
    }

    /** name=value pairs, URL-encoded and joined by "&"; a null value is left out. */
    private static String form(String... pairs) throws IOException
    {
        // Expects name/value pairs at even/odd positions, so the argument count must be even.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
        {
            // For example, form("name", "a b", "id", null) gives "name=a+b"; '&' goes only between
            // kept pairs, and all-null values give "".
            if (pairs[i + 1] != null)
                form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    /**
     * An absent key gives null instead of a JSONException.
     */
    private static Integer integer(JSONObject data, String name) throws JSONException
    {
        return data.has(name) ? data.getInt(name) : null;
    }
}
