/*
 * Header row for a menu that carries only an id and a description. It always reports being a
 * section and has no activity.
 */
package com.soldatra.menu;

public class SectionItem implements Item {

    private final int resId;
    private final String description;

    public SectionItem(int id, String description) {
        resId = id;
        this.description = description;
    }

    public int getResId() {
        return resId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public Class<?> getAttachedActivity() {
        return null;
    }
}
