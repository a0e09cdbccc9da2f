/*
 * Pairs an id with a content string, set through either constructor or the setters; the
 * no-argument constructor leaves both null.
 */
package com.obrotec.app.data;

public class StaticContentDTO {
    private String id;

    private String content;

    public StaticContentDTO() {

    }

    public StaticContentDTO(String pId, String pContent) {
        id = pId;
        content = pContent;
    }

    public String getId() {
        return id;
    }

    public void setId(String pId) {
        id = pId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String pContent) {
        content = pContent;
    }
}
