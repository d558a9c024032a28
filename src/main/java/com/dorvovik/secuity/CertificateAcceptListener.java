package com.dorvovik.secuity;

/**
 * Told the user's answer after ReactorSSLTrustManager has asked whether to trust a server
 * certificate that the device does not trust.
 */
public interface CertificateAcceptListener {
	public void acceptSSLCertificate();

	public void denySSLCertificate();
}
