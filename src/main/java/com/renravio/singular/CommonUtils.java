package com.renravio.singular;

import android.util.Base64;
import android.util.Log;

import com.renravio.singular.models.Constants;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common utility functions for JSON conversion, Base64 operations, and Base62 operations
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    /**
     * Digit value is the index in this string ('0' is 0, 'A' is 10, 'a' is 36). All Base62
     * encoders and decoders here share it, so reordering it changes every encoded value.
     */
    private static final String BASE62_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final BigInteger BASE62_BASE = BigInteger.valueOf(62);

    /**
     * Converts a JSON string to a Map<String, String>
     *
     * @param jsonString The JSON string to convert
     * @return The parsed Map<String, String> or an empty map if parsing fails
     */
    public static Map<String, String> convertJsonStringToMap(String jsonString) {
        // Null, empty and unparseable input all return this same empty map, so callers cannot tell
        // them apart. Null is never returned.
        Map<String, String> result = new HashMap<>();
        
        if (jsonString == null || jsonString.isEmpty()) {
            Log.w(TAG, "convertJsonStringToMap: JSON string is null or empty");
            return result;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is flattened with toString: {"a":1,"b":{"c":2}} gives "1" and
                // "{\"c\":2}". A JSON null arrives as JSONObject.NULL and is stored as the text
                // "null".
                Object value = jsonObject.get(key);
                if (value != null) {
                    result.put(key, value.toString());
                }
            }
            
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "convertJsonStringToMap: JSON parsing failed", e);
            return result;
        }
    }

    /**
     * Converts a Map<String, String> to a JSON string
     *
     * @param dictionary The map to convert
     * @return The JSON string representation or an empty string if conversion fails
     */
    public static String convertMapToJsonString(Map<String, String> dictionary) {
        if (dictionary == null) {
            Log.w(TAG, "convertMapToJsonString: Map is null");
            return "";
        }
        
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : dictionary.entrySet()) {
                // Entries with a null key or value are left out of the JSON rather than written as
                // null.
                if (entry.getKey() != null && entry.getValue() != null) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "convertMapToJsonString: JSON creation failed", e);
            return "";
        }
    }

    /**
     * Base64 URL-safe encoding using android.util.Base64.
     *
     * @param input The string to encode
     * @return The UTF-8 encoding of the input string as a URL-safe Base64-encoded string
     */
    public static String encodeBase64URLSafe(String input) {
        if (input == null) {
            Log.w(TAG, "encodeBase64URLSafe: Input string is null");
            return "";
        }
        
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP keeps the output on one line.
        // Padding is kept, so "hi" becomes "aGk=".
        return Base64.encodeToString(
                input.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP
        );
    }

    /**
     * Base64 URL-safe decoding using android.util.Base64.
     *
     * @param input The Base64 URL-safe string to decode
     * @return The UTF-8 decoding of the UTF-8 Base64-encoded string as a string, or empty string if decoding fails
     */
    public static String decodeBase64URLSafe(String input) {
        if (input == null) {
            Log.w(TAG, "decodeBase64URLSafe: Input string is null");
            return "";
        }
        
        try {
            // The URL_SAFE flag must match the encoder's alphabet. Malformed input throws
            // IllegalArgumentException, which maps to "".
            byte[] decodedBytes = Base64.decode(input, Base64.URL_SAFE);
            return new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "decodeBase64URLSafe: Invalid base64 string", e);
            return "";
        }
    }

    /**
     * Encodes a string to Base62 format for URL-safe encoding.
     *
     * @param input The string to encode
     * @return The Base62 encoded string, or empty string if encoding fails
     */
    public static String encodeBase62(String input) {
        if (input == null) {
            Log.w(TAG, "encodeBase62: Input string is null");
            return "";
        }
        
        if (input.isEmpty()) {
            return "";
        }
        
        try {
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            return encodeBase62(bytes);
        } catch (Exception e) {
            Log.e(TAG, "encodeBase62: Encoding failed", e);
            return "";
        }
    }

    /** 
     * Encodes bytes to Base62
     */
    public static String encodeBase62(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        
        try {
            // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a first byte of
            // 0x80 or more still gives a positive value.
            BigInteger value = new BigInteger(1, data);
            
            // Leading zero bytes do not change the value, so {0x00, 0x41} and {0x41} both encode
            // to "13" (0x41 = 65 = 1*62 + 3).
            if (value.equals(BigInteger.ZERO)) {
                return "0";
            }
            
            StringBuilder result = new StringBuilder();
            
            // Division yields digits least significant first, so each is inserted at the front.
            // For 65: remainder 3, then quotient 1, giving "13".
            while (value.compareTo(BigInteger.ZERO) > 0) {
                BigInteger[] divmod = value.divideAndRemainder(BASE62_BASE);
                value = divmod[0];
                result.insert(0, BASE62_ALPHABET.charAt(divmod[1].intValue()));
            }
            
            return result.toString();
        } catch (Exception e) {
            Log.e(TAG, "encodeBase62: Encoding failed", e);
            return "";
        }
    }

    /**
     * Decodes a Base62 string to the original string.
     *
     * @param input The Base62 string to decode
     * @return The original string, or empty string if decoding fails
     */
    public static String decodeBase62(String input) {
        if (input == null) {
            Log.w(TAG, "decodeBase62: Input string is null");
            return "";
        }
        
        if (input.isEmpty()) {
            return "";
        }
        
        try {
            byte[] bytes = decodeBase62ToBytes(input);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decodeBase62: Decoding failed", e);
            return "";
        }
    }

    /**
     * Helper to decode Base62 string to byte array
     */
    public static byte[] decodeBase62ToBytes(String str) {
        if (str == null || str.isEmpty()) {
            return new byte[0];
        }
        
        try {
            // The first pass validates every character, so one invalid character anywhere returns
            // an empty array before any arithmetic.
            for (char c : str.toCharArray()) {
                if (BASE62_ALPHABET.indexOf(c) == -1) {
                    Log.e(TAG, "decodeBase62: Invalid Base62 character: " + c);
                    return new byte[0];
                }
            }
            
            BigInteger value = BigInteger.ZERO;
            for (char c : str.toCharArray()) {
                value = value.multiply(BASE62_BASE);
                value = value.add(BigInteger.valueOf(BASE62_ALPHABET.indexOf(c)));
            }
            
            // toByteArray is two's complement and prepends 0x00 when the top bit is set. For
            // example, 200 gives {0x00, 0xC8}.
            byte[] bytes = value.toByteArray();
            
            // Drop the sign byte that BigInteger may prepend
            if (bytes.length > 0 && bytes[0] == 0) {
                // Only one byte is dropped, so leading zero bytes of the encoded data are not
                // restored. "0" decodes to an empty array.
                byte[] newBytes = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, newBytes, 0, newBytes.length);
                return newBytes;
            }
            
            return bytes;
        } catch (Exception e) {
            Log.e(TAG, "decodeBase62ToBytes: Decoding failed", e);
            return new byte[0];
        }
    }

    /**
     * Validates if a string contains only valid Base62 characters.
     * @param input The string to validate
     * @return true if valid Base62, false otherwise
     */
    public static boolean isValidBase62(String input) {
        if (input == null || input.isEmpty()) {
            // Null and empty count as valid, matching the decoders, which return empty output for
            // them.
            return true;
        }
        
        for (char c : input.toCharArray()) {
            if (BASE62_ALPHABET.indexOf(c) == -1) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Encodes a long integer to Base62 format.
     * @param value The long value to encode
     * @return The Base62 encoded string
     */
    public static String encodeBase62Long(long value) {
        if (value == 0) {
            return "0";
        }
        
        StringBuilder result = new StringBuilder();
        boolean negative = value < 0;
        value = Math.abs(value);
        
        while (value > 0) {
            // Value is positive here, so the remainder is 0..61. For example, 3843 = 61*62 + 61
            // encodes to "zz".
            int remainder = (int) (value % 62);
            result.insert(0, BASE62_ALPHABET.charAt(remainder));
            value /= 62;
        }
        
        if (negative) {
            result.insert(0, "-");
        }
        
        return result.toString();
    }

    /**
     * Decodes a Base62 string to a long integer.
     * @param input The Base62 string to decode
     * @return The long value, or 0 if decoding fails
     */
    public static long decodeBase62Long(String input) {
        if (input == null || input.isEmpty()) {
            return 0;
        }
        
        try {
            boolean negative = input.startsWith("-");
            String numberString = negative ? input.substring(1) : input;
            
            long result = 0;
            for (char c : numberString.toCharArray()) {
                int index = BASE62_ALPHABET.indexOf(c);
                if (index == -1) {
                    Log.e(TAG, "decodeBase62Long: Invalid Base62 character: " + c);
                    return 0;
                }
                result = result * 62 + index;
            }
            
            return negative ? -result : result;
        } catch (Exception e) {
            Log.e(TAG, "decodeBase62Long: Decoding failed", e);
            return 0;
        }
    }

    /**
     * Decodes string based on encoding type (Base62 or Base64)
     * 
     * @param input The string to decode
     * @param encodingType 1 for Base62, 2 for Base64URL-safe (default)
     * @return The decoded string
     */
    public static String decodeString(String input, int encodingType) {
        // Any value other than 1, including 0 or out-of-range numbers, selects Base64 URL-safe.
        if (encodingType == Constants.kEncodingTypeBase62) {
            return decodeBase62(input);
        } else {
            // Default to Base64URL-safe encoding (encodingType == 2)
            return decodeBase64URLSafe(input);
        }
    }

    /**
     * Encodes string based on encoding type (Base62 or Base64)
     * 
     * @param input The string to encode
     * @param encodingType 1 for Base62, 2 for Base64URL-safe (default)
     * @return The encoded string
     */
    public static String encodeString(String input, int encodingType) {
        // Any value other than 1 selects Base64 URL-safe, mirroring decodeString.
        if (encodingType == Constants.kEncodingTypeBase62) {
            return encodeBase62(input);
        } else {
            // Default to Base64URL-safe encoding (encodingType == 2)
            return encodeBase64URLSafe(input);
        }
    }

}
