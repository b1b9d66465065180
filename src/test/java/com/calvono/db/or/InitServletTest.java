/*
 * Starts an embedded Jetty server that serves ORMappingInitialServlet and requests it once over
 * HTTP. It then checks the page text, the home directory set on both DBConfig and SysProperties,
 * and the licence message printed while the servlet initialises. The @After method rebuilds the
 * Test manager because that initialisation changes the shared static configuration.
 */
package com.calvono.db.or;

import static org.junit.Assert.*;

import com.calvono.db.connection.DBConfig;
import com.calvono.foundation.domain.SysProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

/** The init servlet hosted by a servlet container (Jetty). */
public class InitServletTest {

	@After
	public void restore() throws Exception {
		TestSetup.manager("Test");
	}

	@Test
	public void getAnswersThePageAndRunsTheInitialization() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getURI.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/ormapping");
		context.addServlet(ORMappingInitialServlet.class.getName(), "/ORMappingInitialServlet");
		server.setHandler(context);
		server.start();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		String page;
		try {
			System.setOut(new PrintStream(buf, true));
			URL url = new URL("http", "127.0.0.1", server.getURI().getPort(), "/ormapping/ORMappingInitialServlet");
			InputStream in = url.openStream();
			page = new String(in.readAllBytes());
			in.close();
		} finally {
			// Output is restored and the server is stopped even if the request fails.
			System.setOut(out);
			server.stop();
		}
		assertTrue(page.contains("OR Mapping Initial Servlet"));
		assertTrue(page.contains("begin to initial the OR module"));
		assertEquals("D:/ORMappingLib/config", DBConfig.home);
		assertEquals("D:/ORMappingLib/config", SysProperties.home);
		assertTrue(buf.toString().contains("The licence is not valid"));
	}
}
