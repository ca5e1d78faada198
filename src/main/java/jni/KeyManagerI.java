/*
 * Picks TLS certificates and private keys from the MY store through the JNIInterface singleton.
 * Both alias queries run through getAliases, which keeps only aliases whose certificate matches
 * the optional issuer list and passes isCertValid. Server aliases must also contain the subject
 * filter in their subject DN. getPrivateKey records aliases whose key comes back null, so later
 * alias lists skip them, and the choose methods return the first surviving alias or null.
 */
package jni;

import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509KeyManager;

/**
 * KeyManager Implementation for JNIInterface
 *
 */
final class KeyManagerI implements X509KeyManager {
    /**
     * Created lazily by getPrivateKey on its first failed key lookup; nothing in this class
     * removes entries.
     */
    private List nullAliasList = null;
    private String subjectFilter = null;

    KeyManagerI(String subjectFilter) {
        this.subjectFilter = subjectFilter;
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // Only the first key type is passed on, and getAliases ignores it; an empty array throws
        // ArrayIndexOutOfBoundsException.
        String[] clientAliases = getClientAliases(keyType[0], issuers);
        return (clientAliases == null || clientAliases.length == 0) ? null : clientAliases[0];
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String[] serverAliases = getServerAliases(keyType, issuers);
        return (serverAliases == null || serverAliases.length == 0) ? null : serverAliases[0];
    }

    public X509Certificate[] getCertificateChain(String alias) {
        try {
            // Walks from the MY certificate up through CA and Root certificates; null means no
            // signing issuer was found or a store read failed.
            return JNIInterface.getInstance().getCertChain(
                JNIInterface.getInstance().getX509Certificate("MY", alias));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PrivateKey getPrivateKey(String alias) {
        try {
            PrivateKey key = JNIInterface.getInstance().getRSAPrivateKey("MY", alias);
            if (key == null) {
                if (nullAliasList == null) {
                    nullAliasList = new ArrayList();
                }
                nullAliasList.add(alias);
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return getAliases(issuers, false);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return getAliases(issuers, true);
    }

    private String[] getAliases(Principal[] issuers, boolean isServer) {
        String[] aliases = JNIInterface.getInstance().getAliasList("MY");
        List validAliases = new ArrayList();
        for (int i = 0; i < aliases.length; i++) {
            if (nullAliasList != null && nullAliasList.contains(aliases[i])) continue;
            try {
                X509Certificate cert = JNIInterface.getInstance().getX509Certificate("MY", aliases[i]);
                if (isServer) {
                    // With an empty filter, indexOf returns 0, so every certificate passes.
                    if (-1 == cert.getSubjectDN().getName().indexOf(subjectFilter))
                    continue;
                }
                // Matches against the X500 issuer principal; null issuers accepts any issuer.
                if (issuers == null || Arrays.asList(issuers).contains(cert.getIssuerX500Principal())) {
                    if (JNIInterface.getInstance().isCertValid(cert)) {
                        validAliases.add(aliases[i]);
                    }
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        return (String[]) validAliases.toArray(new String[validAliases.size()]);
    }
}
