/*
 * Generates a key pair with CertGentor into a temporary keystore under the alias listedkey. It
 * then checks that KeytoolShellEditor.keytoolListing of that store prints the alias and a
 * PrivateKeyEntry, and uses the whole listing as the failure message.
 */
package beldaNex.editors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.security.cert.CertGentor;

class KeytoolShellEditorTest {

	@Test
	void listingShowsTheInputKeystoreEntries(@TempDir Path dir) throws Exception {
		CertGentor gentor = new CertGentor();
		String store = dir.resolve("listed.ks").toString();
		gentor.setStoreName(store);
		gentor.setAlias("listedkey");
		gentor.genDigitalCer("Listed", "Unit", "Org", "City", "State", "CN");
		String listing = KeytoolShellEditor.keytoolListing(store);
		assertTrue(listing.contains("Alias name: listedkey") && listing.contains("PrivateKeyEntry"), listing);
	}
}
