/*
 * Lets menu code tell section headers from entries and find each entry's activity.
 */
package com.soldatra.menu;

public interface Item {
    
    public boolean isSection();
    Class<?> getAttachedActivity();
}
