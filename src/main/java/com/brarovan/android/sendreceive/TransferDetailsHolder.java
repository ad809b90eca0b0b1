/*
 * Mutable holder for a name, a note and a list of string tags; each starts empty rather than null.
 */
package com.brarovan.android.sendreceive;

import java.util.ArrayList;
import java.util.List;

public class TransferDetailsHolder {
    private String name = "";
    private String note = "";
    private List<String> tags = new ArrayList<String>();

    public TransferDetailsHolder() {
        this.name = "";
        this.note = "";
        this.tags = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list itself, so later changes by the caller show through getTags, and
     * null can be stored.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<String> getTags() {
        return this.tags;
    }

}
