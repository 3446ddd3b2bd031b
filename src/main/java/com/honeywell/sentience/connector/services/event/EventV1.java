/*
 * Plain data holder for one event: the ids and types of its creator, generator and target, the
 * target's context, a Body, extra key-value body properties, an event type and a creation time as
 * text. Every field starts null, and the setters store values exactly as given, with no checks or
 * defaults. NewEventMessageV1 carries an array of these events.
 */
package com.honeywell.sentience.connector.services.event;

public class EventV1
{
    private String Id;

    private String CreatorId;

    private String CreatorType;

    private String GeneratorId;

    private String GeneratorType;

    private String TargetId;

    private String TargetType;

    private String TargetContext;

    private Body Body;

    /**
     * Protected rather than private, so subclasses and classes in this package can reach the array
     * directly without the getter.
     */
    protected BodyProperty[] BodyProperties;

    private String EventType;

    private String CreatedTime;

    public String getId()
    {
        return this.Id;
    }

    public void setId(String Id)
    {
        this.Id = Id;
    }

    public String getCreatorId()
    {
        return this.CreatorId;
    }

    public void setCreatorId(String CreatorId)
    {
        this.CreatorId = CreatorId;
    }

    public String getCreatorType()
    {
        return this.CreatorType;
    }

    public void setCreatorType(String CreatorType)
    {
        this.CreatorType = CreatorType;
    }

    public String getGeneratorId()
    {
        return this.GeneratorId;
    }

    public void setGeneratorId(String GeneratorId)
    {
        this.GeneratorId = GeneratorId;
    }

    public String getGeneratorType()
    {
        return this.GeneratorType;
    }

    public void setGeneratorType(String GeneratorType)
    {
        this.GeneratorType = GeneratorType;
    }

    public String getTargetId()
    {
        return this.TargetId;
    }

    public void setTargetId(String TargetId)
    {
        this.TargetId = TargetId;
    }

    public String getTargetType()
    {
        return this.TargetType;
    }

    public void setTargetType(String TargetType)
    {
        this.TargetType = TargetType;
    }

    public String getTargetContext()
    {
        return this.TargetContext;
    }

    public void setTargetContext(String TargetContext)
    {
        this.TargetContext = TargetContext;
    }

    public Body getBody()
    {
        return this.Body;
    }

    public void setBody(Body Body)
    {
        this.Body = Body;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements show up in this
     * event.
     */
    public BodyProperty[] getBodyProperties()
    {
        return this.BodyProperties;
    }

    /**
     * Keeps the caller's array as is; null is accepted and later returned by the getter.
     */
    public void setBodyProperties(BodyProperty[] BodyProperties)
    {
        this.BodyProperties = BodyProperties;
    }

    public String getEventType()
    {
        return this.EventType;
    }

    public void setEventType(String EventType)
    {
        this.EventType = EventType;
    }

    /**
     * The time is whatever string was set; no format is checked here.
     */
    public String getCreatedTime()
    {
        return this.CreatedTime;
    }

    public void setCreatedTime(String CreatedTime)
    {
        this.CreatedTime = CreatedTime;
    }
}
