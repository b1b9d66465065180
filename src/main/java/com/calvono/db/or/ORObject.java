package com.calvono.db.or;

import java.io.Serializable;

/**
 * <p>
 * 自定义的PO(POJO)需要继承此接口,这样才能被ORMpper解析。
 * 在数据库字段为blob类型数据，PO的此类型属性（PO）应继承Serializable，
 * </p>
 * 
 */
public interface ORObject extends Serializable, java.lang.Cloneable {
	/**
	 * 用此字段代表true
	 */
	public static final String CDTrue = "Y";

	/**
	 * 用此字段代表false
	 */
	public static final String CDFalse = "N";
}
