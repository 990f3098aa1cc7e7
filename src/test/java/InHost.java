import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator's Headless host: the game's MIDlet is started once, and the
 * test class is loaded by the MIDlet's class loader, so it sees the running game and its resources.
 */
public class InHost extends BlockJUnit4ClassRunner {

	public InHost(Class<?> testClass) throws Exception {
		super(load(testClass));
	}

	private static synchronized Class<?> load(Class<?> testClass) throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == null) {
			System.setProperty("java.awt.headless", "true");
			String tests = new File(InHost.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			Headless.main(new String[] { "--appclasspath", tests, "GameMIDlet" });
		}
		MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		// the runner must find the annotation classes that it looks for, and the tests the host's bridge
		loader.disableClassPreporcessing(Test.class);
		loader.disableClassPreporcessing(Before.class);
		loader.disableClassPreporcessing(MIDletBridge.class);
		loader.disableClassPreporcessing(MIDletAccess.class);
		return Class.forName(testClass.getName(), true, loader);
	}
}
