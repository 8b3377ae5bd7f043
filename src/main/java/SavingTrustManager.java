/*
 * Wraps another X509TrustManager and records each server chain it is asked to check. When the
 * wrapped check fails and a keystore has been set through configure, it adds every certificate of
 * the chain to that keystore and writes the keystore to its file. The failing chain is still
 * rejected. Without configure, failures simply pass through. getAcceptedIssuers lists the keystore
 * contents.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509TrustManager;

class SavingTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;
    private X509Certificate[] lastChain;
    private KeyStore keyStore;
    private String keyStorePath;
    private char[] keyStorePassword;

    public SavingTrustManager(X509TrustManager delegate) {
	this.delegate = delegate;
    }

    public void configure(KeyStore keyStore, String keyStorePath,
			  char[] keyStorePassword) {
	this.keyStore = keyStore;
	this.keyStorePath = keyStorePath;
	this.keyStorePassword = keyStorePassword;
    }

    public KeyStore getKeyStore() {
	return this.keyStore;
    }

    public String getKeyStorePath() {
	return this.keyStorePath;
    }

    public char[] getKeyStorePassword() {
	return this.keyStorePassword;
    }

    /**
     * Client authentication is not supported; any call throws.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
	throw new UnsupportedOperationException();
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
	this.lastChain = chain;
	try {
	    delegate.checkServerTrusted(chain, authType);
	} catch (CertificateException e) {
	    /* verification failed, auto-import new certs into 
	    ** keystore, if available; the chain stays rejected
	    */
	    if (this.keyStore == null) {
		throw e;
	    } else {
		try {
		    FileOutputStream certOutputStream = null;
		    for (int i = 0; i < chain.length; i++) {
			// Each certificate is stored under its issuer DN as alias, so certificates with the
			// same issuer replace each other's entry.
			this.keyStore.setCertificateEntry(
				     chain[i].getIssuerDN().toString(),
				     chain[i]);
		    }

		    // truncate-write so we overwrite the existing keystore file
		    certOutputStream = new FileOutputStream(this.keyStorePath);
		    this.keyStore.store(certOutputStream, this.keyStorePassword);
		    certOutputStream.close();

		    certOutputStream = null;
		} catch (IOException IOex) {
		    // keystore file could not be written
		} catch (KeyStoreException KSex) {
		    // Keystore and algorithm errors are reported as a new CertificateException, replacing
		    // the original failure. A write IOException is ignored and the original exception is
		    // thrown below.
		    throw new CertificateException();
		} catch (NoSuchAlgorithmException NSAex) {
		    throw new CertificateException();
		}
		throw e;
	    }
	}
    }

    /**
     * Returns null instead of an empty array when the keystore is empty. It also returns null when
     * any exception occurs, including when configure was never called.
     */
    public X509Certificate[] getAcceptedIssuers() {
	X509Certificate[] acceptedIssuers = null;

	try {
	    int num_accepted_certs = this.keyStore.size();
	    if (num_accepted_certs > 0) {
		acceptedIssuers = new X509Certificate[num_accepted_certs];
		Enumeration aliases = this.keyStore.aliases();
		int index = 0;
		while (aliases.hasMoreElements()) {
		    acceptedIssuers[index] = (X509Certificate)
				this.keyStore.getCertificate((String) aliases.nextElement());
		     index++;
		}
	    }
	} catch (Exception e) {
	    acceptedIssuers = null;
	}
	return acceptedIssuers;
    }
}
