package com.anythink.core.api;

/**
 * An error as the SDK reports it: a code and a description.
 */
public class AdError {
    public final String code;
    public final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
