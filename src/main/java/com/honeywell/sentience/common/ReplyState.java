package com.honeywell.sentience.common;

import java.util.UUID;

/**
 * <p>
 * Generate State Reply based on MessageId
 * </p>
 * 
 */
public class ReplyState
{

    private UUID MessageId;

    public UUID getMessageId()
    {
        return MessageId;
    }

    /**
     * Stores the id of the message being answered; there is no setter, so it never changes.
     */
    public ReplyState(UUID MessageId)
    {

        this.MessageId = MessageId;
    }

}
