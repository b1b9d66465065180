/*
 * Command-line entry that initializes the OR module. main reads name=value arguments and takes
 * ConfigRootPath as the config directory. It passes that path to init_aux, which sets the shared
 * static path fields and loads DBConfig.xml. init_aux then initializes properties, disables
 * logging and initializes the Manager once.
 */
package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.connection.DatabaseInfo;
import com.calvono.db.connection.Manager;
import com.calvono.foundation.domain.Config;
import com.calvono.foundation.domain.SysProperties;

/**
 * <p>初始入口</p> 
 * <p>
 * 启动参数格式: ConfigRootPath=配置路径
 * </p> 
 * <b>= 启动实现方式 =</b><p>
 * public static void init_aux(String pathName) ： 通过此方法来调用初始化
 * </p>
 */
public class ORMappingStartup {

	/**
	 * 初始化
	 * 输入 config 路径 ("d:/ats/config")
	 */
	public static void main(String args[]) {
		String configPathName = "";
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String temp = args[i];
				System.out.println("from OR Mapping ------------> " + temp);
				// Arguments without '=' are echoed and ignored. With no ConfigRootPath, init_aux
				// receives "" and the config file becomes "/DBConfig.xml".
				int local = temp.indexOf("=");
				if (local != -1) {
					String pName = temp.substring(0, local);
					String pValue = temp.substring(local + 1);
					System.out.println(i + ":" + pName + "," + pValue + ".");
					if (pName.equals("ConfigRootPath")) {
						configPathName = pValue;
						// A backslash is searched first and a slash only if there is none.
						// "d:/ats/config" gives Config.Dir "d:/ats/", but init_aux later sets
						// Config.Dir to the full path.
						int tempLocal = pValue.lastIndexOf("\\");
						if (tempLocal == -1)
							tempLocal = pValue.lastIndexOf("/");
						if (tempLocal != -1)
							Config.Dir = pValue.substring(0, tempLocal + 1);
					}
				}
			}
		}
		ORMappingStartup.init_aux(configPathName);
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
			DatabaseInfo.getDBConfig(DBConfig.DBConfigFile);
			SysProperties.init();
			DBConfig.LOG_DB = false;
			DBConfig.LOG_FILE = false;
			Manager.getInstance().initialize();
			System.out.println("\n============ ORMappingStartup Running OK ! ==============\n");
		} catch (Exception e) {
			System.out.println("=======================   ! ! !   ========================");
			System.out.println("There are some errors occur in the OR servlet. \n\n");
			// The error is printed to standard output and not rethrown, so main returns normally.
			e.printStackTrace(System.out);
		}

	}

}
