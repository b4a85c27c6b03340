/*
 * Immutable CustomTabEntity: the title and the selected and unselected icon values given to the
 * constructor are returned unchanged by the three tab getters.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * A bottom tab of the home shell: its title and the icons for the selected and unselected state.
 */
public class TabEntity implements CustomTabEntity {

    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
