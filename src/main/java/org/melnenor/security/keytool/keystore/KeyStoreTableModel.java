/*
 * Builds table rows from a KeyStore as string arrays of alias, entry label and creation date, then
 * answers row and cell lookups from that list until the next load replaces it.
 */
package org.melnenor.security.keytool.keystore;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/** The rows of the entries table: alias, entry type and last modified date, sorted by alias. */
public class KeyStoreTableModel {

	/** A secret key entry. */
	public static final String KEY_ENTRY = "密钥";

	private static final String KEY_PAIR_ENTRY = "密钥对";

	public static final String TRUST_CERT_ENTRY = "信任证书";

	private final List<String[]> rows = new ArrayList<String[]>();

	public void load(KeyStore keyStore) throws KeyStoreException {
		rows.clear();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			// An entry that is not a key entry is labelled as a trusted certificate; a key entry
			// counts as a key pair only when it has a non-empty certificate chain.
			String type = TRUST_CERT_ENTRY;
			if (keyStore.isKeyEntry(alias)) {
				Object[] chain = keyStore.getCertificateChain(alias);
				type = chain != null && chain.length > 0 ? KEY_PAIR_ENTRY : KEY_ENTRY;
			}
			Date date = keyStore.getCreationDate(alias);
			rows.add(new String[] { alias, type, date == null ? "" : format.format(date) });
		}
		Collections.sort(rows, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
				return a[0].compareTo(b[0]);
			}
		});
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		// Matches the three values that each row array holds.
		return 3;
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row)[column];
	}
}
