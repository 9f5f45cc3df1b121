/*
 * User type whose username is always stored lower-cased; a null name throws in the constructor.
 */
package com.norlabex.weishuo.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * robot user  
 *
 */
public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username.toLowerCase());
	}
}
