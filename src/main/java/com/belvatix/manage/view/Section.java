/*
 * Holds only the title a section's header row shows; SectionedAdapter.getItem turns a null title
 * into an empty string.
 */
package com.belvatix.manage.view;

/**
 * One section of a SectionedAdapter: the title its header row shows.
 */
public class Section {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
