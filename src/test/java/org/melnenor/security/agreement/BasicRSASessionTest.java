package org.melnenor.security.agreement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.security.test.agreement.BasicRSASession;

class BasicRSASessionTest {

	@Test
	void bothSidesAgreeOnASessionOverLoopback(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("keys"));
		Files.copy(Paths.get("keys/session.str"), dir.resolve("keys/session.str"));
		assertEquals(0, MainRunner.run(dir.toFile(), BasicRSASession.class.getName()));
		String out = Files.readString(dir.resolve("out.log"));
		assertTrue(out.contains("Server -> Client: Lift off."), out);
	}
}
