// Replacement of the Bmob cloud SDK's query: filters, orders and pages the rows of the on-device
// store (BmobStore). The row class is the type argument of the listener the caller passes.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {

    private final List<String> mKeys = new ArrayList<>();
    private final List<JsonElement> mValues = new ArrayList<>();
    private final List<Boolean> mEquals = new ArrayList<>();
    private String mOrder = null;
    private int mLimit = -1;
    private int mSkip = 0;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return where(key, value, true);
    }

    public BmobQuery<T> addWhereNotEqualTo(String key, Object value) {
        return where(key, value, false);
    }

    private BmobQuery<T> where(String key, Object value, boolean equal) {
        mKeys.add(key);
        mValues.add(BmobStore.GSON.toJsonTree(value));
        mEquals.add(equal);
        return this;
    }

    /** One column name; a leading "-" sorts newest (largest) first. */
    public BmobQuery<T> order(String order) {
        // The whole string is taken as one key, so "-score,createdAt" would look up a column of
        // that exact name, whereas Bmob's order accepts several comma-separated columns.
        mOrder = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        mSkip = skip;
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        List<T> result = null;
        BmobException error = null;
        try {
            Class<T> type = rowType(listener.getClass(), FindListener.class);
            JsonArray rows;
            synchronized (BmobStore.LOCK) {
                rows = BmobStore.readTable(type.getSimpleName());
            }
            List<JsonObject> matched = new ArrayList<>();
            for (JsonElement row : rows) {
                if (matches(row.getAsJsonObject())) {
                    matched.add(row.getAsJsonObject());
                }
            }
            if (mOrder != null) {
                final boolean descending = mOrder.startsWith("-");
                final String key = descending ? mOrder.substring(1) : mOrder;
                // The sort is stable: reversed first, rows that tie keep the later save first.
                if (descending) {
                    Collections.reverse(matched);
                }
                Collections.sort(matched, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int c = compareValues(BmobStore.value(a, key), BmobStore.value(b, key));
                        return descending ? -c : c;
                    }
                });
            }
            result = new ArrayList<>();
            for (int i = mSkip; i < matched.size() && (mLimit < 0 || result.size() < mLimit); i++) {
                result.add(BmobStore.GSON.fromJson(matched.get(i), type));
            }
        } catch (BmobException e) {
            result = null;
            error = e;
        }
        final List<T> list = result;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, e);
            }
        });
    }

    /** Reads one row by objectId; an unknown id gives a BmobException. */
    public void getObject(final String objectId, final QueryListener<T> listener) {
        T result = null;
        BmobException error = null;
        try {
            Class<T> type = rowType(listener.getClass(), QueryListener.class);
            synchronized (BmobStore.LOCK) {
                JsonArray rows = BmobStore.readTable(type.getSimpleName());
                int index = BmobObject.indexOf(rows, objectId);
                if (index < 0) {
                    throw new BmobException(BmobStore.ERROR_NOT_FOUND,
                            "no " + type.getSimpleName() + " row with objectId " + objectId);
                }
                result = BmobStore.GSON.fromJson(rows.get(index), type);
            }
        } catch (BmobException e) {
            error = e;
        }
        final T object = result;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(object, e);
            }
        });
    }

    private boolean matches(JsonObject row) {
        for (int i = 0; i < mKeys.size(); i++) {
            if (same(BmobStore.value(row, mKeys.get(i)), mValues.get(i)) != mEquals.get(i)) {
                return false;
            }
        }
        return true;
    }

    /** Equal JSON values, or primitives with the same text (1 and "1", true and "true"). */
    private static boolean same(JsonElement stored, JsonElement wanted) {
        if (stored == null || wanted == null || wanted.isJsonNull()) {
            return stored == null && (wanted == null || wanted.isJsonNull());
        }
        return stored.equals(wanted) || (stored.isJsonPrimitive() && wanted.isJsonPrimitive()
                && stored.getAsString().equals(wanted.getAsString()));
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber()
                && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            return a.getAsString().compareTo(b.getAsString());
        }
        return a.toString().compareTo(b.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> rowType(Class<?> listenerClass, Class<?> base) throws BmobException {
        for (Class<?> c = listenerClass; c != null && c != base; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<T>) argument;
                }
            }
        }
        throw new BmobException(BmobStore.ERROR_BAD_QUERY,
                "the row class is not named by " + listenerClass.getName());
    }
}
