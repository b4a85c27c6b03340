/*
 * Gives a tab's title and int icons for its selected and unselected states.
 */
package com.wellavan.dhcloud.module.main.bean;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
