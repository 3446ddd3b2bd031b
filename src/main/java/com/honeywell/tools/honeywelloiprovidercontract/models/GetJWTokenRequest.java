/*
 * Builder that presets the command name "GETJWTOKEN". Callers must still add a non-empty request
 * id and package name, because the inherited build validates both.
 */
package com.honeywell.tools.honeywelloiprovidercontract.models;

public class GetJWTokenRequest extends ServiceRequest {
    private GetJWTokenRequest(Init<?> init) {
        super(init);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final class Builder extends Init<Builder> {
        public Builder() {
            super("GETJWTOKEN");
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
