package com.renravio.singular.models;

public class Constants {
    public static final int kEncodingTypeBase62 = 1;
    /**
     * Because it is the default, Base64 never gets an explicit encoding_type entry in processed
     * data.
     */
    public static final int kEncodingTypeBase64 = 2;

    /**
     * Default encoding type when no explicit encoding is specified.
     */
    public static final int kEncodingTypeDefault = kEncodingTypeBase64;
}
