/*
 * ECDSA P-256 / SHA-256 signature of the issuer link path, as the e-invoice API's certificate
 * verification link expects it: r || s (IEEE P1363, 32 bytes each) in Base64URL without padding.
 */
package pl.com.galnolix.pcksef.server;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Base64;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

public class EcSigner {

    /** BouncyCastle parameters of an EC private key; a non-EC key throws. */
    public static ECPrivateKeyParameters toKeyParameters(PrivateKey key) throws IOException {
        return (ECPrivateKeyParameters) PrivateKeyFactory.createKey(key.getEncoded());
    }

    public static String sign(String text, ECPrivateKeyParameters key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        SHA256Digest digest = new SHA256Digest();
        byte[] hash = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(hash, 0);

        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, key);
        BigInteger[] rs = signer.generateSignature(hash);
        int size = (key.getParameters().getN().bitLength() + 7) / 8;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(
                Arrays.concatenate(BigIntegers.asUnsignedByteArray(size, rs[0]), BigIntegers.asUnsignedByteArray(size, rs[1])));
    }
}
