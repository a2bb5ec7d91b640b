package com.ixdator.desktopclient;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The pop-up as the client starts it: its own JVM, seven arguments, the page shown until closed. */
public class NotificationWindowTest {

	@Test
	public void showsThePageUntilClosed() throws Exception {
		File page = File.createTempFile("notification", ".html");
		Files.write(page.toPath(), "<html><body><h1>Fire drill</h1></body></html>".getBytes());
		Process popUp = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + System.getProperty("user.home"),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), NotificationWindow.class.getName(),
				UUID.randomUUID().toString(), page.getAbsolutePath(), "TRUE", "TRUE", "FALSE", "FALSE", "FALSE").inheritIO().start();
		// A window that fails to open ends the process at once
		assertTrue(!popUp.waitFor(8, TimeUnit.SECONDS));
		popUp.destroy();
		page.delete();
	}
}
