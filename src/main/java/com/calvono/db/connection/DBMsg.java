/*
 * Holds the texts of connection and transaction error messages as constants, each looked up by key
 * through ErrorMessage.getMessage.
 */
package com.calvono.db.connection;

import com.calvono.db.log.ErrorMessage;

public  interface DBMsg{

/**
 * Each lookup runs once, when the interface is first initialized, so these strings keep the text
 * returned at that moment.
 */
public static final String TRANS_NOT_INIT  = ErrorMessage.getMessage("DBMsg_TRANS_NOT_INIT");
public static final String TRANS_NOT_STARTED  = ErrorMessage.getMessage("DBMsg_TRANS_NOT_STARTED");
public static final String INVALID_SESSION  =  ErrorMessage.getMessage("DBMsg_INVALID_SESSION");
public static final String TRANS_FULL  =  ErrorMessage.getMessage("DBMsg_TRANS_FULL");
public static final String CONN_FAILS  =  ErrorMessage.getMessage("DBMsg_CONN_FAILS");
public static final String DS_NOT_FOUND  =  ErrorMessage.getMessage("DBMsg_DS_NOT_FOUND");
}
