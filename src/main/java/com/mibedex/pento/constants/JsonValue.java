/*
 * Two host name strings, equal in value to the same-named JsonKey constants.
 */
package com.mibedex.pento.constants;

public class JsonValue {
    
    public static final String HOST_EDITORHOTPIN = "editorhotpin";
    public static final String HOST_RECOMMEND = "recommend";
}
