/*
 * Carries a query request: a target object name, an optional purpose label, criteria, binding
 * values, a distinct flag and optional select columns. The criteria can be a Vector of condition
 * strings built up by addCreteria, or any serializable object passed to setCreteria. The name and
 * purpose setters turn null into an empty string. The two-argument constructor does not, so
 * getObjectName can return null after it.
 */
package com.calvono.db.or;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>Description: A java bean object wrapper class </p>
 *
 * Creteria 属性，可以是由一个条件字符串组成的Vector对象，也可放置其他可序列化的对象。
 */
public class ORContext
        implements Serializable {

    public final String getObjectName() {
        return _className;
    }

    public final void setObjectName(String dataName) {
        _className = dataName == null ? "" : dataName;
    }

    public final Serializable getCreteria() {
        return _creteria;
    }

    public final java.util.Vector getBinding() {
        return _binding;
    }

    public final void setCreteria(java.io.Serializable data) {
        _creteria = data;
    }

    public final void addCreteria(String condition) {
        if (_creteria == null) {
            _creteria = new Vector();
        }
        // If the criteria were set to a Serializable that is not a Vector, the condition is
        // dropped silently.
        if (!(_creteria instanceof Vector)) {
            return;
        }
        ((Vector) _creteria).add(condition);
    }

    public final void setBinding(java.util.Vector v) {
        _binding = v;
    } 

    public final void addBinding(Object value) {
        // Values are appended in call order to the Vector, which starts empty.
        _binding.add(value);
    }

    public final void setDistinct(boolean arg) {
        _distinct = arg;
    }

    public final boolean selectDistinct() {
        return _distinct;
    }

    private String _className = "";
    private Serializable _creteria;
    private Vector _binding = new Vector();
    private boolean _distinct = false;

    public final String getPurpose() {
        return _purpose;
    }

    public final void setPurpose(String purpose) {
        _purpose = purpose == null ? "" : purpose;
    }

    private String _purpose = "";

    public ORContext() {
        _className = "";
        _creteria = null;
    }

    public ORContext(String objName, Vector creteria) {
        _className = objName;
        _creteria = creteria;
    }

    public ORContext(String objName, String purpose, Vector creteria) {
        _className = objName == null ? "" : objName;
        _purpose = purpose == null ? "" : purpose;
        _creteria = creteria;
    }

    /**
     * Each field starts on a new line with the same prefix. The purpose is shown only when
     * non-empty, and the criteria only when non-null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String lineSep = "\n[ORContext] ";
        sb.append(lineSep+"Object Name = "+getObjectName());
        if (getPurpose() !=null && getPurpose().length() >0)
              sb.append(lineSep+"Purpose  = "+getPurpose());
        if (_creteria != null)
               sb.append(lineSep+"Creteria = "+_creteria.toString());
        return sb.toString();
    }
    private  String[] _columns =null;

    public String[] getSelectColumns() {
        return _columns;
    }

    public void setSelectColumns(String[] _columns) {
        // Also makes sure the criteria are non-null, so a later addCreteria appends to this new
        // empty Vector.
        if (_creteria == null)
            _creteria = new Vector();
        this._columns = _columns;
    }
}
