/*
 * Checks that a Recorder on a fresh temporary path reports no file until creatFile is called, and
 * that exsisted finds a pair only after addRecorder has stored that exact pair.
 */
package org.melnenor.security.cert;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecorderTest {

	@Test
	void addedRecordsAreFound(@TempDir Path dir) throws Exception {
		Recorder rec = new Recorder(dir.resolve(Recorder.RECORDER_FILE_NAME).toString());
		assertFalse(rec.recFileExsisted());
		rec.creatFile();
		assertTrue(rec.recFileExsisted());
		assertFalse(rec.exsisted("test1".getBytes(), "cer".getBytes()));
		rec.addRecorder("test1".getBytes(), "cer".getBytes());
		rec.addRecorder("seal2".getBytes(), "cer2".getBytes());
		assertTrue(rec.exsisted("test1".getBytes(), "cer".getBytes()));
		assertTrue(rec.exsisted("seal2".getBytes(), "cer2".getBytes()));
		// Both values must match: a stored first value paired with another record's second value
		// is not found.
		assertFalse(rec.exsisted("test1".getBytes(), "cer2".getBytes()));
	}
}
