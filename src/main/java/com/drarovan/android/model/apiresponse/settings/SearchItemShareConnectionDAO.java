package com.drarovan.android.model.apiresponse.settings;

/**
 * One row of a searchable list: the shown name, its index in the full list and an optional id.
 */
public class SearchItemShareConnectionDAO {

    private String name;
    /**
     * An index into the full, unfiltered list, so a row picked from filtered results still maps
     * back to its original entry.
     */
    private int position;
    private String id;

    public SearchItemShareConnectionDAO(String name, int position, String id) {
        this.name = name;
        this.position = position;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }
}
