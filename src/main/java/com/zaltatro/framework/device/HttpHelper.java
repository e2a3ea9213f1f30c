/*
 * Sends GET and POST requests over HttpURLConnection and packs each HTTP outcome, error statuses
 * included, into an HttpResponse2 rather than throwing for them. The four public methods share one
 * sequence: rewrite the URL, add headers before connecting, read the status, then read either the
 * success stream or, through errorStreamOf, the error stream. They differ in what an error body
 * means: get and getRaw throw a parse error for a 4xx body that is not a JSON error object, while
 * post and postWithBody swallow that failure. Transport failures become ApiException.networkError,
 * and an unresolvable host or the generic IOException branch calls HostReplacer.toggle first. The
 * class itself holds no state beyond its log tag.
 */
package com.zaltatro.framework.device;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;

/**
 * Static helpers over HttpURLConnection. Every call first passes the URL through
 * HostReplacer.replaceHost and uses 15-second connect and read timeouts. The status code goes to
 * setStatusCode, a 200 body goes to setBody, and a body of 400 or above is read from the error
 * stream. Status codes such as 204 or 3xx leave both body and message unset.
 */
public class HttpHelper {
    /**
     * Holds the simple class name as the tag for every VoiceLog call here; the android Log.d calls
     * use the separate tag "strong".
     */
    private static String logTag = HttpHelper.class.getSimpleName();

