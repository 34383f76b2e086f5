/*
 * Result status plus a list of notes, held in the field data.
 */
package com.velronor.tour.bean;

import java.util.List;

public class NoteResult extends Result {

	private static final long serialVersionUID = 1L;

	public List<Note> data;
}
