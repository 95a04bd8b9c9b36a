/*
 * Body that opens an online session: the form code of the invoices to be sent and the encryption
 * data (RSA-encrypted AES key and the IV, both Base64).
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.send;

public class InvoiceSessionOnlineReq {

	private final FormCode formCode = new FormCode();
	private final Encryption encryption = new Encryption();

	public FormCode getFormCode() {
		return formCode;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public static class FormCode {
		private String systemCode;
		private String schemaVersion;
		private String value;

		public void setSystemCode(String systemCode) {
			this.systemCode = systemCode;
		}

		public void setSchemaVersion(String schemaVersion) {
			this.schemaVersion = schemaVersion;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public static class Encryption {
		private String encryptedSymmetricKey;
		private String initializationVector;

		public void setEncryptedSymmetricKey(String encryptedSymmetricKey) {
			this.encryptedSymmetricKey = encryptedSymmetricKey;
		}

		public void setInitializationVector(String initializationVector) {
			this.initializationVector = initializationVector;
		}
	}

}
