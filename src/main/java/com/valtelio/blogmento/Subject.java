package com.valtelio.blogmento;

public class Subject extends ValueObject {
    public Subject() {
        //No op constructor
    }
    public Subject(int id, String title) {
        // Subjects carry no description, so it is set to empty.
        super(id, title, "");
    }
}
