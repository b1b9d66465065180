/*
 * Holds one log record as strings (level, times, session, user, IP, module, method, message, table
 * name) plus an optional throwable, and renders it as text. Setters, reset and validate swap null
 * or empty values for the "***" placeholder, and both text builders leave out any header field
 * still holding that placeholder. The six labels are looked up once, when the class loads.
 * getMethod and getDBMsg cut long text to 100 and 510 characters.
 */
package com.calvono.db.log;

import java.sql.Timestamp;

public class DBLoggerInfo  {
	String logLevel;
    String logTime;
    String logTimeSave;
    String sessionId; 
    String userId; 
    String userIp; 
    String module; 
    String method; 
    String msg;
    String tableName;
    /**
     * Each label is resolved once through ErrorMessage by key, so the header text depends on what
     * that lookup returns at class load.
     */
    static String SESSION_LABEL=ErrorMessage.getMessage("FLOG_MSG2");     
    static String USER_LABEL=ErrorMessage.getMessage("FLOG_MSG3");
    static String IP_LABEL=ErrorMessage.getMessage("FLOG_MSG4");
    static String MODULE_LABEL=ErrorMessage.getMessage("FLOG_MSG5"); 
    static String METHOD_LABEL=ErrorMessage.getMessage("FLOG_MSG6"); 
    static String MESSAGE_LABEL=ErrorMessage.getMessage("FLOG_MSG7"); 
    
    Throwable throwable;
    
	/**
	 * reset puts "***" in six fields but leaves logLevel and logTimeSave null; logTime becomes the
	 * current time in Timestamp text form, e.g. "2000-01-01 12:00:00.0".
	 */
	public DBLoggerInfo(){
		reset();
		logTime=(new Timestamp(System.currentTimeMillis())).toString();
	}
	
	/**
	 * Every argument goes through its setter, so null or empty input becomes a placeholder;
	 * logTimeSave, tableName and throwable stay null.
	 */
	public DBLoggerInfo(String _logLevel, String _logTime, String _sessionId,
    String _userId, String _userIp, String _module, String _method,
 	String _msg){
		setLogLevel(_logLevel);
		setLogTime(_logTime);
		setSessionId(_sessionId);
		setUserId(_userId);
		setUserIp(_userIp);
		setModule(_module);
		setMethod(_method);
		setMsg(_msg);
	}


  /**
   * sets logLevel
   */
  public void setLogLevel(String _logLevel) {
  	// An empty level becomes "0" rather than "***", so DBLogger's Integer.parseInt yields 0 and
  	// the record lands in the debug branch.
  	logLevel=(_logLevel==null
  	||_logLevel.length()<1)?"0":_logLevel;	    	
  }
  
  /**
   * sets logTime
   */
  public void setLogTime(String _logTime) {
  	logTime=(_logTime==null
  	||_logTime.length()<1)?"***":_logTime;	    	
  }
  
  
  /**
   * sets logTimeSave
   */
  public void setLogTimeSave(String _logTime) {
  	logTimeSave=(_logTime==null
  	||_logTime.length()<1)?"***":_logTime;	    	
  }
  
  /**
   * sets sessionId
   */
  public void setSessionId(String _sessionId) {
  	sessionId=(_sessionId==null
  	||_sessionId.length()<1)?"***":_sessionId;	    	
  }
  
  /**
   * sets userId
   */
  public void setUserId(String _userId) {
  	userId=(_userId==null
  	||_userId.length()<1)?"***":_userId;	    	
  }
  
  /**
   * sets userIp
   */
  public void setUserIp(String _userIp) {
  	userIp=(_userIp==null
  	||_userIp.length()<1)?"***":_userIp;	    	
  }
   /**
   * sets module
   */
  public void setModule(String _module) {
  	module=(_module==null
  	||_module.length()<1)?"***":_module;	    	
  }
   /**
   * sets method
   */
  public void setMethod(String _method) {
  	method=(_method==null 
  	||_method.length()<1)?"***":_method;	    	  		
  }
    
  /**
   * sets msg
   */
  public void setMsg(String _msg) {  		
  	// Unlike the other setters, an empty message is kept; only null becomes "***".
  	msg=_msg==null?"***":_msg;
  	
  }

  /**
   * returns log level
   */
  public String getLogLevel() {
    return this.logLevel;
  }

/**
   * returns logTime
   */
  public String getLogTime() {
    return this.logTime;
  }


/**
   * returns logTimeSave
   */
  public String getLogTimeSave() {
    return this.logTimeSave;
  }
  /**
   * returns sessionId
   */
  public String getSessionId() {
    return this.sessionId;
  }
  
  /**
   * returns userId
   */
  public String getUserId() {
    return this.userId;
  }
  
  /**
   * returns userIp
   */
  public String getUserIp() {
    return this.userIp;
  }
  /**
   * returns module
   */
  public String getModule() {
    return this.module;
  }
  
  /**
   * returns method, cut to at most 100 characters
   */
  public String getMethod() {
	if (method==null) return "";
	// For example, a 150-character name returns its first 100 characters; null returns an empty
	// string.
	if (method.length()>100) return method.substring(0,100); else return method;
  }
 
   /**
   * returns msg
   */
 public String getMsg() {
    return this.msg;
  }
  
