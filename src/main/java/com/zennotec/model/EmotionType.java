/*
 * Five int emotion codes, 0 through 4, and no other members.
 */
package com.zennotec.model;

public final class EmotionType {
	public static final int happy = 0;
	public static final int laugh = 1;
	public static final int love = 2;
	public static final int sad = 3;
	public static final int surprise = 4;
}
