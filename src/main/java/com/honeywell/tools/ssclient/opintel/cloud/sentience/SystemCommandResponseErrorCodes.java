/*
 * Named negative integer codes for system command responses, each read through getValue.
 */
package com.honeywell.tools.ssclient.opintel.cloud.sentience;

enum SystemCommandResponseErrorCodes
{
    EINVAL(-22),
    ENOTSUP(-134);

    private int value;

    SystemCommandResponseErrorCodes(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
