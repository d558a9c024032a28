package com.dorvovik.secuity;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HashSet;

/**
 * Remembers the user's answers about server certificates that the device does not trust, by
 * thumbprint. Accepted certificates are kept in the application's persistent properties, so they
 * stay trusted after a restart; denied ones are refused for the rest of the run only, so the user
 * is asked again next time.
 */
public class ReactorSecurityHandler {
	private static final String ACCEPTED_CERTIFICATES_PROPERTY = "accepted_certificates";

	private final HashSet<String> deniedThumbPrints = new HashSet<String>();

	/**
	 * A fresh trust manager per connection, so that its failure state belongs to that connection.
	 */
	public ReactorSSLTrustManager getTrustManager() {
		return new ReactorSSLTrustManager(this);
	}

	/**
	 * The SHA-1 digest of the encoded certificate as upper-case hex pairs joined by colons, the
	 * form browsers show; null when it cannot be computed.
	 */
	public static String getThumbPrint(X509Certificate certificate) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
			StringBuilder thumbPrint = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					thumbPrint.append(':');
				}
				thumbPrint.append(String.format("%02X", digest[i] & 0xff));
			}
			return thumbPrint.toString();
		} catch (Exception e) {
			Console.println("Could not compute certificate thumbprint", e);
			return null;
		}
	}

	public boolean isCertificateAccepted(X509Certificate certificate) {
		String accepted = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(ACCEPTED_CERTIFICATES_PROPERTY);
		String thumbPrint = getThumbPrint(certificate);
		return accepted != null && thumbPrint != null && (" " + accepted + " ").contains(" " + thumbPrint + " ");
	}

	public synchronized boolean isCertificateDenied(X509Certificate certificate) {
		return deniedThumbPrints.contains(getThumbPrint(certificate));
	}

	/**
	 * Accepted thumbprints are stored separated by spaces.
	 */
	public void acceptCertificate(X509Certificate certificate) {
		if (isCertificateAccepted(certificate)) {
			return;
		}
		String accepted = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(ACCEPTED_CERTIFICATES_PROPERTY);
		String thumbPrint = getThumbPrint(certificate);
		Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty(ACCEPTED_CERTIFICATES_PROPERTY,
				accepted == null ? thumbPrint : accepted + " " + thumbPrint);
	}

	public synchronized void denyCertificate(X509Certificate certificate) {
		deniedThumbPrints.add(getThumbPrint(certificate));
	}
}
