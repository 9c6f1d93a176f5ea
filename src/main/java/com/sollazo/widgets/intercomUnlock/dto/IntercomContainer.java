/*
 * Pairs an Intercom with a selection flag; if the constructor gets null for selected, it stores
 * false.
 */
package com.sollazo.widgets.intercomUnlock.dto;

import com.sollazo.dto.Intercom;

import javax.annotation.Nullable;

public class IntercomContainer {

    public boolean mSelected = false;
    public Intercom mIntercom;

    public IntercomContainer(Intercom intercom, @Nullable Boolean selected) {
        this.mIntercom = intercom;
        this.mSelected = selected != null ? selected : false;
    }

}
