package com.dalvoza.ruihome.ui.main;

/**
 * Tab item giving the tab layout a title and the selected and unselected icon resources.
 */
public final class TabEntity implements com.flyco.tablayout.listener.CustomTabEntity {

    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    /**
     * getTabTitle, getTabSelectedIcon and getTabUnselectedIcon return the title, selected icon and unselected icon in that order.
     */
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
