/*
 * Tests the launcher by running it in a separate headless JVM and checking what it prints, with
 * stdout and stderr merged. Each run builds a jar in app/ that holds only LoaderMain and can
 * compile the example target into a lib folder under the temporary root. The tests cover argument
 * passing, lib subfolders as class path entries, the fallback to the parent lib/ folder, and
 * failures that end in a HeadlessException.
 */
package libloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoaderMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Compiles the example into exampleDir (none when null), puts the launcher jar into app/, runs
	// it headless with args and returns what it printed.
	private String launch(String exampleDir, String... args) throws Exception {
		if (exampleDir != null) {
			// The source path is relative, so the tests must run from the project root.
			ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", new File(tmp.getRoot(), exampleDir).getPath(), "example/libloader/LoaderTarget.java");
		}
		File jar = new File(tmp.getRoot(), "app/libloader.jar");
		jar.getParentFile().mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "libloader.LoaderMain");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry("libloader/LoaderMain.class"));
			// Takes LoaderMain from the build output, so the main classes must already be
			// compiled.
			out.write(Files.readAllBytes(Paths.get("target/classes/libloader/LoaderMain.class")));
		}
		// Uses the test's own Java runtime. Headless mode makes any dialog throw HeadlessException
		// instead of opening a window.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-jar", jar.getPath()));
		command.addAll(List.of(args));
		// readAllBytes returns only once the process closes its output, so this waits for the
		// launcher to finish.
		return new String(new ProcessBuilder(command).redirectErrorStream(true).start().getInputStream().readAllBytes());
	}

	@Test
	public void launchRunsTargetWithArgumentsAndLibEntries() throws Exception {
		tmp.newFolder("app", "lib", "extra");
		String out = launch("app/lib/example", "Ada", "Bob");
		// Directory URLs end in "/", so app/lib/extra appears as ".../app/lib/extra/".
		String lib = "lib entry: " + tmp.getRoot().toURI() + "app/lib/";
		assertTrue(out, out.contains("Hello, Ada\nHello, Bob\n"));
		assertTrue(out, out.contains(lib + "example/") && out.contains(lib + "extra/"));
	}

	@Test
	public void parentLibUsedOnlyWhenLauncherFolderHasNone() throws Exception {
		String parentLib = "lib entry: " + tmp.getRoot().toURI() + "lib/";
		String out = launch("lib/example", "Ada");
		assertTrue(out, out.contains("Hello, Ada") && out.contains(parentLib + "example/"));
		// The root lib/example from the first run still exists here, so this checks that app/lib
		// takes precedence over it.
		out = launch("app/lib/example", "Ada");
		assertTrue(out, out.contains("app/lib/example/"));
		assertFalse(out, out.contains(parentLib));
	}

	@Test
	public void failuresReachTheDialog() throws Exception {
		tmp.newFolder("app", "lib");
		// No target is compiled, so loading libloader.LoaderTarget fails.
		String out = launch(null);
		assertTrue(out, out.contains("java.lang.ClassNotFoundException: libloader.LoaderTarget") && out.contains("java.awt.HeadlessException"));
		out = launch("app/lib/example");
		int cause = out.indexOf("Caused by: java.lang.IllegalArgumentException: Give at least one name.");
		assertTrue(out, cause >= 0 && cause < out.indexOf("java.awt.HeadlessException"));
	}
}
