/*
 * Prepares passthrough key/value data for sending by encoding selected values, and reverses that
 * encoding on received data. getProcessedData encodes the values of encodedKeys with encodingType
 * through CommonUtils, then adds metadata naming those keys and any non-default type. The static
 * getters read that metadata back, and decodePassthroughParams decodes with the instance's own
 * keys and type. Each constructor copies its inputs.
 */
package com.renravio.singular.models;

import android.util.Log;

import com.renravio.singular.CommonUtils;
import com.renravio.singular.SingularClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SingularPassthroughParams {
    public static final String TAG = "SingularPassthrough";
    
    public static final String ENCODED_KEYS_METADATA_KEY = "_encoded_keys";
    
    public static final String ENCODING_TYPE_KEY = "encoding_type";
    
    private Map<String, String> data;
    private Set<String> encodedKeys;
    private int encodingType;
    private int defaultEncodingType;

    public SingularPassthroughParams(Map<String, String> data) {
        // By default every key is encoded with the default encoding type
        Set<String> allKeys = new HashSet<>();
        if (data != null) {
            for (String key : data.keySet()) {
                allKeys.add(key);
            }
        }
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
        this.encodedKeys = new HashSet<>(allKeys);
        this.encodingType = Constants.kEncodingTypeDefault;
        this.defaultEncodingType = Constants.kEncodingTypeDefault;
    }

    /**
     * Keys in encodedKeys need not exist in data; they are skipped when encoding but still listed
     * in the metadata.
     */
    public SingularPassthroughParams(Map<String, String> data, Set<String> encodedKeys) {
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
        this.encodedKeys = encodedKeys != null ? new HashSet<>(encodedKeys) : new HashSet<>();
        this.encodingType = Constants.kEncodingTypeDefault;
        this.defaultEncodingType = Constants.kEncodingTypeDefault;
    }

    public SingularPassthroughParams(Map<String, String> data, Set<String> encodedKeys, int encodingType) {
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
        this.encodedKeys = encodedKeys != null ? new HashSet<>(encodedKeys) : new HashSet<>();
        this.encodingType = encodingType;
        this.defaultEncodingType = Constants.kEncodingTypeDefault;
    }

    public Map<String, String> getProcessedData() {
        if (data == null) return null;

        Map<String, String> result = new HashMap<>(data);

        for (String key : encodedKeys) {
            String value = result.get(key);
            if (value != null) {
                // A null result from encodeString leaves the original value in place, so a value
                // may go out unencoded while still listed as encoded.
                String encoded = CommonUtils.encodeString(value, encodingType);
                if (encoded != null) {
                    result.put(key, encoded);
                }
            }
        }

        // The JSON array is built from a HashSet, so key order is not fixed: keys a and b may give
        // ["a","b"] or ["b","a"].
        if (!encodedKeys.isEmpty()) {
            JSONArray keysArray = new JSONArray();
            for (String key : encodedKeys) {
                keysArray.put(key);
            }
            String encodedKeysString = keysArray.toString();
            result.put(ENCODED_KEYS_METADATA_KEY, encodedKeysString);
        }

        // Add encoding type metadata if non-default
        if (encodingType != Constants.kEncodingTypeDefault) {
            // The default is kEncodingTypeBase64 (2), so for example type 1 writes "encoding_type"
            // = "1". Readers fall back to their own default when the entry is absent.
            result.put(ENCODING_TYPE_KEY, String.valueOf(encodingType));
        }

        return result;
    }
    
    /**
     * Decoding uses this instance's encodingType and encodedKeys, not the metadata inside data,
     * and leaves both metadata entries in the result. To undo a non-default getProcessedData,
     * build the instance from getEncodingTypeFromData and getEncodedKeysFromData.
     */
    public Map<String, String> decodePassthroughParams() {
        if (data == null) return null;
        
        Map<String, String> result = new HashMap<>(data);
        
        for (String key : encodedKeys) {
            String value = result.get(key);
            if (value != null) {
                String decoded = CommonUtils.decodeString(value, encodingType);
                if (decoded != null) {
                    result.put(key, decoded);
                }
            }
        }

        return result;
    }

    public void setDefaultEncodingType(int encodingType) { this.defaultEncodingType = encodingType; }

    public static int getEncodingTypeFromData(Map<String, String> data, int defaultEncodingType) {
        if (data == null) return defaultEncodingType;
        
        String encodingTypeString = data.get(ENCODING_TYPE_KEY);
        if (encodingTypeString == null || encodingTypeString.isEmpty()) {
            return defaultEncodingType;
        }
        
        // Integer.parseInt throws NumberFormatException for a non-numeric value such as "abc";
        // only null or empty falls back to the default.
        return Integer.parseInt(encodingTypeString);
    }
    
    public static Set<String> getEncodedKeysFromData(Map<String, String> data) {
        if (data == null) return new HashSet<>();
        
        String encodedKeysString = data.get(ENCODED_KEYS_METADATA_KEY);
        if (encodedKeysString == null || encodedKeysString.isEmpty()) {
            return new HashSet<>();
        }
        
        try {
            JSONArray keysArray = new JSONArray(encodedKeysString);
            Set<String> encodedKeys = new HashSet<>();
            for (int i = 0; i < keysArray.length(); i++) {
                encodedKeys.add(keysArray.getString(i));
            }
            
            // Merge with default encoded keys from SingularClient
            Set<String> defaultEncodedKeys = SingularClient.getInstance().getDefaultEncodedKeys();
            Set<String> result = new HashSet<>(encodedKeys);
            result.addAll(defaultEncodedKeys);
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing encoded keys: " + encodedKeysString, e);
            return new HashSet<>();
        }
    }

    public boolean isValid() {
        // Every constructor replaces a null map with an empty one, so this is true for any
        // instance.
        return data != null;
    }

    /**
     * Both getters return the internal collections, so changes made through them affect later
     * encoding and decoding.
     */
    public Map<String, String> getData() { return data; }
    public Set<String> getEncodedKeys() { return encodedKeys; }
}
