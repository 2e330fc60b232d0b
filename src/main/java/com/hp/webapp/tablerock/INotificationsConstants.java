package com.hp.webapp.tablerock;

/**
 * Marker interface of the Toolbox classes; every value is written where it is used.
 */
public interface INotificationsConstants {
}
