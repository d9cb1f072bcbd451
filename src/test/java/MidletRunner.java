import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs each test as MicroEmulator runs the program: on its headless default device, with the app
 * properties of the JAD and memory record stores, the test class loaded through a MIDletClassLoader
 * of its own, so that the program's resource calls find the project's resources and each test
 * starts with fresh statics. That loader drops annotations, so JUnit reads them from the class as
 * given and runs the loaded class's method of the same name. No @Before or @After.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {

    private static Common emulator;

    public MidletRunner(Class<?> test) throws Exception {
        super(test);
    }

    protected Object createTest() throws Exception {
        // The test instance comes from the class this runner's loader gave, not the one JUnit
        // holds, so its statics start fresh for each test.
        return load(getTestClass().getJavaClass()).newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    // The method JUnit holds belongs to the class it was given, so it is looked up
                    // again by name on the loaded class. Test methods must be public and take no
                    // arguments.
                    test.getClass().getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    // Unwrapped so that JUnit sees the assertion error or exception the test
                    // itself threw.
                    throw e.getCause();
                }
            }
        };
    }

    /**
     * Synchronized because the emulator is shared by every test in the JVM and is built only on
     * the first call. Each call still makes a new loader.
     */
    private static synchronized Class<?> load(Class<?> test) throws Exception {
        if (emulator == null) {
            // Set before the emulator and its device classes are built.
            System.setProperty("java.awt.headless", "true");
            emulator = new Common(new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return MIDletResourceLoader.classLoader.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            }) {
                {
                    // This path is relative to the working folder, so the tests must run from the
                    // project's folder. It is read inside the instance initializer, so the JAD is
                    // in place before initParams.
                    jad.read(new FileInputStream("src/main/jad/Program.jad"));
                }
            };
            List<String> params = new ArrayList<String>();
            params.add("--rms");
            params.add("memory");
            emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION,
                    true, false), J2SEDevice.class);
        }
        // The emulator's own classes come from the parent, shared with the device, as Injected,
        // MIDletThread, MIDletTimer and MIDletTimerTask do in the emulator.
        MIDletClassLoader loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                return name.startsWith("org.microemu.") || super.classLoadByParent(name);
            }
        };
        // Relaxed: the loader also loads (and rewrites) what only the parent holds, kxml2 and JUnit.
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("relaxed");
        loader.configure(config, true);
        // Both paths are relative to the working folder. Program and test classes come through
        // this loader, not the parent, which is what gives each test fresh statics.
        loader.addURL(new File("target/classes").toURI().toURL());
        loader.addURL(new File("target/test-classes").toURI().toURL());
        // Set before the test class is loaded, so that getResourceAsStream above reads through
        // this test's loader. Each call replaces the previous loader.
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(test.getName());
    }
}
