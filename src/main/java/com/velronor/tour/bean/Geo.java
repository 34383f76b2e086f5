/*
 * Serializable coordinate pair. The boxed Doubles let either value stay null when it is not set.
 */
package com.velronor.tour.bean;

import java.io.Serializable;

public class Geo implements Serializable {

	private static final long serialVersionUID = 1L;

	public Double latitude;
	public Double longitude;
}
