/*
 * Verifies purchase data. It decodes the Base64 X.509 public key and checks the Base64 signature
 * over the UTF-8 bytes of signedData with SHA1withRSA. Null or empty input, malformed Base64 and
 * any crypto error all come back as false, so callers only ever see a boolean.
 */
package play_billing.purchase.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signature check for purchase data from the billing service.
 */
public class Security {

/**
 * @return true when signature is the SHA1withRSA signature of signedData under the key; false
 *         on any failure
 */
	public static boolean a(String base64PublicKey, String signedData, String signature) {
		// An empty signedData is still verified; only the key and the signature must be non-empty.
		if (base64PublicKey == null || signedData == null || signature == null
				|| base64PublicKey.isEmpty() || signature.isEmpty()) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | RuntimeException e) {
			return false;
		}
	}
}
