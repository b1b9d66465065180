/*
 * Maps one database column to a bean property. It holds the column name, the getter and setter
 * names, and the setter type. It also holds flags for key, updatable, auto-increment and
 * concurrency control. The three constructors fill different subsets of these fields. Apart from
 * the auto-increment flag, which has its own setter, each getter only returns what the constructor
 * stored.
 */
package com.calvono.db.or;

public final class ORColumn {
	private String _colName;
	private String _colGetter;
	private String _colCCGetter;
	private String _colSetter;
	/**
	 * Stays false unless the second constructor sets it, and that constructor does so only for
	 * non-key columns.
	 */
	private boolean _colCheckConcurrency =false;
	/**
	 * Set only by the third constructor, which takes the type and value together; the other
	 * constructors leave both null.
	 */
	private Class _colSetParmType;
	private Object _colSetParm;
	private boolean _colIsKey;
	/**
	 * No constructor sets this; only setAutoIncrement changes it from false.
	 */
	private boolean AutoIncrement=false;

	public boolean isAutoIncrement() {
		return AutoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		AutoIncrement = autoIncrement;
	}

	private boolean _colIsUpdatable;
	private boolean _colIsControlColumn = false;
	private Class _colSetType;

	public ORColumn(String colName, boolean colIsKey, boolean colIsUpdatable,
			String colGetter, String colSetter, Class colSetType) {
		_colName = colName;
		_colGetter = colGetter;
		_colSetter = colSetter;
		_colSetType = colSetType;
		_colSetParmType = null;
		_colSetParm = null;
		_colIsKey = colIsKey;
		_colIsUpdatable = colIsUpdatable;
	}

	public ORColumn(String colName, boolean colIsKey, boolean colIsUpdatable,
			String colGetter, String colSetter, Class colSetType,
			boolean colCheckConcurrency, String colCCGetter,
			boolean colIsControlColumn) {
		_colName = colName;
		_colGetter = colGetter;
		_colSetter = colSetter;
		_colSetType = colSetType;
		_colSetParmType = null;
		_colSetParm = null;
		_colIsKey = colIsKey;
		_colIsUpdatable = colIsUpdatable;

		// 主键列不参与并发控制
		if (!colIsKey) {
			_colCheckConcurrency = colCheckConcurrency;
			// The concurrency getter name is kept only when checking is on, so getCCGetter returns
			// null otherwise.
			if (colCheckConcurrency)
				_colCCGetter = colCCGetter;
			_colIsControlColumn = colIsControlColumn;
			// A control column is forced to be non-updatable whatever was passed. For example,
			// key=false, updatable=true, control=true gives isUpdatable() false. For a key column
			// the control flag is ignored and updatable stays as passed.
			if (colIsControlColumn)
				_colIsUpdatable = false;
		}
	}

	public ORColumn(String colName, boolean colIsKey, boolean colIsUpdatable,
			String colGetter, String colSetter, Class colSetType,
			Class colSetParmType, Object colSetParm) {
		_colName = colName;
		_colGetter = colGetter;
		_colSetter = colSetter;
		_colSetType = colSetType;
		_colSetParmType = colSetParmType;       //数据字段的类型
		_colSetParm = colSetParm;               //数据字段的值
		_colIsKey = colIsKey;
		_colIsUpdatable = colIsUpdatable;
	}

	/** 返回这个列的数据库字段名 */
	public final String getColumn() {
		return _colName;
	}

	/** 返回字段的Getter函数 */
	public final String getGetter() {
		return _colGetter;
	}

	/** 返回字段在使用concurrency control时Getter函数 */
	public final String getCCGetter() {
		return _colCCGetter;
	}

	/** 返回字段的Setter函数 */
	public final String getSetter() {
		return _colSetter;
	}

	/** 判断这个字段是否数据库主键 */
	public final boolean isKey() {
		return _colIsKey;
	}

	/** 判断这个字段可否修改 */
	public final boolean isUpdatable() {
		return _colIsUpdatable;
	}

	/** 判断这个字段是否用于并发操作控制 */
	public final boolean isControlColumn() {
		return _colIsControlColumn;
	}

	/** 判断这个字段在记录并发操作时是否需要记录操作 */
	public final boolean checkConcurrency() {
		return _colCheckConcurrency;
	}

	/** 返回字段Setter属性的数据类型 */
	public final Class getSetType() {
		return _colSetType;
	}

	/** 返回对象Setter函数属性去掉Java数据类型的包装的数据类型 */
	public final Class getSetParmType() {
		return _colSetParmType;
	}

	/** 返回对象Setter函数参数值 */
	public final Object getSetParm() {
		return _colSetParm;
	}
}
