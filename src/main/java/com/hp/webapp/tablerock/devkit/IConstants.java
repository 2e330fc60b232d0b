package com.hp.webapp.tablerock.devkit;

/**
 * Marker interface; every value is written where it is used.
 */
public interface IConstants {
}
