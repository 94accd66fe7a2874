// Replacement of the Bmob cloud SDK's row base class: save and delete work on the on-device store
// (BmobStore); every field of the subclass is kept, in a table named after the subclass.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {

    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /** Adds this object as a new row; the listener gets its objectId. */
    public void save(final SaveListener<String> listener) {
        String table = getClass().getSimpleName();
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                JsonArray rows = BmobStore.readTable(table);
                String id;
                do {
                    id = BmobStore.newId();
                } while (indexOf(rows, id) >= 0);
                // createdAt is stamped here from this device's clock in its default time zone,
                // whereas the Bmob cloud sets it on its own server.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                JsonObject row = BmobStore.GSON.toJsonTree(this).getAsJsonObject();
                row.addProperty("objectId", id);
                row.addProperty("createdAt", time);
                rows.add(row);
                BmobStore.writeTable(table, rows);
                objectId = id;
                createdAt = time;
            } catch (BmobException e) {
                error = e;
            }
        }
        final String result = error == null ? objectId : null;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }

    /** Removes the row with this object's objectId; an unknown id is an error. */
    public void delete(final UpdateListener listener) {
        String table = getClass().getSimpleName();
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                JsonArray rows = BmobStore.readTable(table);
                int index = indexOf(rows, objectId);
                if (index < 0) {
                    throw new BmobException(BmobStore.ERROR_NOT_FOUND,
                            "no " + table + " row with objectId " + objectId);
                }
                rows.remove(index);
                BmobStore.writeTable(table, rows);
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    static int indexOf(JsonArray rows, String id) {
        for (int i = 0; id != null && i < rows.size(); i++) {
            JsonElement value = BmobStore.value(rows.get(i).getAsJsonObject(), "objectId");
            if (value != null && id.equals(value.getAsString())) {
                return i;
            }
        }
        return -1;
    }
}
