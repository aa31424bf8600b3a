// Stand-in for the Firebase Realtime Database client: a copy of the data at one key, taken when it
// was delivered; its children come in the order of the query that read them.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        String[] keys = Query.append(new String[0], path);
        return new DataSnapshot(keys.length == 0 ? key : keys[keys.length - 1], Query.get(value, keys));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
        return children;
    }

    public Object getValue() {
        return Query.copy(value);
    }
}
