/*
 * What a public key certificate of the e-invoice API may be used for, as the API names it in JSON.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import com.google.gson.annotations.SerializedName;

public enum EPublicKeyUsage {
	@SerializedName("KsefTokenEncryption")
	Ksef_Token_Encryption,
	@SerializedName("SymmetricKeyEncryption")
	Symmetric_Key_Encryption
}
