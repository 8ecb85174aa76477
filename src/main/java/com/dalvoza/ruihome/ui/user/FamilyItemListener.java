/*
 * Receives row taps and delete requests from the family list by adapter position.
 */
package com.dalvoza.ruihome.ui.user;

public interface FamilyItemListener {
    void onItemClick(int position);
    void onItemDelete(int position);
}
