/*
 * Pins CommonUtils' text codecs (base62 for strings and longs, URL-safe base64, JSON-to-map) and
 * SingularPassthroughParams, which adds the key list and encoding type that its static readers
 * recover.
 */
package com.renravio.singular;

import static org.junit.Assert.*;

import com.renravio.singular.models.SingularPassthroughParams;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void base62KnownValuesRoundTripsAndInvalidInput() {
        // 'A' is 65, and 65 = 1·62 + 3 gives "13". Likewise 3843 = 61·62 + 61 gives "zz", so 'z'
        // is digit 61, the highest.
        assertEquals("13", CommonUtils.encodeBase62("A"));
        assertEquals("A", CommonUtils.decodeBase62("13"));
        assertEquals("héllo wörld", CommonUtils.decodeBase62(CommonUtils.encodeBase62("héllo wörld")));
        assertEquals("\u00ff", CommonUtils.decodeBase62(CommonUtils.encodeBase62("\u00ff")));
        assertEquals("zz", CommonUtils.encodeBase62Long(3843));
        assertEquals(-987654321987L, CommonUtils.decodeBase62Long(CommonUtils.encodeBase62Long(-987654321987L)));
        // Characters outside the alphabet give an empty string or 0 rather than an exception.
        assertEquals("", CommonUtils.decodeBase62("ab+c"));
        assertEquals(0, CommonUtils.decodeBase62Long("a-b"));
        assertFalse(CommonUtils.isValidBase62("a_b"));
    }

    @Test
    public void base64IsUrlSafeAndRoundTrips() {
        String encoded = CommonUtils.encodeBase64URLSafe("??>>");
        // '-' where standard base64 has '+' shows the URL-safe alphabet; the padding is kept.
        assertEquals("Pz8-Pg==", encoded);
        assertEquals("??>>", CommonUtils.decodeString(encoded, 2));
        // Three bytes fill four characters with no padding, and '_' stands where standard base64
        // has '/'.
        assertEquals("Pz8_", CommonUtils.encodeString("??\u003f", 2));
        assertEquals("", CommonUtils.decodeBase64URLSafe("@@@"));
    }

    @Test
    public void jsonAndMapConvert() {
        // Values become strings: 1 turns into "1" and the nested object into its JSON text. Input
        // that is not JSON gives an empty map.
        assertEquals(Map.of("a", "1", "b", "{\"c\":2}"), CommonUtils.convertJsonStringToMap("{\"a\":1,\"b\":{\"c\":2}}"));
        assertTrue(CommonUtils.convertJsonStringToMap("not json").isEmpty());
        assertEquals(Map.of("k", "v"), CommonUtils.convertJsonStringToMap(CommonUtils.convertMapToJsonString(Map.of("k", "v"))));
    }

    @Test
    public void passthroughParamsEncodeListedKeysAndDecodeBack() {
        SingularPassthroughParams base62 = new SingularPassthroughParams(Map.of("ref", "friend", "room", "r1"), Set.of("ref"), 1);
        Map<String, String> processed = base62.getProcessedData();
        // Only the listed key is encoded. The processed map gains the key list as JSON array text
        // and encoding_type "1".
        assertEquals(Map.of("ref", CommonUtils.encodeBase62("friend"), "room", "r1", "_encoded_keys", "[\"ref\"]", "encoding_type", "1"), processed);
        Set<String> keys = SingularPassthroughParams.getEncodedKeysFromData(processed);
        int type = SingularPassthroughParams.getEncodingTypeFromData(processed, 2);
        assertEquals("friend", new SingularPassthroughParams(processed, keys, type).decodePassthroughParams().get("ref"));

        Map<String, String> base64 = new SingularPassthroughParams(Map.of("ref", "friend")).getProcessedData();
        // With no type given, the value is base64 and no encoding_type entry is added.
        assertEquals(Map.of("ref", "ZnJpZW5k", "_encoded_keys", "[\"ref\"]"), base64);
    }
}
