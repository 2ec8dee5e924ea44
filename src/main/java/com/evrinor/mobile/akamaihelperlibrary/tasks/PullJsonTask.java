/*
 * Fetches a JSON object over HTTP on a background thread and reports it to a JsonTaskListener on
 * the main thread. doInBackground opens the connection with the chosen method and timeout and
 * attaches any carried cookies. When the host matches AkamaiHelper's host name, it also attaches
 * the cookie from AkamaiCookieManager, then reads and parses a 200 or 201 body. A 301, 302 or 303
 * cancels this task and starts a fresh one for the target. onPostExecute turns a null result into
 * onFailure.
 */
package com.evrinor.mobile.akamaihelperlibrary.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.evrinor.mobile.akamaihelperlibrary.AkamaiHelper;
import com.evrinor.mobile.akamaihelperlibrary.net.AkamaiCookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PullJsonTask extends AsyncTask<String, Void, PullJsonTask.ResponseWrapper>
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Milliseconds, used for both connect and read timeouts.
     */
    private int mTimeout;
    /**
     * mCookies stays null except in tasks built by the private redirect constructor.
     */
    private String mUrl, mCookies;
    private Method mMethod;
    private JsonTaskListener mResponse;

    public enum Method {
        GET("GET"),
        POST("POST");

        private String mName;

        Method(String name)
        {
            mName = name;
        }

        public String getName()
        {
            return mName;
        }
    }

    public PullJsonTask(String url, int timeout, JsonTaskListener response, Method method)
    {
        mUrl = url;
        mTimeout = timeout;
        mResponse = response;
        mCookies = null;
        mMethod = method;
    }

    /**
     * Used only when following a redirect, to carry the previous response's cookie forward.
     */
    private PullJsonTask(String url, int timeout, JsonTaskListener response, String cookies, Method method)
    {
        this(url, timeout, response, method);
        mCookies = cookies;
    }

    @Override
    protected PullJsonTask.ResponseWrapper doInBackground(String... params)
    {
        try
        {
            // The execute() params are ignored; the target always comes from the constructor.
            URL url = new URL(mUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(mMethod.getName());
            con.setRequestProperty("Accept", "application/json");
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            con.setConnectTimeout(mTimeout);
            con.setReadTimeout(mTimeout);
            // HttpURLConnection does not follow a redirect that changes protocol, so such a 3xx
            // still reaches the switch below.
            con.setInstanceFollowRedirects(true);

            // Each part ends with ";", e.g. carried "a=1" and Akamai "b=2" give "a=1;b=2;".
            StringBuilder cookies = new StringBuilder();
            if(mCookies != null && !mCookies.isEmpty())
            {
                cookies.append(mCookies).append(";");
            }
            // The host comparison ignores case, and the Akamai cookie goes only to that host.
            String akamaiCookie = url.getHost().equalsIgnoreCase(AkamaiHelper.getAkamaiHostName())
                    ? AkamaiCookieManager.getInstance().getCookieForAkamai() : null;
            if(akamaiCookie != null && !akamaiCookie.isEmpty())
            {
                cookies.append(akamaiCookie).append(";");
            }
            String cookiesString = cookies.toString();
            // With no cookies at all, no Cookie header is sent.
            if(!cookiesString.isEmpty())
            {
                Log.i(TAG, "Auth Cookies attached");
                con.setRequestProperty("Cookie", cookies.toString());
            }
            con.connect();

            int responseCode = con.getResponseCode();
            // Any other code falls out of the switch and returns null, so the listener gets
            // onFailure.
            switch(responseCode)
            {
                case 200 : case 201 :
                    // Each line gets "\n" appended; new JSONObject throws JSONException unless the
                    // body is a JSON object, and the catch below turns that into null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                        sb.append("\n");
                    }

                    reader.close();

                    String json = sb.toString();
                    // The response code is kept in the pair, but onPostExecute uses only the JSON
                    // object.
                    Pair<JSONObject, Integer> pair = new Pair<>(new JSONObject(json), responseCode);
                    return new ResponseWrapper(json, pair);
                case 301 : case 302 : case 303 :
                    // Follow the redirect
                    final String redirect = con.getHeaderField("Location");

                    if(redirect != null && !redirect.isEmpty())
                    {
                        final URL target = new URL(url, redirect);
                        // Cookies go only to the host that set them.
                        final String cookieToPass = url.getHost().equalsIgnoreCase(target.getHost())
                                ? con.getHeaderField("Set-Cookie") : null;
                        Log.w(TAG, "Following redirect: "+redirect);
                        // A cancelled task gets onCancelled instead of onPostExecute, so the
                        // listener hears only from the new task; without a Location header there
                        // is no cancel and the null result reports failure.
                        cancel(false);
                        // AsyncTask.execute must be called on the main thread, hence posting to
                        // the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PullJsonTask task = new PullJsonTask(target.toString(), mTimeout, mResponse, cookieToPass, mMethod);
                                task.execute();
                            }
                        });
                    }
            }
        }
        catch(IOException | JSONException e)
        {
            // I/O and parse errors are only printed; the null returned below reports them as
            // failure.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(PullJsonTask.ResponseWrapper response)
    {
        if(response != null)
        {
            // getResponseCode has already thrown for an unreachable server, so a non-null wrapper
            // always has a parsed object.
            mResponse.onSuccess(response.pair.first, response.raw_json);
        }
        else
        {
            mResponse.onFailure("Received invalid response from server.");
        }
    }

    /**
     * Carries the parsed object and raw text from the background thread to onPostExecute.
     */
    static class ResponseWrapper
    {
        private final Pair<JSONObject, Integer> pair;
        private final String raw_json;

        private ResponseWrapper(String raw_json, Pair<JSONObject, Integer> pair)
        {
            this.raw_json = raw_json;
            this.pair = pair;
        }
    }
}
