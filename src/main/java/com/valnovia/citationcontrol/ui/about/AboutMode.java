/*
 * Selects which Xiaowei text AboutActivity shows.
 */
package com.valnovia.citationcontrol.ui.about;

/**
 * What AboutActivity tells of the Xiaowei assistant: all about it, or how to bind a new speaker.
 */
public enum AboutMode {
    XIAOWEI_ALL,
    XIAOWEI_UNBINDED
}
