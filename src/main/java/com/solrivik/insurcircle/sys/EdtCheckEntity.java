/*
 * Holds one process-wide integer counter in a public static field, with static accessors.
 */
package com.solrivik.insurcircle.sys;

public class EdtCheckEntity {
    public static int checkNum = 0;

	public static int getCheckNum() {
		return checkNum;
	}

	public static void setCheckNum(int checkNum) {
		EdtCheckEntity.checkNum = checkNum;
	}

}
