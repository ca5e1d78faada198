/*
 * Checks several small programs: some mains that must only exit with status 0, StringConvertor's
 * zero padding, IncreasePRNG's rising values and the AllPackage shell's layout.
 */
package org.melnenor.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.client.temp.AllPackage;
import org.melnenor.image.StringConvertor;
import org.melnenor.security.random.IncreasePRNG;

class SmallMainsTest {

	@Test
	void printingMainsRunToTheirEnd(@TempDir Path dir) throws Exception {
		for (String main : new String[] { JvmEnv.class.getName(), Temp.class.getName(),
				"org.melnenor.security.test.TestInt" }) {
			// The class name is passed as the message, so a failure names the main that failed.
			assertEquals(0, MainRunner.run(dir.toFile(), main), main);
		}
	}

	@Test
	void stringConvertorPadsWithZerosAndRefusesWhatDoesNotFit() throws Exception {
		// 123 padded to five digits gives "00123".
		assertArrayEquals("00123".getBytes(), new StringConvertor().convert(123, 5));
		// 123456 needs six digits, and -1 is rejected as well.
		assertThrows(Exception.class, () -> new StringConvertor().convert(123456, 5));
		assertThrows(Exception.class, () -> new StringConvertor().convert(-1, 5));
	}

	@Test
	void increasePrngClimbsOneAreaAtATime() {
		IncreasePRNG prng = new IncreasePRNG();
		prng.setRandMax(100000);
		prng.setDenominator(128);
		prng.init(1234567890);
		int last = -1;
		for (int i = 0; i < 128; i++) {
			int next = prng.nextInt();
			// Each area is 100000 / 128 = 781 wide, so value i must be above the last one and
			// below (i + 1) * 781; for example the first is under 781 and the second under 1562.
			assertTrue(next > last && next < (i + 1) * (100000 / 128), "value " + i);
			last = next;
		}
	}

	@Test
	void creatFileMakesItsFileUnderTheHomeFolder(@TempDir Path dir) throws Exception {
		String home = dir.resolve("home").toString();
		// user.home is given to the child JVM as an option, so this test's JVM keeps its own
		// value.
		assertEquals(0, MainRunner.run(dir.toFile(), "example.CreatFile", "-Duser.home=" + home));
		assertTrue(new File(home + "\\securex\\aaaaaaaaaa.txt").exists());
	}

	@Test
	void allPackageShellBuildsItsTable() {
		Display display = Display.getDefault();
		AllPackage shell = new AllPackage(display, 0);
		try {
			assertEquals("SWT Application", shell.getText());
			// The shell holds a single child control, the table.
			assertEquals(1, shell.getChildren().length);
		} finally {
			shell.dispose();
		}
	}
}
