/*
 * Maps each model name reported by a speaker to the drawable shown in lists; several models share
 * one family picture.
 */
package com.valnovia.citationcontrol.helper;

import com.valnovia.citationcontrol.R;

/**
 * The speaker models, named as the speakers report them. Each carries the picture of its family.
 */
public enum DeviceModel {
    cit_one(R.drawable.cit_one),
    /**
     * Shares cit_one's picture, just as cit_radiance and cit_surround below share cit_adapt's.
     */
    cit_100(R.drawable.cit_one),
    cit_tower(R.drawable.cit_tower),
    cit_bar(R.drawable.cit_bar),
    cit_300(R.drawable.cit_300),
    cit_500(R.drawable.cit_500),
    cit_multibeam(R.drawable.cit_multibeam),
    cit_adapt(R.drawable.cit_adapt),
    cit_radiance(R.drawable.cit_adapt),
    cit_surround(R.drawable.cit_adapt),
    cit_oasis(R.drawable.cit_oasis);

    private final int mImageResource;

    DeviceModel(int imageResource) {
        mImageResource = imageResource;
    }

    public int getImageResource() {
        return mImageResource;
    }
}
