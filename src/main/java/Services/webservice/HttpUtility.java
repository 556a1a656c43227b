package Services.webservice;

import Services.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import ui.NorrenoLogger;

/**
 * Requests to the web services. They go to
 * <code>Config.WEBSERVICE_URL</code> followed by the path of the address
 * given, whatever its machine.
 */
public class HttpUtility {

    /**
     * Sends a form to a web service.
     *
     * @param wait <code>boolean</code> : true waits for the answer; false
     * sends in another thread and returns at once.
     * @param url <code>String</code> : address of the service.
     * @param method <code>int</code> : 0 GET, 1 POST.
     * @param params <code>Map&lt;String, String&gt;</code> : the fields of the
     * form; a null value is sent empty.
     * @param listener <code>Consumer&lt;String&gt;</code> : receives the answer
     * of a request that is not waited for, or null.
     * @return <code>String</code> : the answer, or null when it is not waited
     * for.
     * @throws IOException if the service can't be reached.
     */
    public static String newRequest(boolean wait, String url, int method, Map<String, String> params,
            Consumer<String> listener) throws IOException {
        // When the caller waits, the request runs on the caller's thread and its IOException
        // reaches the caller.
        if (wait) {
            return request(url, method, params);
        }
        // In the background case a failure is only logged, and the listener is not called.
        new Thread(() -> {
            try {
                String answer = request(url, method, params);
                if (listener != null) {
                    listener.accept(answer);
                }
            } catch (IOException ex) {
                NorrenoLogger.logException(url, ex);
            }
        }).start();
        return null;
    }

    /**
     * Sends a form to a web service and reads its answer as JSON.
     *
     * @param url <code>String</code> : address of the service.
     * @param method <code>int</code> : 0 GET, 1 POST.
     * @param keyValuePairs <code>String...</code> : the fields of the form,
     * name and value one after the other.
     * @return <code>JSONObject</code> : the answer.
     * @throws ConnectException if the service can't be reached or its answer
     * is not JSON.
     */
    public static JSONObject syncRequest(String url, int method, String... keyValuePairs) throws ConnectException {
        Map<String, String> params = new HashMap<>();
        // With an odd count, the last name has no value and is dropped. A repeated name keeps its
        // last value.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            params.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        try {
            // The answer must be a JSON object; an array or plain value fails the cast.
            return (JSONObject) new JSONParser().parse(request(url, method, params));
        } catch (IOException | ParseException | ClassCastException ex) {
            // Every failure becomes a ConnectException, with the original error kept as its cause.
            ConnectException error = new ConnectException(url + " : " + ex.getMessage());
            error.initCause(ex);
            throw error;
        }
    }

    private static String request(String url, int method, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Names and values are URL-encoded in UTF-8, so a space becomes "+". The order of the
            // fields follows the HashMap, not the caller.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), StandardCharsets.UTF_8));
        }
        // Only the raw path of url is kept; its machine, query and fragment are dropped. For
        // example, a url with path "/mail/send" goes to WEBSERVICE_URL + "/mail/send". A url that
        // does not parse throws IllegalArgumentException.
        String address = Config.WEBSERVICE_URL + URI.create(url).getRawPath();
        if (method == 0) {
            // A GET with no fields still ends in "?".
            address += "?" + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Any method other than 0 is sent as POST.
        if (method != 0) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws an IOException here for an error status (400 and above), so an
        // error page is never returned as an answer.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
