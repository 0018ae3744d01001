package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.google.android.gms.wearable.DataMap of Google Play services: typed values by
 * key, which toByteArray/fromByteArray write to and read from bytes. A getter for a missing key or
 * a value of another type gives the type's default (0, false, null).
 */
public class DataMap {

    /**
     * Only these value types are kept; the library's DataMap also holds floats, nested DataMaps,
     * lists and more.
     */
    private static final byte NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, BOOLEAN = 5,
            STRING_ARRAY = 6, BYTE_ARRAY = 7, ASSET = 8;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public DataMap() {
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : 0L;
    }

    public double getDouble(String key) {
        Object v = values.get(key);
        return v instanceof Double ? (Double) v : 0.0;
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : false;
    }

    public String[] getStringArray(String key) {
        Object v = values.get(key);
        return v instanceof String[] ? (String[]) v : null;
    }

    public byte[] getByteArray(String key) {
        Object v = values.get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    public Asset getAsset(String key) {
        Object v = values.get(key);
        return v instanceof Asset ? (Asset) v : null;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }

    /**
     * The bytes are in this stub's own format (entry count, then key, type tag and value per
     * entry), not the library's.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v == null) {
                    out.writeByte(NULL);
                } else if (v instanceof String) {
                    out.writeByte(STRING);
                    writeString(out, (String) v);
                } else if (v instanceof Integer) {
                    out.writeByte(INT);
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte(LONG);
                    out.writeLong((Long) v);
                } else if (v instanceof Double) {
                    out.writeByte(DOUBLE);
                    out.writeDouble((Double) v);
                } else if (v instanceof Boolean) {
                    out.writeByte(BOOLEAN);
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof String[]) {
                    String[] a = (String[]) v;
                    out.writeByte(STRING_ARRAY);
                    out.writeInt(a.length);
                    for (String s : a) {
                        out.writeBoolean(s != null);
                        if (s != null) writeString(out, s);
                    }
                } else if (v instanceof byte[]) {
                    out.writeByte(BYTE_ARRAY);
                    writeBytes(out, (byte[]) v);
                } else {
                    out.writeByte(ASSET);
                    // The asset's bytes go inline here, whereas the library carries assets apart
                    // from the item's bytes.
                    writeBytes(out, ((Asset) v).data);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                Object v;
                switch (type) {
                    case NULL: v = null; break;
                    case STRING: v = readString(in); break;
                    case INT: v = in.readInt(); break;
                    case LONG: v = in.readLong(); break;
                    case DOUBLE: v = in.readDouble(); break;
                    case BOOLEAN: v = in.readBoolean(); break;
                    case STRING_ARRAY:
                        String[] a = new String[in.readInt()];
                        for (int j = 0; j < a.length; j++) a[j] = in.readBoolean() ? readString(in) : null;
                        v = a;
                        break;
                    case BYTE_ARRAY: v = readBytes(in); break;
                    case ASSET: v = Asset.createFromBytes(readBytes(in)); break;
                    default: throw new IllegalArgumentException("unknown value type " + type + " for key " + key);
                }
                map.values.put(key, v);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }

    // writeUTF is limited to 64 KB, so strings go as UTF-8 bytes with a length.
    private static void writeString(DataOutputStream out, String s) throws IOException {
        writeBytes(out, s.getBytes("UTF-8"));
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
