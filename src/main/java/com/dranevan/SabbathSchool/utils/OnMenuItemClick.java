/*
 * Marks a method as the click handler for the menu item id in value; runtime retention lets
 * MenuBinder find it.
 */
package com.dranevan.SabbathSchool.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMenuItemClick
{
    int value();
}
