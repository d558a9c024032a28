package com.dorvovik.secuity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the device trusts, and beyond that the certificates the user has accepted. When a
 * server shows a certificate that is neither, the handshake fails and the trust manager keeps
 * that certificate, so the connecting code can ask the user (showCertificateAcceptDialogs) and
 * connect again once it has been accepted.
 */
public class ReactorSSLTrustManager implements X509TrustManager {
	private final ReactorSecurityHandler securityHandler;
	private X509TrustManager defaultTrustManager;
	private String serverHost;
	private boolean failed = false;
	private X509Certificate leafCertificate;

	public ReactorSSLTrustManager(ReactorSecurityHandler securityHandler) {
		this.securityHandler = securityHandler;
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
		} catch (Exception e) {
			Console.println("Could not get the default trust manager", e);
		}
	}

	/**
	 * The host the connection goes to, shown to the user with the certificate.
	 */
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			if (chain != null && chain.length > 0 && securityHandler.isCertificateAccepted(chain[0])) {
				return;
			}
			failed = true;
			if (chain != null && chain.length > 0) {
				leafCertificate = chain[0];
			}
			throw e;
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
	}

	/**
	 * True when a handshake failed because the server's certificate is not trusted.
	 */
	public boolean didFail() {
		return failed && leafCertificate != null;
	}

	public X509Certificate getLeafCertificate() {
		return leafCertificate;
	}

	/**
	 * Shows the certificate on the root activity and asks whether to trust it. Accepting stores
	 * it with the security handler before the listener is told, so the next connection passes.
	 */
	public void showCertificateAcceptDialogs(final ReactorController controller, final CertificateAcceptListener listener) {
		final X509Certificate certificate = leafCertificate;
		controller.runOnUiThread(new Runnable() {
			public void run() {
				String message = "The server " + serverHost + " presented a certificate that is not trusted.\n\n"
						+ "Subject: " + certificate.getSubjectX500Principal().getName() + "\n"
						+ "Issuer: " + certificate.getIssuerX500Principal().getName() + "\n"
						+ "Valid: " + certificate.getNotBefore() + " - " + certificate.getNotAfter() + "\n"
						+ "Thumbprint: " + ReactorSecurityHandler.getThumbPrint(certificate) + "\n\n"
						+ "Do you want to trust it?";
				new AlertDialog.Builder(controller.getRootActivity())
						.setTitle("Untrusted certificate")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								securityHandler.acceptCertificate(certificate);
								listener.acceptSSLCertificate();
							}
						})
						.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								securityHandler.denyCertificate(certificate);
								listener.denySSLCertificate();
							}
						})
						.show();
			}
		});
	}
}
