package com.obrotec.app.data;

/**
 * A user, which is also a message channel under the user's id. The password is only sent, on
 * log-in and register; the back end answers without it.
 */
public class UserDTO {

    /**
     * Field names are the JSON keys Gson reads and writes.
     */
    private String id;
    private String name;
    private String password;

    /**
     * No-argument constructor used when a JSON body is turned into this object.
     */
    public UserDTO() {

    }

    /**
     * pId is null for a user taken from the log-in form.
     */
    public UserDTO(String pId, String pName, String pPassword) {
        id = pId;
        name = pName;
        password = pPassword;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
