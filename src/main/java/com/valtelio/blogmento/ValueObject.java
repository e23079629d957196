package com.valtelio.blogmento;

/**
 * What every stored thing has: an id, a title and a description. A new object's id is -1, which
 * tells the DAO to insert it rather than update it.
 */
public class ValueObject {
    private int itsId = -1;
    private String itsTitle = "";
    private String itsDescription = "";

    public ValueObject() {
        // No op
    }

    public ValueObject(int id, String title, String description) {
        itsId = id;
        itsTitle = title;
        itsDescription = description;
    }

    public int getId() {
        return itsId;
    }
    public void setId(int id) {
        itsId = id;
    }
    public String getTitle() {
        return itsTitle;
    }
    public void setTitle(String title) {
        itsTitle = title;
    }
    public String getDescription() {
        return itsDescription;
    }
    public void setDescription(String description) {
        itsDescription = description;
    }
}