    /**
     * Returns the connection's error stream, or an empty stream when getErrorStream gives null,
     * which it can do when the server sent no error body. Callers then read an empty string
     * instead of failing on a null stream. For example, a bodiless 404 in get reads "", which is
     * not a JSON object, so it ends in a parse error.
     */
    private static InputStream errorStreamOf(HttpURLConnection connection) {
        InputStream errorStream = connection.getErrorStream();
        return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Returns the status, the 200 body, or for 4xx the parsed error code and message. A 5xx comes
     * back with its raw error body as message and no code.
     */
    public static HttpResponse2 get(String url, Map<String, Object> heads) throws ApiException {
        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        HttpResponse2 responseEnt = new HttpResponse2();
        String requestUrl = url;
        try {
            String body;
            // The rewritten URL, not the caller's, is the one opened and logged.
            requestUrl = HostReplacer.replaceHost(requestUrl);
            URL url2 = new URL(requestUrl);
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            VoiceLog.debug(logTag, "openConnection--->" + url2);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            // Headers must be added before connect, because HttpURLConnection rejects request
            // properties once connected. Each value is cast to String, so a map value of another
            // type raises ClassCastException, which none of the catch clauses below handle.
            if (heads != null)
                for (String headKey : heads.keySet())
                    httpURLConnection.addRequestProperty(headKey, (String) heads.get(headKey));
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            VoiceLog.info(logTag, "connect response code--->" + responseCode);
            responseEnt.setStatusCode(responseCode);
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                body = "";
                String strRead;
                // readLine drops line terminators, so lines are joined with nothing between them:
                // a body of "{", "\"a\":1" and "}" on three lines becomes {"a":1}. JSON still
                // parses, but any text whose line breaks matter loses them.
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                responseEnt.setBody(body);
            }
            if (responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(errorStreamOf(httpURLConnection)));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                // The raw body is stored first so that a 5xx, which skips the parsing below, still
                // carries the server's text as its message.
                responseEnt.setMessage(body);
                Log.d("strong", "response result " + body);
                if (responseCode < 500) {
                    // For a 4xx status the body must be JSON with an "error" object holding "code"
                    // and "message". Anything else becomes ApiException.createParseError rather
                    // than a response.
                    try {
                        JSONObject jo = new JSONObject(body);
                        int code = jo.getJSONObject("error").getInt("code");
                        String message = jo.getJSONObject("error").getString("message");
                        responseEnt.setCode(code);
                        // On success the parsed message overwrites the raw body stored above.
                        responseEnt.setMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw ApiException.createParseError(e);
                    }
                }
            }
        } catch (MalformedURLException e1) {
            // MalformedURLException, UnknownHostException and ConnectException are all IOException
            // subclasses, so they must be caught before the IOException clause. A malformed
            // address does not toggle the host.
            throw ApiException.networkError(e1);
        } catch (UnknownHostException e2) {
            // Only this branch and the generic IOException branch call HostReplacer.toggle; a
            // refused connection does not. A connect or read timeout throws
            // SocketTimeoutException, which is not a ConnectException, so it lands in the
            // IOException branch and does toggle.
            HostReplacer.toggle();
            throw ApiException.networkError(e2);
        } catch (ConnectException e3) {
            throw ApiException.networkError(e3);
        } catch (IOException e4) {
            HostReplacer.toggle();
            e4.printStackTrace();
            throw ApiException.networkError(e4);
        } finally {
            // Cleanup errors are printed and swallowed, so they cannot replace the ApiException or
            // the result already built.
            try {
                if (reader != null)
                    reader.close();
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only on the normal path, since every catch branch throws.
        VoiceLog.verbose(logTag, "resultEnt--->" + responseEnt);
        return responseEnt;
    }

    /**
     * Returns the same fields as get, but every status of 400 or above, 5xx included, is parsed
     * for an error object. A body that does not parse is only printed and kept as the raw message;
     * nothing is thrown.
     */
    public static HttpResponse2 post(String url, String parameter, Map<String, Object> heads) throws ApiException {
        String body;
        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        PrintWriter writer = null;
        HttpResponse2 responseEnt = new HttpResponse2();
        // Logs the caller's URL, before HostReplacer rewrites it.
        VoiceLog.debug(logTag, "发送POST请求--->" + url);
        try {
            url = HostReplacer.replaceHost(url);
            URL url2 = new URL(url);
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            if (heads != null)
                for (String headKey : heads.keySet())
                    httpURLConnection.addRequestProperty(headKey, (String) heads.get(headKey));
            // doOutput must be set before connect, or getOutputStream is refused once the
            // connection is open.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            VoiceLog.info(logTag, "POST请求开始连接--->");
            httpURLConnection.connect();
            // With a null parameter no body is written, and the request completes when
            // getResponseCode runs. The writer is closed here and again in finally; a second close
            // of a PrintWriter has no effect.
            if (parameter != null) {
                VoiceLog.verbose(logTag, "POST请求开始输出参数--->" + parameter);
                writer = new PrintWriter(httpURLConnection.getOutputStream());
                writer.write(parameter);
                writer.flush();
                writer.close();
            }
            // Blocks until the status line arrives, so the 15-second read timeout applies from
            // here.
            int responseCode = httpURLConnection.getResponseCode();
            VoiceLog.debug(logTag, "POST请求返回码--->" + responseCode);
            responseEnt.setStatusCode(responseCode);
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                responseEnt.setBody(body);
            }
            if (responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(errorStreamOf(httpURLConnection)));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                responseEnt.setMessage(body);
                // Unlike get, a parse failure is only printed. setCode is never called and message
                // keeps the raw body, so callers must check the status code rather than rely on
                // code.
                try {
                    JSONObject jo = new JSONObject(body);
                    int code = jo.getJSONObject("error").getInt("code");
                    String message = jo.getJSONObject("error").getString("message");
                    responseEnt.setCode(code);
                    responseEnt.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e1) {
            VoiceLog.error(logTag, "POST请求异常--->MalformedURLException");
            throw ApiException.networkError(e1);
        } catch (UnknownHostException e2) {
            HostReplacer.toggle();
            VoiceLog.error(logTag, "POST请求异常--->UnknownHostException");
            throw ApiException.networkError(e2);
        } catch (ConnectException e3) {
            VoiceLog.error(logTag, "POST请求异常--->ConnectException");
            throw ApiException.networkError(e3);
        } catch (IOException e4) {
            HostReplacer.toggle();
            VoiceLog.error(logTag, "POST请求异常--->IOException");
            e4.printStackTrace();
            throw ApiException.networkError(e4);
        } finally {
            if (writer != null)
                writer.close();
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return responseEnt;
    }

    /**
     * Sends the same kind of request as post, but takes heads before parameter in the argument
     * list, sets no caching or redirect options and logs nothing. When an error body fails to
     * parse, setMessage is never called. Body and message then both stay unset, and only the
     * status code shows the failure.
     */
    public static HttpResponse2 postWithBody(String url, Map<String, Object> heads, String parameter) throws ApiException {
        String body;
        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        HttpResponse2 responseEnt = new HttpResponse2();
        try {
            url = HostReplacer.replaceHost(url);
            URL url2 = new URL(url);
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            if (heads != null)
                for (String headKey : heads.keySet())
                    httpURLConnection.addRequestProperty(headKey, (String) heads.get(headKey));
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // connect runs only when there is a body to write; with a null parameter,
            // getResponseCode below opens the connection implicitly.
            if (parameter != null) {
                httpURLConnection.connect();
                // The writer is local to this block and closed right after flushing, so the
                // finally below handles only the connection.
                PrintWriter writer = new PrintWriter(httpURLConnection.getOutputStream());
                writer.write(parameter);
                writer.flush();
                writer.close();
            }
            int responseCode = httpURLConnection.getResponseCode();
            responseEnt.setStatusCode(responseCode);
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                responseEnt.setBody(body);
            }
            if (responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(errorStreamOf(httpURLConnection)));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                JSONObject jo = null;
                try {
                    // Both 4xx and 5xx bodies reach this parse.
                    // {"error":{"code":42,"message":"bad"}} sets code 42 and message "bad", while
                    // an HTML error page leaves both unset.
                    jo = new JSONObject(body);
                    int code = jo.getJSONObject("error").getInt("code");
                    String message = jo.getJSONObject("error").getString("message");
                    responseEnt.setCode(code);
                    responseEnt.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            throw ApiException.networkError(e);
        } catch (UnknownHostException e2) {
            // Toggles the host for an unresolvable name, as the other methods do; a refused
            // connection in the next branch does not.
            HostReplacer.toggle();
            throw ApiException.networkError(e2);
        } catch (ConnectException e) {
            throw ApiException.networkError(e);
        } catch (IOException e) {
            HostReplacer.toggle();
            e.printStackTrace();
            throw ApiException.networkError(e);
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return responseEnt;
    }

    /**
     * Behaves like get except for a 400. There the raw error body is returned as message, with no
     * code and no parse attempt, whereas get throws a parse error for a 400 whose body is not a
     * JSON error object.
     */
    public static HttpResponse2 getRaw(String url, Map<String, Object> heads) throws ApiException {
        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        HttpResponse2 responseEnt = new HttpResponse2();
        String requestUrl = url;
        try {
            String body;
            requestUrl = HostReplacer.replaceHost(requestUrl);
            URL url2 = new URL(requestUrl);
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            VoiceLog.debug(logTag, "openConnection--->" + url2);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            if (heads != null)
                for (String headKey : heads.keySet())
                    httpURLConnection.addRequestProperty(headKey, (String) heads.get(headKey));
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            VoiceLog.info(logTag, "connect response code--->" + responseCode);
            responseEnt.setStatusCode(responseCode);
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                responseEnt.setBody(body);
            }
            if (responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(errorStreamOf(httpURLConnection)));
                body = "";
                String strRead;
                while ((strRead = reader.readLine()) != null)
                    body = String.valueOf(body) + strRead;
                // Set before the status split below, so both 400 and 5xx responses return this raw
                // text.
                responseEnt.setMessage(body);
                // a plain 400 keeps the raw body; only 401-499 are parsed for an error object
                if (responseCode > 400) {
                    Log.d("strong", "response result " + body);
                    if (responseCode < 500) {
                        try {
                            JSONObject jo = new JSONObject(body);
                            int code = jo.getJSONObject("error").getInt("code");
                            String message = jo.getJSONObject("error").getString("message");
                            responseEnt.setCode(code);
                            responseEnt.setMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Thrown only for 401 to 499; the same bad body on a 400 never reaches
                            // this point.
                            throw ApiException.createParseError(e);
                        }
                    }
                }
            }
        } catch (MalformedURLException e1) {
            throw ApiException.networkError(e1);
        } catch (UnknownHostException e2) {
            // An unresolvable host toggles the host, as in get.
            HostReplacer.toggle();
            throw ApiException.networkError(e2);
        } catch (ConnectException e3) {
            throw ApiException.networkError(e3);
        } catch (IOException e4) {
            HostReplacer.toggle();
            e4.printStackTrace();
            throw ApiException.networkError(e4);
        } finally {
            // As in get, a cleanup failure is printed and cannot replace the result or the thrown
            // ApiException.
            try {
                if (reader != null)
                    reader.close();
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VoiceLog.verbose(logTag, "resultEnt--->" + responseEnt);
        return responseEnt;
    }
}
