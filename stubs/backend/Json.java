// Part of the backend stand-in (see BackendServer): a tiny JSON reader and writer on the JDK only.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 读：对象→LinkedHashMap，数组→ArrayList，整数→Long，小数→Double；写：反过来 */
public class Json {
    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    public static Object read(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.skip();
        if (json.mPos != text.length()) {
            throw json.error();
        }
        return value;
    }

    private Object value() {
        skip();
        char c = mText.charAt(mPos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            mPos++;
            if (peek() != '}') {
                do {
                    skip();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next(','));
            }
            expect('}');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            mPos++;
            if (peek() != ']') {
                do {
                    list.add(value());
                } while (next(','));
            }
            expect(']');
            return list;
        }
        if (c == '"') {
            return string();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (mText.startsWith(word, mPos)) {
                mPos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = mPos;
        // Numbers are scanned loosely: any run of these characters is taken, and Long.valueOf or
        // Double.valueOf then decides, so +1 reads as Double 1.0 although the JSON grammar forbids
        // a leading plus.
        while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
            mPos++;
        }
        String num = mText.substring(start, mPos);
        if (num.isEmpty()) {
            throw error();
        }
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        char c;
        while ((c = mText.charAt(mPos++)) != '"') {
            if (c == '\\') {
                c = mText.charAt(mPos++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
                    mPos += 4;
                } else {
                    int i = "bfnrt".indexOf(c);
                    // An escape letter outside bfnrt keeps the letter itself, so \x reads as x,
                    // while JSON allows only the escapes for quote, backslash, slash, b, f, n, r,
                    // t and u.
                    c = i >= 0 ? "\b\f\n\r\t".charAt(i) : c;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private void skip() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
            mPos++;
        }
    }

    private char peek() {
        skip();
        return mText.charAt(mPos);
    }

    private boolean next(char c) {
        if (peek() == c) {
            mPos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw error();
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + mPos);
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) value) {
                sb.append(sep);
                write(o, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }
}
