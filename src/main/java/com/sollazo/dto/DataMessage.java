package com.sollazo.dto;

/**
 * A push data message. Gson fills alias and action from the message's flat data; the payload
 * arrives as a JSON string of its own and is set after parsing. A message without an alias (an
 * action only) keeps the empty alias, which matches no alias case.
 */
public class DataMessage {
    private String alias = "";
    private String action;
    private DataMessagePayload payload;

    public String getAlias() { return alias; }
    public DataMessage setAlias(String alias) { this.alias = alias; return this; }

    public String getAction() { return action; }
    public DataMessage setAction(String action) { this.action = action; return this; }

    public DataMessagePayload getPayload() { return payload; }
    public DataMessage setPayload(DataMessagePayload payload) { this.payload = payload; return this; }
}
