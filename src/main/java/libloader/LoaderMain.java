/*
 * Starts the application by taking its folder from where this class was loaded, putting every
 * entry of that folder's lib directory on a new class loader, and calling main of
 * libloader.LoaderTarget through reflection with the same arguments. Failures locating the folder
 * or scanning lib only show a warning and the launch goes on, while failure to find the target
 * class or method ends it.
 */
package libloader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

public class LoaderMain {
	public static void main(String[] args) {
		Locale.setDefault(Locale.ENGLISH);
		File baseDir = new File(".");
		try {
			// The code source location is the jar or class directory, and its parent becomes the
			// application folder, so app/bin/x.jar gives app/bin.
			URI jarUri = LoaderMain.class.getProtectionDomain().getCodeSource().getLocation().toURI();
			baseDir = new File(jarUri).getParentFile();
			File libDir = new File(baseDir, "lib");
			File parentLibDir = new File(baseDir.getParentFile(), "lib");
			// Fall back to the parent folder when only it has a lib folder
			if (!libDir.isDirectory() && parentLibDir.isDirectory()) {
				baseDir = baseDir.getParentFile();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unable to locate the application folder.\nThe launch will continue but might result in more errors.\nReason: " + ex.getMessage(), "libloader", JOptionPane.WARNING_MESSAGE);
		}
		List<URL> urls = new ArrayList<>();
		try {
			File libDir = new File(baseDir, "lib");
			if (libDir.isDirectory()) {
				// Every entry, subfolders included, becomes a URL with no filtering, and a null
				// result makes the loop throw into the catch below.
				File[] files = libDir.listFiles();
				for (File file : files) {
					urls.add(file.toURI().toURL());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unable to scan lib folder.\nThe launch will continue but might result in more errors.\nReason: " + ex.getMessage(), "libloader", JOptionPane.WARNING_MESSAGE);
		}
		Method targetMethod;
		try {
			// With parent delegation, classes visible to this class's own loader are found there
			// before the lib entries.
			URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), LoaderMain.class.getClassLoader());
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> targetClass = loader.loadClass("libloader.LoaderTarget");
			targetMethod = targetClass.getMethod("main", new Class[] { String[].class });
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unable to locate the launcher class.\nReason: " + ex.getMessage(), "libloader", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			targetMethod.invoke(null, new Object[] { args });
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
			// The wrapped cause is what the target's main threw, and only its message is shown.
			JOptionPane.showMessageDialog(null, ex.getCause().getMessage(), "libloader", JOptionPane.WARNING_MESSAGE);
		} catch (IllegalAccessException | IllegalArgumentException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "There was an error launching the application:\n" + ex.getMessage(), "libloader", JOptionPane.WARNING_MESSAGE);
		}
	}
}
