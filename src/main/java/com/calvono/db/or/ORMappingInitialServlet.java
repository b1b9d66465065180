/*
 * Servlet that, on any request, writes a short HTML page and then initializes the OR module from a
 * fixed config directory. init_aux points the shared static home and directory fields at the path
 * and loads DBConfig.xml from it. It then initializes system properties, turns off database and
 * file logging, and initializes and re-initializes the connection Manager. Failures are printed,
 * not thrown.
 */
package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.connection.DatabaseInfo;
import com.calvono.db.connection.Manager;
import com.calvono.foundation.domain.Config;
import com.calvono.foundation.domain.SysProperties;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class ORMappingInitialServlet extends HttpServlet {
	@SuppressWarnings("unused")
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		out.println("<br><h3>OR Mapping Initial Servlet</h3><br>");
		out.println("<br>");
		try {
			out.println("begin to initial the OR module ... ...<br>");
			this.init_aux("D:/ORMappingLib/config");
		} catch (Exception ex) {
			// Stack traces of exceptions that reach here are written into the response page.
			ex.printStackTrace(out);
		}
	}

	/**
	 * 初始化
	 * 输入 config 路径 "d:/ats/config"
	 */
	public static void init_aux(String pathName) {
		try {
			// !!!! 系统初始变量设置
			SysProperties.home = pathName;
			Config.Dir = pathName;
			DBConfig.home = pathName;
			DBConfig.DBConfigFile = pathName + "/DBConfig.xml";
			// Runs after the static paths are set and before SysProperties.init.
			DatabaseInfo.getDBConfig(DBConfig.DBConfigFile);
			SysProperties.init();
			DBConfig.LOG_DB = false;
			DBConfig.LOG_FILE = false;
			Manager.getInstance().initialize();			
			// Unlike ORMappingStartup.init_aux, this also calls reInitialize after initialize.
			Manager.getInstance().reInitialize();
			System.out.println("\n============ ORMappingStartup Running OK ! ==============\n");
		} catch (Exception e) {
			System.out.println("=======================   ! ! !   ========================");
			System.out.println("There are some errors occur in the OR servlet. \n\n");
			e.printStackTrace(System.out);
		}

	}
}
