package com.gallatec.iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

final class TestSupport {
	/** Encrypts as the EPG server does: RSA/ECB/PKCS1Padding under stubs/' public key, in 117-byte blocks, Base64. */
	static String encrypt(String text) throws Exception {
		byte[] key = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/server/rsa_public_key.txt")));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += 117) {
			out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Runs the main looper until a condition holds, for work that other threads hand to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not met within 5 s");
	}
}
