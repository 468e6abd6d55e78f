/*
 * Serializable class entity with a fixed serialVersionUID, so serialized instances stay
 * compatible.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * 班级
 */
public class Class implements Serializable {
	private static final long serialVersionUID = -4061374384672713021L;
}
