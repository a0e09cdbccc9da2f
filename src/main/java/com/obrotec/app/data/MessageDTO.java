/*
 * Holds one chat message: its text, sender id and display name, target, and a timestamp, with a
 * getter and setter for each. Equality and hashing cover all five fields, which lets list code
 * skip a message that is already present when the same one arrives again.
 */
package com.obrotec.app.data;

import com.obrotec.app.Utils;

public class MessageDTO {

    private String message;
    private String sender;
    private String senderDisplayName;
    private String target;
    private long timestamp;

    /**
     * Leaves the strings null and the timestamp zero until they are set.
     */
    public MessageDTO() {

    }

    public MessageDTO(String pMessage, String pSender, String pSenderDisplayName, String pTarget, long pTimestamp) {
        message = pMessage;
        sender = pSender;
        senderDisplayName = pSenderDisplayName;
        target = pTarget;
        timestamp = pTimestamp;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String pTarget) {
        this.target = pTarget;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String pMessage) {
        this.message = pMessage;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String pSender) {
        this.sender = pSender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long pTimestamp) {
        this.timestamp = pTimestamp;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String pSenderDisplayName) {
        this.senderDisplayName = pSenderDisplayName;
    }

    @Override
    public boolean equals(Object pO) {
        if (this == pO) return true;
        if (pO == null || getClass() != pO.getClass()) return false;
        MessageDTO that = (MessageDTO) pO;
        // The long comparison runs first, so messages with different timestamps are rejected
        // before any string checks.
        return timestamp == that.timestamp &&
                Utils.equals(message, that.message) &&
                Utils.equals(sender, that.sender) &&
                Utils.equals(target, that.target) &&
                Utils.equals(senderDisplayName, that.senderDisplayName);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so two equal messages always produce the
        // same hash.
        return Utils.hash(message, sender, target, senderDisplayName, timestamp);
    }
}
