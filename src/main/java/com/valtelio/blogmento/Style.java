package com.valtelio.blogmento;

/**
 * Carries only the inherited id, title and description.
 */
public class Style extends ValueObject {
    public Style() {
    }

    public Style(int id, String title, String description) {
        super(id, title, description);
    }
}
