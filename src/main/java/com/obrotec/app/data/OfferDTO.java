package com.obrotec.app.data;

import java.util.List;

/**
 * An offer; its images and thumbnail are Base64 text (Utils.getStringFromBitmap). Offer lists
 * carry the thumbnail only, the offer's details all its images.
 */
public class OfferDTO {

    /**
     * Gson maps JSON keys to these field names, so renaming a field changes what is sent and read.
     */
    private String id;
    private String title;
    private String description;
    /**
     * Milliseconds since the epoch, as Utils.formatDateTime reads it.
     */
    private long timestamp;
    private String thumbnail;
    /**
     * Null when the JSON has no images, as in offers lists.
     */
    private List<String> images;

    /**
     * No-argument constructor used when a JSON body is turned into this object.
     */
    public OfferDTO() {

    }

    public OfferDTO(String pId, String pTitle, String pDescription, long pTimestamp, String pThumbnail, List<String> pImages) {
        id = pId;
        title = pTitle;
        description = pDescription;
        timestamp = pTimestamp;
        thumbnail = pThumbnail;
        // Stores the list as it is passed, without copying it.
        images = pImages;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<String> getImages() {
        return images;
    }
}
