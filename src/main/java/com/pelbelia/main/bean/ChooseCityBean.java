/*
 * Holds one city name and its letter group, both fixed at construction.
 */
package com.pelbelia.main.bean;

/**
 * 城市和它的首字母分组
 */
public class ChooseCityBean {

    private final String mName;
    private final String mLetter;

    public ChooseCityBean(String name, String letter) {
        mName = name;
        mLetter = letter;
    }

    public String getName() {
        return mName;
    }

    public String getLetter() {
        return mLetter;
    }
}
