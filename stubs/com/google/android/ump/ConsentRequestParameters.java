// Stand-in for the consent SDK's ConsentRequestParameters (a plain stand-in, not the real library).
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
