/*
 * Login response carrying the user, a count fCount and that user's Favorite entries.
 */
package com.velronor.tour.bean;

import java.util.List;

public class LoginResult extends Result {

	private static final long serialVersionUID = 1L;
	public User user;
	public int fCount;
	public List<Favorite> stores;
}
