// Part of the replacement of the Bmob cloud SDK: the on-device store behind Bmob, BmobObject,
// BmobQuery and BmobFile. Each table (the row class's simple name) is one JSON file holding its
// rows in save order, in a folder under the app's files dir. Results go to the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;

public final class BmobStore {

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_NOT_FOUND = 3;
    public static final int ERROR_BAD_QUERY = 4;

    static final Gson GSON = new Gson();
    static final Object LOCK = new Object();

    private static volatile File sDir = null;

    private BmobStore() {
    }

    static void open(Context context) {
        File dir = new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
        sDir = dir;
    }

    /** The data folder; an error until Bmob.initialize has run. */
    public static File dir() throws BmobException {
        File dir = sDir;
        if (dir == null) {
            throw new BmobException(ERROR_NOT_INITIALIZED, "Bmob.initialize has not been called");
        }
        return dir;
    }

    /** A new random id of 10 characters. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Runs the callback on the main thread. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static JsonArray readTable(String table) throws BmobException {
        File file = new File(dir(), table + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            throw new BmobException(ERROR_IO, "cannot read table " + table + ": " + e.getMessage());
        }
    }

    static void writeTable(String table, JsonArray rows) throws BmobException {
        File file = new File(dir(), table + ".json");
        File temp = new File(dir(), table + ".json.tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            GSON.toJson(rows, writer);
        } catch (IOException | RuntimeException e) {
            throw new BmobException(ERROR_IO, "cannot write table " + table + ": " + e.getMessage());
        }
        if (!temp.renameTo(file)) {
            throw new BmobException(ERROR_IO, "cannot write table " + table);
        }
    }

    static JsonElement value(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }
}
