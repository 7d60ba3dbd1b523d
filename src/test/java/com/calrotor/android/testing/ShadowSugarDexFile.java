/*
 * Replaces DexFile under Robolectric: both constructors do nothing, so no dex is opened, and
 * entries() returns class names found by scanning the compiled-classes directory. That directory
 * is found from the classpath URL of WolleyApplication's class file. The walk then covers
 * com/calrotor/android recursively and turns each .class file into a dotted name. If the classes
 * sit in a jar, listFiles gives null and the enumeration is empty.
 */
package com.calrotor.android.testing;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * Sugar lists its tables through DexFile, whose natives Robolectric lacks: this lists the app's
 * compiled classes instead.
 */
@Implements(DexFile.class)
public class ShadowSugarDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected void __constructor__(File file) {
	}

	@Implementation
	protected Enumeration<String> entries() {
		List<String> names = new ArrayList<String>();
		String app = "com/calrotor/android/application/WolleyApplication.class";
		URL url = getClass().getClassLoader().getResource(app);
		// Example: /x/test-classes/com/calrotor/android/application/WolleyApplication.class minus
		// the 56-character resource path leaves /x/test-classes/ as the root.
		File root = new File(url.getPath().substring(0, url.getPath().length() - app.length()));
		collect(new File(root, "com/calrotor/android"), "com.calrotor.android", names);
		return Collections.enumeration(names);
	}

	private static void collect(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			// Inner classes keep their $ names, e.g. Foo$1.class gives com.calrotor.android.Foo$1;
			// replace removes every ".class" in the name, not just the suffix.
			if (f.isDirectory()) collect(f, pkg + "." + f.getName(), names);
			else if (f.getName().endsWith(".class")) names.add(pkg + "." + f.getName().replace(".class", ""));
		}
	}
}
