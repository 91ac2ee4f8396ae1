package com.salesforce.android.service.common.ui.internal.messaging;

/**
 * A feed row that belongs to a group of consecutive rows of its kind. Only the last row of a group
 * shows the group's decoration (avatar, time).
 */
public interface GroupableView {

    /** Shows the decoration: this row ends its group. */
    void showGroupDecoration();

    /** Hides the decoration: another row of the group follows. */
    void hideGroupDecoration();
}
