// Stand-in for Play services' DataMap (Play services is not served here): typed values under
// keys, written to and read from bytes for data items and messages.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Has no equals, so two maps with the same entries are unequal here, unlike the library's DataMap,
 * which compares entries.
 */
public class DataMap {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putFloat(String key, float value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putAll(DataMap other) {
        map.putAll(other.map);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object v = map.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        Object v = map.get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object v = map.get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    /**
     * Writes its own layout, the entry count and then per entry the key, a type byte and the
     * value, not the library's format, so only this stub's fromByteArray reads it back.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(map.size());
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Integer) {
                    out.writeByte('i');
                    out.writeInt((Integer) v);
                } else if (v instanceof Boolean) {
                    out.writeByte('b');
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Float) {
                    out.writeByte('f');
                    out.writeFloat((Float) v);
                } else if (v instanceof Long) {
                    out.writeByte('l');
                    out.writeLong((Long) v);
                } else if (v == null) {
                    out.writeByte('n');  // a null string, as Play services' DataMap keeps it
                } else {
                    out.writeByte('s');
                    out.writeUTF((String) v);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                switch (in.readByte()) {
                    case 'i': dataMap.putInt(key, in.readInt()); break;
                    case 'b': dataMap.putBoolean(key, in.readBoolean()); break;
                    case 'f': dataMap.putFloat(key, in.readFloat()); break;
                    case 'l': dataMap.putLong(key, in.readLong()); break;
                    case 'n': dataMap.putString(key, null); break;
                    default: dataMap.putString(key, in.readUTF()); break;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return dataMap;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
