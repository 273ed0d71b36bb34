/*
 * Marker type for data objects that must be Java-serializable.
 */
package com.calvemex.common.base.entity;

import java.io.Serializable;

public interface Entity extends Serializable {
}
