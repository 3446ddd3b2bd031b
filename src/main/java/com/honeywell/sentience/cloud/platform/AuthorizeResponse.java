package com.honeywell.sentience.cloud.platform;

/**
 * Built only through Fail and Success, because every setter is private. Each factory sets all four
 * fields, so none is left over from another state.
 */
public class AuthorizeResponse {
    private String errorMessage;
    private FailureType failureType;
    private String identityJwt;
    private boolean isSuccessful;

    /**
     * Error message in case of failure.
     * @return AuthorizeResponse error message.
     */
    public String getErrorMessage() { return errorMessage; }
    private void setErrorMessage(String value) { this.errorMessage = value; }

    /**
     * Type of failure.
     * @return AuthorizeResponse failure Type.
     */
    public FailureType getFailureType() { return failureType; }
    private void setFailureType(FailureType value) { failureType = value; }

    /**
     * Identity JWT token.(e.g. json web token).
     * @return AuthorizeResponse Identity JWT token.
     */
    public String getIdentityJwt() { return identityJwt; }
    private void setIdentityJwt(String value) { identityJwt = value; }

    /**
     * IS success or failure.
     * @return Returns success if true else returns failure.
     */
    public boolean getIsSuccessful() { return isSuccessful; }
    private void setSuccessful(boolean value) { isSuccessful = value; }

    /**
     * respond with failure for Authorize Response.
     * @param failureType Failure Type.
     * @param errorMessage Error Message.
     * @return AuthorizeResponse is successful flag as false.
     */
    public static AuthorizeResponse Fail(FailureType failureType, String errorMessage) {
        // A failure never carries a token. identityJwt is null and isSuccessful is false, whatever
        // failureType is passed.
        AuthorizeResponse authorizeResponse = new AuthorizeResponse();
        authorizeResponse.setFailureType(failureType);
        authorizeResponse.setErrorMessage(errorMessage);
        authorizeResponse.setIdentityJwt(null);
        authorizeResponse.setSuccessful(false);

        return authorizeResponse;
    }

    /**
     * respond with success for Authorize Response.
     * @param jwtToken Identity JWT token.
     * @return AuthorizeResponse is successful flag as true.
     */
    public static AuthorizeResponse Success(String jwtToken) {
        // Success always sets FailureType.NONE and a null error message. The token is stored as
        // given, so a null or empty jwtToken still reports success, and callers must check it.
        AuthorizeResponse authorizeResponse = new AuthorizeResponse();
        authorizeResponse.setFailureType(FailureType.NONE);
        authorizeResponse.setErrorMessage(null);
        authorizeResponse.setIdentityJwt(jwtToken);
        authorizeResponse.setSuccessful(true);

        return authorizeResponse;
    }
}
