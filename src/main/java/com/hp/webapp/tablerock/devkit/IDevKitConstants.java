package com.hp.webapp.tablerock.devkit;

/**
 * Marker interface of the devkit classes; every value is written where it is used.
 */
public interface IDevKitConstants {
}
