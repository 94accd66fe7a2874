/*
 * Sends an image file to a remote recognition service and returns the parsed JSON answer. Each
 * public entry point calls detect with its endpoint path; detect reads and Base64-encodes the
 * file, fetches a fresh access token through getAuth, then posts the image as a form to that path,
 * with request doing all HTTP work and readAll draining streams. Calls block on network I/O, so on
 * Android they must run off the main thread. Caught failures, such as I/O errors, unparsable
 * replies or error replies, are logged and returned as null.
 */
package com.ixvevik.petdiary.app.netWorkClass;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 图片识别服务：先用API Key和Secret Key获取access_token，再把图片以base64提交到菜品、动物或植物识别接口
 */
public class AuthService {

    private static final String TAG = "AuthService";
    //识别服务的地址，可以用这个系统属性改成别的主机
    public static final String HOST_PROPERTY = "petdiary.recognition.host";
    /**
     * Used whenever the HOST_PROPERTY system property is unset.
     */
    private static final String DEFAULT_HOST = "https://aip.baidubce.com";
    //官网获取的 API Key 和 Secret Key
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    private static final String TOKEN_PATH = "/oauth/2.0/token";
    private static final String DISH_PATH = "/rest/2.0/image-classify/v2/dish";
    private static final String ANIMAL_PATH = "/rest/2.0/image-classify/v1/animal";
    private static final String PLANT_PATH = "/rest/2.0/image-classify/v1/plant";
    /**
     * In milliseconds, applied to both connecting and reading, so a request can wait up to about
     * 15 seconds for each.
     */
    private static final int TIMEOUT = 15000;

    //菜品识别
    public static JSONObject getDetectDishResult(Context context, String imagePath) {
        return detect(DISH_PATH, imagePath);
    }

    //动物识别
    public static JSONObject getDetectAnimalResult(Context context, String imagePath) {
        return detect(ANIMAL_PATH, imagePath);
    }

    //植物识别
    public static JSONObject getDetectPlantResult(Context context, String imagePath) {
        return detect(PLANT_PATH, imagePath);
    }

    private static String getHost() {
        // Read on every call, so setting the property changes the host for the next request.
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    /**
     * 获取access_token，失败时返回null
     */
    private static String getAuth() {
        try {
            // Both keys are URL-encoded so characters such as & or = in them cannot break the
            // query string.
            String url = getHost() + TOKEN_PATH
                    + "?grant_type=client_credentials"
                    + "&client_id=" + URLEncoder.encode(API_KEY, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(SECRET_KEY, "UTF-8");
            JSONObject json = new JSONObject(request(url, null));
            // An error answer still parses as JSON but has no access_token, so it is logged and
            // null is returned.
            if (!json.has("access_token")) {
                Log.e(TAG, "get token failed: " + json);
                return null;
            }
            return json.getString("access_token");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "get token failed", e);
            return null;
        }
    }

    /**
     * 提交图片到识别接口，返回结果的JSON，任何失败都返回null
     */
    private static JSONObject detect(String path, String imagePath) {
        // A null path returns before any file or network access.
        if (imagePath == null) {
            return null;
        }
        try {
            // The file is read before the token request, so a missing file fails with an
            // IOException without a network round trip; NO_WRAP keeps line breaks out of the form
            // value.
            String image = Base64.encodeToString(readFile(imagePath), Base64.NO_WRAP);
            // A new token is fetched for every detection; no token is cached between calls.
            String accessToken = getAuth();
            if (accessToken == null) {
                return null;
            }
            String url = getHost() + path + "?access_token=" + URLEncoder.encode(accessToken, "UTF-8");
            // URL-encoding matters because Base64 uses +, / and =; left raw, each + would be
            // decoded on the server as a space.
            String params = "image=" + URLEncoder.encode(image, "UTF-8") + "&baike_num=5";
            JSONObject json = new JSONObject(request(url, params));
            // A reply with error_code counts as failure even when the HTTP status was below 400.
            if (json.has("error_code")) {
                Log.e(TAG, "detect failed: " + json);
                return null;
            }
            Log.i(TAG, "detect result is " + json);
            return json;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "detect failed", e);
            return null;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(new File(path));
        try {
            // The finally block closes the stream even when reading fails.
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /**
     * 发送请求，params不为null时以表单POST，返回应答内容
     */
    private static String request(String url, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Null params means a GET with no body; any non-null string, even an empty one, makes
            // a form POST.
            connection.setRequestMethod(params == null ? "GET" : "POST");
            if (params != null) {
                // setDoOutput must be set before getOutputStream, and the body must be written
                // before getResponseCode, which sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(params.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            //出错时应答内容也是JSON
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when the server sent no body; throwing IOException
            // routes that case into the callers' catch blocks, which return null.
            if (in == null) {
                throw new IOException("no response body, code " + connection.getResponseCode());
            }
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs in finally so the connection is released on every path, including
            // exceptions.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1, keeping the whole content in memory.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
