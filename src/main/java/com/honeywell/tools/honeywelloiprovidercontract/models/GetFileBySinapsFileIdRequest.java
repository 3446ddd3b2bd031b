/*
 * Builder for a request whose command name is fixed to "GETFILEBYSINAPSFILEID". Its build is
 * inherited from ServiceRequest.Init and returns a plain ServiceRequest.
 */
package com.honeywell.tools.honeywelloiprovidercontract.models;

public class GetFileBySinapsFileIdRequest extends ServiceRequest {

    private GetFileBySinapsFileIdRequest(Init<?> init) {
        super(init);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final class Builder extends Init<Builder> {
        public Builder() {
            super("GETFILEBYSINAPSFILEID");
        }

        /**
         * Uses the given id both as the request id and as the SINAPSFILEID parameter. An empty or
         * null id leaves the parameter out, and validate then rejects the empty request id at
         * build time.
         */
        public final Builder addParameter(String sinapsID) {
            requestId = sinapsID;
            super.addParameter("SINAPSFILEID", sinapsID);
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
