/*
 * Immutable selectable menu entry holding an id, title, integer parameter and the activity class
 * it opens. It never reports itself as a section, so menu code can treat it as navigable.
 */
package com.soldatra.menu;

public class MenuItem implements Item {

    public final int resId;
    public final String title;
    public final int param;
    public final Class<?> attachedActivity;

    /**
     * The activity class is kept exactly as given.
     */
    public MenuItem(int resId, String title, int param, Class<?> attachedActivity) {
        this.resId = resId;
        this.title = title;
        this.param = param;
        this.attachedActivity = attachedActivity;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public int getParam() {
        return param;
    }
    
    @Override
    public Class<?> getAttachedActivity() {
        return attachedActivity;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
