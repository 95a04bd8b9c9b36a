/*
 * One public key certificate published by the e-invoice API: the DER certificate in Base64, its
 * validity dates and its usages.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.List;

public class PublicKeyCertificate {

	private String certificate;
	private String validFrom;
	private String validTo;
	private List<EPublicKeyUsage> usage;

	public String getCertificate() {
		return certificate;
	}

	public List<EPublicKeyUsage> getUsage() {
		return usage;
	}

}
