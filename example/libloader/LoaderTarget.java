// Example application class, not the launcher's: an application supplies its own
// libloader.LoaderTarget in lib/. This one greets each argument and lists the lib entries.
package libloader;

import java.net.URL;
import java.net.URLClassLoader;

public class LoaderTarget {
	public static void main(String[] args) {
		if (args.length == 0) {
			throw new IllegalArgumentException("Give at least one name.");
		}
		for (String arg : args) {
			System.out.println("Hello, " + arg);
		}
		for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
			System.out.println("lib entry: " + url);
		}
	}
}