  public String getDBMsg(){
  	// Needs msg to be non-null, which both constructors and setMsg ensure; a 600-character message
  	// yields its first 510 characters.
  	if (msg.length()>510) return msg.substring(0,510); else return msg;  	
  }
  
  /**
   * Leaves logLevel, logTime, logTimeSave, tableName and throwable unchanged.
   */
  public void reset(){
  	String s="***";
  	sessionId=s;
  	userId=s;
  	userIp=s;
  	module=s;
  	method=s;
  	msg=s;
  }
  
  /**
   * Unlike setLogLevel, an empty level becomes "***" here, and an empty message is replaced too.
   */
  public void validate(){
  	
  	if (logLevel==null||logLevel.length()<1)
  		logLevel="***";
  	if (logTime==null||logTime.length()<1)
  		logTime="***";
  	if (sessionId==null||sessionId.length()<1)
  		sessionId="***";
  	if (userId==null||userId.length()<1)
  		userId="***";
  	if (userIp==null||userIp.length()<1)
  		userIp="***";
  	if (module==null||module.length()<1)
  		module="***";
  	if (method==null||method.length()<1)
  		method="***";
  	
  	if (msg==null||msg.length()<1)
  		msg="***";
  }
  
  /**
   * Returns the message alone, without any header fields.
   */
  public String toConsoleFormatData(){
   return msg.toString();
  }

  /**
   * Each present field adds a segment, and a session id of "0" counts as absent; with all fields
   * set the result reads "[S=a][U=b][I=c][M=d][Me=e]\n[Msg] text". The message label line is
   * always appended, whatever the header holds.
   */
  public String toFileFormatData(){
   StringBuffer sb=new StringBuffer();
   
   
   if (getSessionId()!=null&&
      getSessionId().length()>0
      &&!getSessionId().equals("***")&&!getSessionId().equals("0"))
   {
      sb.append("["+SESSION_LABEL+"=");
      sb.append(getSessionId());
   }   
   if (getUserId()!=null&&getUserId().length()>0
      &&!getUserId().equals("***"))
      {
      sb.append("]["+USER_LABEL+"=");
      sb.append(getUserId());
      }
   if (getUserIp()!=null&&
       getUserIp().length()>0
       &&!getUserIp().equals("***"))
      {
      sb.append("]["+IP_LABEL+"=");
      sb.append(getUserIp());
      }
   if (getModule()!=null&&getModule().length()>0
   &&!getModule().equals("***"))
      {
      sb.append("]["+MODULE_LABEL+"=");
      sb.append(getModule());
      }
  if (getMethod()!=null&&getMethod().length()>0
  &&!getMethod().equals("***"))
      {
      sb.append("]["+METHOD_LABEL+"=");
      sb.append(getMethod());
      }
  sb.append("]\n["+MESSAGE_LABEL+"] ");
  
  sb.append(getMsg());
  return sb.toString();
  } 
  /**
   * Writes to standard output; logTimeSave, tableName and throwable are not shown.
   */
  public void print(){
  	System.out.println("logLevel :"+logLevel);
  	System.out.println("logTime  :"+logTime);
  	System.out.println("sessionId:"+sessionId);
  	System.out.println("userId   :"+userId);
  	System.out.println("userIp   :"+userIp);
  	System.out.println("module   :"+module);
  	System.out.println("method   :"+method);  	
  	System.out.println("msg      :"+msg);  	    
  }
  
  /**
   * Same header rules as toFileFormatData, but the message separator depends on header length: a
   * 9-character header such as "[S=1][U=2" gets "][Msg] " on the same line, while a header of 5
   * characters or fewer, e.g. empty, gets no separator, leaving the bare message.
   */
  public String toString(){
  	StringBuffer sb=new StringBuffer();
    if (
    	
       getSessionId()!=null&&getSessionId().length()>0
       &&!getSessionId().equals("***")
       &&!getSessionId().equals("0"))
       {
       sb.append("["+SESSION_LABEL+"=");
       sb.append(getSessionId());
       }
    if (getUserId()!=null&&getUserId().length()>0
       &&!getUserId().equals("***"))
       {
       sb.append("]["+USER_LABEL+"=");
       sb.append(getUserId());
       }
    if (getUserIp()!=null&&
        getUserIp().length()>0
        &&!getUserIp().equals("***"))
       {
       sb.append("]["+IP_LABEL+"=");
       sb.append(getUserIp());
       }
    if (getModule()!=null&&getModule().length()>0
    &&!getModule().equals("***"))
       {
       sb.append("]["+MODULE_LABEL+"=");
       sb.append(getModule());
       }
   if (getMethod()!=null&&getMethod().length()>0
   &&!getMethod().equals("***"))
       {
       sb.append("]["+METHOD_LABEL+"=");
       sb.append(getMethod());
       }
   // long headers put the message on its own line
   if(sb.length()>40) sb.append("]\n["+MESSAGE_LABEL+"] ");
   else
   if(sb.length()>5) sb.append("]["+MESSAGE_LABEL+"] ");
   
   sb.append(getMsg());
   return sb.toString();  	
  }
 public void setTableName(String table){
 	tableName = table;
 }
 
 public String getTableName(){
  return tableName;
 }

 public void setThrowable(Throwable t){
 	throwable = t;
 }
 
 public Throwable getThrowable(){
	return throwable; 	
 }
}
