/*
 * Builder that presets the command name "GETTENANTINFO". Callers must still add a non-empty
 * request id and package name, because the inherited build validates both.
 */
package com.honeywell.tools.honeywelloiprovidercontract.models;

public class GetTenantInfoRequest extends ServiceRequest {
    private GetTenantInfoRequest(Init<?> init) {
        super(init);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final class Builder extends Init<Builder> {
        public Builder() {
            super("GETTENANTINFO");
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
