package com.talralix.edu.im.face;

/**
 * One cell of a face page: the drawable it shows and the text code it stands for in a message
 * (empty for the delete cell and the blank cells).
 */
public class EmotionBean {

	/**
	 * A drawable resource id; 0 marks a blank cell.
	 */
	private int id;
	private String character;

	public EmotionBean(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
