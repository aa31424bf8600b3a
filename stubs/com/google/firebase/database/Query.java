// Stand-in for the Firebase Realtime Database client: holds the process's in-memory tree and reads
// the children at a path ordered by key, or by a child's value ascending (missing values first,
// then false/true, numbers, strings, nodes; ties by key), keeping the last n. Listeners are called
// with copies of the data on the main looper; child listeners until they are removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    // Keys that are 32-bit integers come first in numeric order, then the others as strings.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null)
            return x.compareTo(y);
        if (x != null || y != null)
            return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static Object root;
    private static final List<Query> watchedQueries = new ArrayList<>();
    private static final List<ChildEventListener> watchers = new ArrayList<>();

    final String[] path;
    private final String[] orderPath;
    private final int limit;

    Query(String[] path, String[] orderPath, int limit) {
        this.path = path;
        this.orderPath = orderPath;
        this.limit = limit;
    }

    /**
     * A limit of zero or less keeps every child here (see children), whereas the real client's
     * limitToLast throws for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderPath, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        post(() -> {
            Object value;
            synchronized (Query.class) {
                value = get(root, path) instanceof Map ? children() : get(root, path);
            }
            listener.onDataChange(new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value));
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (Query.class) {
            watchedQueries.add(this);
            watchers.add(listener);
            report(listener, new LinkedHashMap<>(), children());
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (Query.class) {
            int index = watchers.indexOf(listener);
            if (index >= 0) {
                watchers.remove(index);
                watchedQueries.remove(index);
            }
        }
    }

    static void write(String[] path, Object value) {
        Object copy = copy(value);
        synchronized (Query.class) {
            List<Map<String, Object>> before = new ArrayList<>();
            for (Query query : watchedQueries)
                before.add(query.children());
            root = put(root, path, 0, copy);
            for (int i = 0; i < watchers.size(); i++)
                report(watchers.get(i), before.get(i), watchedQueries.get(i).children());
        }
    }

    /**
     * Keys are taken as given here; the real client throws for a path containing '.', '#', '$',
     * '[' or ']'.
     */
    static String[] append(String[] path, String more) {
        List<String> keys = new ArrayList<>(Arrays.asList(path));
        for (String key : more.split("/"))
            if (!key.isEmpty())
                keys.add(key);
        return keys.toArray(new String[0]);
    }

    static Object get(Object node, String[] path) {
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    // The stored form of a value: maps become key-ordered trees without empty children.
    static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null)
                    map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double)
            return value;
        // Lists and plain Java objects end here with an exception, whereas the real client's
        // setValue also accepts them and stores their elements or properties as children.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length)
            return value;
        if (value == null && !(node instanceof Map))
            return node;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path[index]), path, index + 1, value);
        if (child == null)
            map.remove(path[index]);
        else
            map.put(path[index], child);
        return map.isEmpty() ? null : map;
    }

    // Copies of the children at the path, in query order, the last `limit` of them.
    @SuppressWarnings("unchecked")
    private Map<String, Object> children() {
        Map<String, Object> view = new LinkedHashMap<>();
        Object node = get(root, path);
        if (!(node instanceof Map))
            return view;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        entries.sort((a, b) -> {
            int c = orderPath == null ? 0 : compareValues(get(a.getValue(), orderPath), get(b.getValue(), orderPath));
            return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        for (Map.Entry<String, Object> entry : entries.subList(limit > 0 ? Math.max(0, entries.size() - limit) : 0, entries.size()))
            view.put(entry.getKey(), copy(entry.getValue()));
        return view;
    }

    private static void report(ChildEventListener listener, Map<String, Object> before, Map<String, Object> after) {
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                post(() -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
            String previousKey = previous;
            if (!before.containsKey(entry.getKey()))
                post(() -> listener.onChildAdded(snapshot, previousKey));
            else if (!before.get(entry.getKey()).equals(entry.getValue()))
                post(() -> listener.onChildChanged(snapshot, previousKey));
            previous = entry.getKey();
        }
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || rank(a) == 0 || rank(a) == 4)
            return c;
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean)
            return Boolean.compare((Boolean) a, (Boolean) b);
        return ((String) a).compareTo((String) b);
    }

    private static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})"))
            return null;
        long number = Long.parseLong(key);
        return number == (int) number ? number : null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
