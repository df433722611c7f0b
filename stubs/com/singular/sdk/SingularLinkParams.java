package com.singular.sdk;

/** Stand-in for the Singular SDK's resolved link: the passthrough text that it carried. */
public class SingularLinkParams {
    private final String passthrough;

    SingularLinkParams(String passthrough) {
        this.passthrough = passthrough;
    }

    public String getPassthrough() {
        return passthrough;
    }
}
