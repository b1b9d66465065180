/*
 * Normalizes one column value read from a query: Double, Long, Integer and Float become
 * BigDecimal, a Blob or array is turned back into an object with Serialize.deserialize, and any
 * other value, null included, is returned unchanged. A Blob read failure is logged and rethrown,
 * while an array that fails to deserialize falls back to the raw value.
 */
package com.calvono.db.or;

import com.calvono.db.log.DBLogger;
import com.calvono.foundation.util.Serialize;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.DatabaseMetaData;

/**
 * <p>类实现注意事项：</p> <p> 数值类型的查询结果统一映射为"java.math.BigDecimal"类型，
 * Blob 及字节数组类型的结果反序列化为对象。
 * </p>
 * 
 */
public class ORResultParser implements ORResultParserInterface {
	public void setMetaData(DatabaseMetaData meta) {
		this.meta = meta;
	}

	public DatabaseMetaData getMetaData() {
		return null;
	}

	DatabaseMetaData meta;

	/**
	 * 将数值类型转换为BigDecimal，Blob及字节数组反序列化，其他值原样返回。
	 * 
	 * @param value
	 * @return 转换后的值
	 */
	public Object parse(Object value) throws Exception {
		Object _value = null;
		if (value != null && value instanceof Double) {
			// valueOf goes through Double.toString, so 0.1 maps to BigDecimal 0.1 rather than its
			// long binary expansion.
			_value = BigDecimal.valueOf(((Double) value).doubleValue());
		} else if (value != null && value instanceof Long) {
			_value = new BigDecimal(((Long) value).longValue());
		}else if(value!=null&&value instanceof Integer){
			_value = new BigDecimal(((Integer) value).intValue());
		} else if (value != null && value instanceof Float) {
			_value = new BigDecimal(((Float) value).toString());
		} else if (value != null && value instanceof Blob) {
			try {
				Blob blob = (Blob) value;
				byte[] bb = new byte[(int) blob.length()];
				// JDBC Blob positions start at 1, so this reads the blob from its first byte.
				_value = Serialize.deserialize(blob.getBytes(1, bb.length));
			} catch (Exception e) {
				DBLogger.log(6, "" + e);
				throw e;
			}
		} else if (value != null && value.getClass().isArray()) {
			try {
				// A non-byte array fails this cast, and the catch below returns it unchanged.
				byte[] bb = (byte[]) value;
				_value = Serialize.deserialize(bb);
			} catch (Exception e) {
				// not a serialized object: the value itself
				DBLogger.log(6, "" + e);
				_value = value;
			}
		} else {
			_value = value;
		}
		return _value;
	}
}
