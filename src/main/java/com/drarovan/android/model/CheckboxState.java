package com.drarovan.android.model;

/**
 * Checkbox state for a list row, keyed by an int id or a string id; each constructor sets only one
 * of the two ids.
 */
public class CheckboxState {

    private int position;
    private boolean state;
    private int int_id;

    public CheckboxState(int position, boolean state, int id) {
        this.position = position;
        this.state = state;
        this.int_id = id;
    }

    public CheckboxState(int position, boolean state, String string_id) {
        this.position = position;
        this.state = state;
        this.id = string_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;

    @Override
    public boolean equals(Object obj) {
        // Compares equal to a String that matches the id, ignoring case. A list's indexOf or contains
        // with a String calls the String's equals, so it does not find a state by id. Comparing with
        // a String when the id was never set throws.
        if (obj instanceof String) {
            String anotherString = (String) obj;
            return id.equalsIgnoreCase(anotherString);
        }
        // Any other argument falls back to identity.
        return super.equals(obj);
    }

    public int getInt_id() {
        return int_id;
    }

    public void setInt_id(int int_id) {
        this.int_id = int_id;
    }
}
